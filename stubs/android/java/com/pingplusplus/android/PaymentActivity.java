// Stand-in for the Ping++ payment screen (com.pingplusplus.android.PaymentActivity): no payment channel exists
// here, so it answers unpaid ("cancel", as when the user backs out of the channel). Only a test that sets
// testPays makes it pay: it then settles the charge with the server stand-in (POST {server}/stub/pay?charge=<id>)
// and answers "success" (or "fail" if the server refuses the charge).
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltetia.constant.HttpConstant;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PaymentActivity extends Activity {

	private static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** Set only by tests: the next payments go through. */
	public static boolean testPays = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!testPays) {
			answer("cancel", "user_cancelled", "");
			return;
		}
		final String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean paid;
				try {
					String id = new JSONObject(charge).getString("id");
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpConstant.PHOTO_URL
							+ "/stub/pay?charge=" + URLEncoder.encode(id, "UTF-8")).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					paid = conn.getResponseCode() == 200;
					conn.disconnect();
				} catch (Exception e) {
					paid = false;
				}
				final boolean ok = paid;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							answer("success", "", "");
						} else {
							answer("fail", "charge_error", "");
						}
					}
				});
			}
		}, "pingpp").start();
	}

	private void answer(String payResult, String errorMsg, String extraMsg) {
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", extraMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
