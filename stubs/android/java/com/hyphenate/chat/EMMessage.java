// Stand-in for the Hyphenate (Easemob) chat SDK 3.x: com.hyphenate.chat.EMMessage (text messages only).
package com.hyphenate.chat;

public class EMMessage {
	private String from;
	private String to;
	private EMMessageBody body;
	private long msgTime;

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = new EMMessage();
		// The SDK also sets from to the current user; this stub leaves it null.
		message.to = username;
		message.body = new EMTextMessageBody(content);
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
