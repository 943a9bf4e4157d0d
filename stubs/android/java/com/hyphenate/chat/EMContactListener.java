// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.EMContactListener (here only the
// friend-request event). The stand-in delivers the requests waiting for a user when that user logs in.
package com.hyphenate.chat;

public interface EMContactListener {
	void onContactInvited(String username, String reason);
}
