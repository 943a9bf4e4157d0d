// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.EMContactListener, the contact listener.
// Only the friend-request and contact-added events. The stand-in delivers the requests waiting for a user
// when that user logs in, and reports a contact added when the user accepts a request.
package com.hyphenate;

public interface EMContactListener {
	void onContactInvited(String username, String reason);

	void onContactAdded(String username);
}
