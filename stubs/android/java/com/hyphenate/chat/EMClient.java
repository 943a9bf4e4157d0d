// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMClient.
// The chat service behind the real client can't be had; this stand-in keeps every user's contacts, friend
// requests and messages on the device (SharedPreferences "hyphenate_standin"), so several users signing in
// one after another on one device reach each other. Login accepts any user name and password and answers at
// once on the calling thread.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class EMClient {
	private static final EMClient instance = new EMClient();
	private Context context;
	private final EMContactManager contactManager = new EMContactManager(this);
	private final EMChatManager chatManager = new EMChatManager(this);

	public static EMClient getInstance() {
		return instance;
	}

	/** Binds the client to the application; the user logged in last stays logged in, as with the SDK. */
	public synchronized void init(Context context) {
		if (context != null && this.context != context.getApplicationContext()) {
			this.context = context.getApplicationContext();
		}
	}

	public synchronized void login(String username, String password, EMCallBack callback) {
		if (context == null || username == null || username.length() == 0) {
			callback.onError(1, "login failed");
			return;
		}
		prefs().edit().putString("current_user", username).commit();
		contactManager.deliverInvitations(username);
		callback.onSuccess();
	}

	public synchronized void logout(boolean unbindToken, EMCallBack callback) {
		if (context != null) {
			prefs().edit().remove("current_user").commit();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return context == null ? null : prefs().getString("current_user", null);
	}

	public boolean updateCurrentUserNick(String nickname) {
		return getCurrentUser() != null;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences("hyphenate_standin", Context.MODE_PRIVATE);
	}

	synchronized JSONArray readArray(String key) {
		try {
			return new JSONArray(prefs().getString(key, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	synchronized void writeArray(String key, JSONArray array) {
		prefs().edit().putString(key, array.toString()).commit();
	}

	static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}
}
