/*
 * Singleton over the chat SDK. It handles login, the friend list, caching of friend profiles and
 * logout. Login installs a contact listener first, so requests become InviteMessage records and
 * new friends trigger profile caching. On successful login, every friend without a cache entry is
 * fetched from the server and stored in UserDBManager, which the contact and request screens read
 * for names and avatars.
 */
package com.taltetia.chat.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseApplication;
import com.hyphenate.easeui.db.UserDBManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.taltetia.chat.db.InviteMessgeDao;
import com.taltetia.chat.domain.InviteMessage;
import com.taltetia.constant.HttpConstant;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * 环信聊天:登录,好友列表,好友资料缓存,退出
 */
public class FbChatHelper {
	private static FbChatHelper instance;

	public static synchronized FbChatHelper getInstance() {
		if (instance == null) {
			instance = new FbChatHelper();
		}
		// Runs on every getInstance call, not only the first, so the SDK is initialised before any
		// chat use.
		EMClient.getInstance().init(EaseApplication.context);
		return instance;
	}

	/**
	 * 用圈圈号登录聊天,收到的好友请求存入InviteMessgeDao;登录后和加好友时缓存缺少的好友资料
	 */
	public void login(String username, final EMCallBack callBack) {
		// Set before login so that events arriving during or right after login are not missed.
		EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage message = new InviteMessage();
				message.setFrom(username);
				message.setReason(reason);
				message.setTime(System.currentTimeMillis());
				message.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				// Stored under the account current at this moment, replacing any earlier request
				// from the same sender.
				new InviteMessgeDao(EaseApplication.context).saveMessage(message);
			}

			@Override
			public void onContactAdded(String username) {
				cacheFriendsInfo();
			}
		});
		// The chat id is used as both username and password.
		EMClient.getInstance().login(username, username, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Caching is only queued at this point; callers receive success without waiting
				// for the profiles.
				cacheFriendsInfo();
				callBack.onSuccess();
			}

			@Override
			public void onError(int code, String error) {
				callBack.onError(code, error);
			}

			@Override
			public void onProgress(int progress, String status) {
				callBack.onProgress(progress, status);
			}
		});
	}

	public interface IUserInfoCached {
		void cached(PersonInfoDao data);
	}

	/**
	 * 从服务器取好友的名字和头像,存入聊天用户信息缓存(chattype为0)
	 */
	public void cacheUserInfo(Context context, String username, final IUserInfoCached callBack) {
		HttpControl htttpControl = new HttpControl(context);
		// The request path is the profile URL template formatted with the chat id.
		htttpControl.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PERSON_INFO, username),
				null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							PersonInfoDao data = (PersonInfoDao) message;
							// The first stored field is the numeric user id as a string, followed
							// by the profile's QQ id, nickname, avatar and phone, with chat type
							// 0. Failures write nothing and skip the callback.
							new UserDBManager(EaseApplication.context).add(data.id + "", data.quanquanid, data.nickname, data.avatar, data.phone, 0);
							if (callBack != null) {
								callBack.cached(data);
							}
						}
					}

					@Override
					public void isFailure(String message) {
					}
				});
	}

	/**
	 * 缓存里没有的好友,从服务器取资料(聊天的回调不在主线程,请求在主线程发出)
	 */
	private void cacheFriendsInfo() {
		// SDK callbacks arrive off the main thread, so the loop is posted to the main looper where
		// the HTTP requests start.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UserDBManager db = new UserDBManager(EaseApplication.context);
				for (String username : getContactList().keySet()) {
					// A cached entry counts only when its id equals the username. Otherwise a
					// fetch is started without a callback.
					if (!username.equals(db.queryById(username).id)) {
						cacheUserInfo(EaseApplication.context, username, null);
					}
				}
			}
		});
	}

	/**
	 * 好友列表,key为好友的圈圈号
	 */
	public Map<String, EaseUser> getContactList() {
		// A new map each call, keyed by chat id. A server error is logged and leaves the map empty
		// or holding only what was added before the error.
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
		// Passes through to the SDK. unbindDeviceToken decides whether push delivery to this
		// device is unbound.
		EMClient.getInstance().logout(unbindDeviceToken, callBack);
	}
}
