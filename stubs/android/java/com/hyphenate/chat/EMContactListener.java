// Stand-in for the Hyphenate (Easemob) chat SDK 3.x contact listener, which the SDK has as
// com.hyphenate.EMContactListener; it sits in com.hyphenate.chat because the app imports it from there.
// Only the friend-request and contact-added events. The stand-in delivers the requests waiting for a user
// when that user logs in, and reports a contact added when the user accepts a request.
package com.hyphenate.chat;

public interface EMContactListener {
	void onContactInvited(String username, String reason);

	void onContactAdded(String username);
}
