/*
 * Stores friend requests as one JSON array per chat account in a private preferences file, under
 * "messages_<account>". Saving puts the newest request first and drops older requests from the
 * same sender. updateStatus rewrites the array in place. The synchronized methods share this
 * object's lock, so concurrent calls on one instance do not interleave.
 */
package com.taltetia.chat.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.EMClient;
import com.taltetia.chat.domain.InviteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友请求,按当前聊天用户保存在本机
 */
public class InviteMessgeDao {
	private SharedPreferences sp;
	private String user;

	public InviteMessgeDao(Context context) {
		sp = context.getSharedPreferences("invite_message", Context.MODE_PRIVATE);
		// The account is captured once, so an instance keeps using the account that was current at
		// construction.
		user = EMClient.getInstance().getCurrentUser();
	}

	/**
	 * 保存请求,同一个人的旧请求被替换,新的在前
	 */
	public synchronized void saveMessage(InviteMessage message) {
		// Example: stored [B, A], then a new request from A is saved, giving [A(new), B].
		JSONArray array = new JSONArray();
		array.put(toJson(message));
		for (InviteMessage old : getMessagesList()) {
			if (!old.getFrom().equals(message.getFrom())) {
				array.put(toJson(old));
			}
		}
		sp.edit().putString("messages_" + user, array.toString()).commit();
	}

	public synchronized List<InviteMessage> getMessagesList() {
		List<InviteMessage> list = new ArrayList<InviteMessage>();
		try {
			// No saved entry parses as an empty array. If a JSON error occurs, the entries parsed
			// before it are still returned.
			JSONArray array = new JSONArray(sp.getString("messages_" + user, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				InviteMessage message = new InviteMessage();
				message.setFrom(o.getString("from"));
				message.setReason(o.optString("reason"));
				message.setTime(o.optLong("time"));
				// The status is stored as the enum constant's name by toJson and read back with
				// valueOf.
				message.setStatus(InviteMessage.InviteMesageStatus.valueOf(o.getString("status")));
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public synchronized void updateStatus(String from, InviteMessage.InviteMesageStatus status) {
		JSONArray array = new JSONArray();
		// Order is preserved, and every entry from the sender is changed.
		for (InviteMessage message : getMessagesList()) {
			if (message.getFrom().equals(from)) {
				message.setStatus(status);
			}
			array.put(toJson(message));
		}
		sp.edit().putString("messages_" + user, array.toString()).commit();
	}

	public void saveUnreadMessageCount(int count) {
		// Kept under a separate per-account key beside the message list.
		sp.edit().putInt("unread_" + user, count).commit();
	}

	private JSONObject toJson(InviteMessage message) {
		JSONObject o = new JSONObject();
		try {
			o.put("from", message.getFrom());
			o.put("reason", message.getReason());
			o.put("time", message.getTime());
			o.put("status", message.getStatus().name());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}
}
