// Stand-in for the Mob SMSSDK (cn.smssdk.SMSSDK): getVerificationCode asks the server stand-in to issue a code
// (POST {server}/stub/sms?phone=P, which keeps it for the register/password checks) and prints it as the SMS
// the phone would get. Results go to the registered EventHandlers from a worker thread, as the SDK does;
// errors come as a Throwable whose message is the JSON {status, description}.
package cn.smssdk;

import android.content.Context;

import com.taltetia.constant.HttpConstant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void getVerificationCode(final String country, final String phone,
			final OnSendMessageHandler listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener != null && listener.onSendMessage(country, phone)) {
					return;
				}
				Object data;
				int result;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpConstant.PHOTO_URL
							+ "/stub/sms?phone=" + URLEncoder.encode(phone, "UTF-8")).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					int status = conn.getResponseCode();
					InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) != -1;) {
							out.write(buf, 0, n);
						}
					}
					String body = new String(out.toByteArray(), "UTF-8").trim();
					conn.disconnect();
					if (status == 200) {
						System.out.println("SMS code for " + phone + ": " + body);
						result = RESULT_COMPLETE;
						data = true;
					} else {
						result = 0;
						data = error(status, body);
					}
				} catch (Exception e) {
					result = 0;
					data = error(400, "网络连接失败");
				}
				List<EventHandler> list;
				synchronized (handlers) {
					list = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler h : list) {
					h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
				}
			}
		}, "smssdk").start();
	}

	private static Throwable error(int status, String description) {
		try {
			JSONObject json = new JSONObject();
			json.put("status", status);
			json.put("description", description);
			return new Throwable(json.toString());
		} catch (Exception e) {
			return new Throwable(e);
		}
	}
}
