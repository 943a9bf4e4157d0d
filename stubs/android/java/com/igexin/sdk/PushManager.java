// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager): gives this device a client id and, every 2 s
// once initialized, fetches the payloads the server stand-in queued for it (GET {server}/stub/push?cid=<id>)
// and broadcasts each on the main thread as Getui's action-10001 (GET_MSG_DATA) bundle to the app's receiver
// (action "com.igexin.sdk.action" as the manifest declares it).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taltetia.constant.HttpConstant;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private volatile Context context;
	private Thread poller;

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (poller == null) {
			poller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(2000);
							poll();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							// server not reachable: try again next round
						}
					}
				}
			}, "getui-push");
			poller.setDaemon(true);
			poller.start();
		}
	}

	/** The client id (null until initialize has been called, as with the SDK). */
	public String getClientid(Context context) {
		if (this.context == null) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
		synchronized (this) {
			String cid = sp.getString("clientid", null);
			if (cid == null) {
				cid = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("clientid", cid).commit();
			}
			return cid;
		}
	}

	private void poll() throws Exception {
		final Context ctx = context;
		String cid = getClientid(ctx);
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpConstant.PHOTO_URL + "/stub/push?cid="
				+ URLEncoder.encode(cid, "UTF-8")).openConnection();
		conn.setConnectTimeout(2000);
		conn.setReadTimeout(5000);
		try {
			if (conn.getResponseCode() != 200) {
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			final JSONArray payloads = new JSONArray(new String(out.toByteArray(), "UTF-8"));
			for (int i = 0; i < payloads.length(); i++) {
				final byte[] payload = payloads.getString(i).getBytes("UTF-8");
				final String id = UUID.randomUUID().toString().replace("-", "");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						bundle.putInt("action", 10001);
						bundle.putString("taskid", "task_" + id);
						bundle.putString("messageid", id);
						bundle.putByteArray("payload", payload);
						Intent intent = new Intent("com.igexin.sdk.action");
						intent.setPackage(ctx.getPackageName());
						intent.putExtras(bundle);
						ctx.sendBroadcast(intent);
					}
				});
			}
		} finally {
			conn.disconnect();
		}
	}
}
