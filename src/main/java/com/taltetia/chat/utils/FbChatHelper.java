package com.taltetia.chat.utils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMContactListener;
import com.hyphenate.easeui.EaseApplication;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.taltetia.chat.db.InviteMessgeDao;
import com.taltetia.chat.domain.InviteMessage;

import java.util.Hashtable;
import java.util.Map;

/**
 * 环信聊天:登录,好友列表,退出
 */
public class FbChatHelper {
	private static FbChatHelper instance;

	public static synchronized FbChatHelper getInstance() {
		if (instance == null) {
			instance = new FbChatHelper();
		}
		EMClient.getInstance().init(EaseApplication.context);
		return instance;
	}

	/**
	 * 用圈圈号登录聊天,收到的好友请求存入InviteMessgeDao
	 */
	public void login(String username, EMCallBack callBack) {
		EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage message = new InviteMessage();
				message.setFrom(username);
				message.setReason(reason);
				message.setTime(System.currentTimeMillis());
				message.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				new InviteMessgeDao(EaseApplication.context).saveMessage(message);
			}
		});
		EMClient.getInstance().login(username, username, callBack);
	}

	/**
	 * 好友列表,key为好友的圈圈号
	 */
	public Map<String, EaseUser> getContactList() {
		Hashtable<String, EaseUser> contacts = new Hashtable<String, EaseUser>();
		try {
			for (String username : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
				contacts.put(username, new EaseUser(username));
			}
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callBack) {
		EMClient.getInstance().logout(unbindDeviceToken, callBack);
	}
}
