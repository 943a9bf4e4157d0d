/*
 * Friend request record holding the sender id, reason text, time in milliseconds and status.
 * InviteMessgeDao and the request adapter read and write it.
 */
package com.taltetia.chat.domain;

/**
 * 好友请求
 */
public class InviteMessage {
	private String from;
	private String reason;
	private long time;
	private InviteMesageStatus status;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * A request starts as BEINVITEED when received and becomes AGREED once accepted.
	 */
	public enum InviteMesageStatus {
		/** 收到的好友请求 */
		BEINVITEED,
		/** 已同意 */
		AGREED
	}
}
