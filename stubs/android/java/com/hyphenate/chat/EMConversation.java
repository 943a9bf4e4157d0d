// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMConversation (the messages of one chat).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return messages;
	}
}
