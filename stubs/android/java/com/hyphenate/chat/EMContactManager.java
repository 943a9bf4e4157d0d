// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMContactManager.
// Contacts ("contacts_<user>") and friend requests waiting for a user ("invites_<user>") are kept on the
// device by EMClient; a request reaches its user's contact listener when that user logs in.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
	private final EMClient client;
	private EMContactListener listener;

	EMContactManager(EMClient client) {
		this.client = client;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** Sends a friend request from the current user to username. */
	public void addContact(String username, String reason) throws HyphenateException {
		String me = loggedIn();
		if (username == null || username.length() == 0) {
			throw new HyphenateException("username is empty");
		}
		synchronized (client) {
			JSONArray invites = client.readArray("invites_" + username);
			JSONArray kept = new JSONArray();
			for (int i = 0; i < invites.length(); i++) {
				JSONObject o = invites.optJSONObject(i);
				if (!me.equals(o.optString("from"))) {
					kept.put(o);
				}
			}
			try {
				kept.put(new JSONObject().put("from", me).put("reason", reason));
			} catch (JSONException e) {
				throw new HyphenateException(e.getMessage());
			}
			client.writeArray("invites_" + username, kept);
		}
	}

	/** Accepts username's friend request: both become each other's contacts. */
	public void acceptInvitation(String username) throws HyphenateException {
		String me = loggedIn();
		synchronized (client) {
			addTo(me, username);
			addTo(username, me);
		}
		if (listener != null) {
			listener.onContactAdded(username);
		}
	}

	public List<String> getAllContactsFromServer() throws HyphenateException {
		return EMClient.strings(client.readArray("contacts_" + loggedIn()));
	}

	public List<String> getBlackListUsernames() {
		return new ArrayList<String>();
	}

	void deliverInvitations(String user) {
		if (listener == null) {
			return;
		}
		JSONArray invites;
		synchronized (client) {
			invites = client.readArray("invites_" + user);
			client.writeArray("invites_" + user, new JSONArray());
		}
		for (int i = 0; i < invites.length(); i++) {
			JSONObject o = invites.optJSONObject(i);
			listener.onContactInvited(o.optString("from"), o.optString("reason"));
		}
	}

	private void addTo(String owner, String contact) {
		JSONArray contacts = client.readArray("contacts_" + owner);
		if (!EMClient.strings(contacts).contains(contact)) {
			contacts.put(contact);
			client.writeArray("contacts_" + owner, contacts);
		}
	}

	private String loggedIn() throws HyphenateException {
		String me = client.getCurrentUser();
		if (me == null) {
			throw new HyphenateException("not logged in");
		}
		return me;
	}
}
