// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMChatManager (text messages only).
// A conversation of two users is kept on the device by EMClient ("messages_<a>_<b>"), so the other user sees it
// after logging in on the device.
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMChatManager {
	private final EMClient client;

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void sendMessage(EMMessage message) {
		String me = client.getCurrentUser();
		if (me == null) {
			return;
		}
		message.setFrom(me);
		synchronized (client) {
			String key = key(me, message.getTo());
			JSONArray messages = client.readArray(key);
			try {
				messages.put(new JSONObject().put("from", me).put("to", message.getTo())
						.put("text", ((EMTextMessageBody) message.getBody()).getMessage())
						.put("time", message.getMsgTime()));
			} catch (JSONException e) {
				return;
			}
			client.writeArray(key, messages);
		}
	}

	/** The current user's conversation with username (empty when they have not written yet). */
	public EMConversation getConversation(String username) {
		JSONArray messages = client.readArray(key(client.getCurrentUser(), username));
		EMConversation conversation = new EMConversation();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject o = messages.optJSONObject(i);
			EMMessage message = EMMessage.createTxtSendMessage(o.optString("text"), o.optString("to"));
			message.setFrom(o.optString("from"));
			message.setMsgTime(o.optLong("time"));
			conversation.getAllMessages().add(message);
		}
		return conversation;
	}

	private static String key(String a, String b) {
		return a != null && b != null && a.compareTo(b) > 0 ? "messages_" + b + "_" + a : "messages_" + a + "_" + b;
	}
}
