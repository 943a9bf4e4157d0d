/*
 * Holds the logged-in user's profile in static fields shared app-wide. getPersonInfo fetches the
 * profile for the stored "user_name", fills the fields, persists the QQ id and then notifies the
 * caller. clear() resets everything when the user changes.
 */
package com.taltetia.application;

import android.content.Context;

import com.taltetia.constant.HttpConstant;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

/**
 * 保存当前登录用户的信息
 */
public class DataManage {
	public static PersonInfoDao dao;
	/**
	 * -1 means no profile has been loaded yet; clear() restores it.
	 */
	public static int userId = -1;
	public static String qqId;
	public static Double walletAmount;

	public interface IUserInfo {
		void callBack(PersonInfoDao dao);
	}

	/**
	 * 获取当前用户的信息,成功后保存再回调
	 */
	public static void getPersonInfo(final Context context, final IUserInfo userInfo) {
		HttpControl http = new HttpControl(context);
		// The request path is the profile URL template formatted with the user name saved in
		// FbSharedP.
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PHONE_GET_PERSON_INFO,
				FbSharedP.getString(context, "user_name")), null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				// Only a successful response of the expected type updates state. On failure the
				// fields keep their old values and userInfo is never called.
				if (isSuccess && message instanceof PersonInfoDao) {
					dao = (PersonInfoDao) message;
					userId = dao.id;
					qqId = dao.quanquanid;
					// The id is also persisted so that it outlives the static fields.
					FbSharedP.setString(context, "qq_id", qqId);
					if (userInfo != null) {
						userInfo.callBack(dao);
					}
				}
			}

			@Override
			public void isFailure(String tip) {

			}
		});
	}

	/**
	 * 换用户时清空
	 */
	public static void clear() {
		dao = null;
		userId = -1;
		qqId = null;
		walletAmount = null;
	}
}
