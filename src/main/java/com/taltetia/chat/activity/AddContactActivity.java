/*
 * Screen for finding a user and sending them a friend request through the chat SDK. The search
 * button sends input that looks like a mobile number to a phone lookup and any other input to an
 * ID lookup. Both lookups show the found avatar and nickname. toAddUsername is the shared target:
 * it is set from the typed text on each search and replaced by the server's ID after a successful
 * phone lookup. addContact rejects the current user and existing contacts, then sends the request
 * on a worker thread and reports the result on the UI thread.
 */
package com.taltetia.chat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.CircleImageView;
import com.hyphenate.easeui.utils.UniImageLoader;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.user.activity.TelephoneBookActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.taltetia.constant.HttpConstant;

/**
 * 添加好友的页面
 */
public class AddContactActivity extends FbBaseActivity {
	private EditText editText;
	private CircleImageView avatar;
	private TextView nameText;
	private ImageView searchBtn;
	private ProgressDialog progressDialog;
	/**
	 * Target of the friend request. It is still the raw phone number if a phone lookup fails.
	 */
	private String toAddUsername;
	private LinearLayout searchedUserLayout;
	private RelativeLayout telPhone;
	private TextView qqId;

	@Override
	protected int getContentLayoutId() {
		return R.layout.em_activity_add_contact;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("添加朋友");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		editText = (EditText) findViewById(R.id.edit_note);
		String strAdd = getResources().getString(R.string.add_friend);
		setTitle(strAdd);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (ImageView) findViewById(R.id.search);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		telPhone = (RelativeLayout) findViewById(R.id.telphone_number);
		qqId = (TextView) findViewById(R.id.qqzq_id);

		
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				// Stored before any lookup, so addContact uses the typed text unless a phone
				// lookup later replaces it.
				toAddUsername = name;
				if (TextUtils.isEmpty(name)) {
					new EaseAlertDialog(mContext,
							R.string.Please_enter_a_username).show();
				} else {

					// 手机号按手机号查询，否则按圈圈号查询
					Pattern p = Pattern
							.compile("(13[0-9]|15[3-9]|15[0-2]|18[0-9]|17[5-8]|145|147|170|171)[0-9]{8}$"
							);
					Matcher m = p.matcher(toAddUsername);
					if (m.matches()) {
						getPersonInfo(toAddUsername);
					} else {
						checkUser(toAddUsername);
					}
				}
			}
		});
		telPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TelephoneBookActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// Shows the signed-in user's own ID from the app-wide DataManage holder.
		qqId.setText("我的圈圈号: " + DataManage.qqId);
	}

	/**
	 * Looks up a profile by ID via GET, parsed into PersonInfoDao. isSuccess false shows a "user
	 * does not exist" toast, and transport failures are ignored.
	 */
	private void checkUser(String name) {
		HttpControl htttpControl = new HttpControl(this);
		htttpControl
				.httpGet(
						true,
						OkHttpRequest.Method.METHOD_GET,
						String.format(
								HttpConstant.PERSON_INFO, name),
						null, false, PersonInfoDao.class,
						new HttpControl.IRequestCallBack() {
							@Override
							public void isSuccess(boolean isSuccess,
									Object message) {
								if (isSuccess) {
									searchedUserLayout.setVisibility(View.VISIBLE);
									PersonInfoDao personInfoDao = (PersonInfoDao) message;
									UniImageLoader uniImageLoader = new UniImageLoader(mContext);
									uniImageLoader.simpleImageLoader(mContext, personInfoDao.avatar, avatar);
									// An empty nickname falls back to the text the user typed.
									nameText.setText(TextUtils.isEmpty(personInfoDao.nickname) ? toAddUsername : personInfoDao.nickname);

								} else {
									ToastUtil.makeToast(mContext, "该用户不存在");
								}
							}

							@Override
							public void isFailure(String message) {
							}
						});
	}

	/**
	 * Same lookup as checkUser, but keyed by phone number via PHONE_GET_PERSON_INFO.
	 */
	private void getPersonInfo(String tel) {
		HttpControl htttpControl = new HttpControl(mContext);
		htttpControl
				.httpGet(
						true,
						OkHttpRequest.Method.METHOD_GET,
						String.format(
								HttpConstant.PHONE_GET_PERSON_INFO, tel),
						null, false, PersonInfoDao.class,
						new HttpControl.IRequestCallBack() {
							@Override
							public void isSuccess(boolean isSuccess,
									Object message) {
								if (isSuccess) {
									searchedUserLayout.setVisibility(View.VISIBLE);
									PersonInfoDao personInfoDao = (PersonInfoDao) message;
									UniImageLoader uniImageLoader = new UniImageLoader(mContext);
									uniImageLoader.simpleImageLoader(mContext, personInfoDao.avatar, avatar);
									nameText.setText(TextUtils.isEmpty(personInfoDao.nickname) ? toAddUsername : personInfoDao.nickname);
									// Reassigned after the name is shown, so the fallback label is
									// the phone number while the friend request targets the
									// returned ID.
									toAddUsername = personInfoDao.quanquanid;
								} else {
									ToastUtil.makeToast(mContext, "该用户不存在");
								}
							}

							@Override
							public void isFailure(String message) {
							}
						});
	}

	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {
		// Adding yourself is refused before any contact checks.
		if (EMClient.getInstance().getCurrentUser().equals(toAddUsername)) {
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// Already a contact: a blacklisted user gets its own message, any other contact gets the
		// "already your friend" message, and no request is sent.
		if (FbChatHelper.getInstance().getContactList()
				.containsKey(toAddUsername)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMClient.getInstance().contactManager().getBlackListUsernames()
					.contains(toAddUsername)) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist)
						.show();
				return;
			}
			new EaseAlertDialog(this,R.string.This_user_is_already_your_friend).show();
			return;
		}

		progressDialog = new ProgressDialog(this);
		String stri = "正在发送请求...";
		progressDialog.setMessage(stri);
		// The dialog cannot be dismissed by tapping outside it, so it stays up until the worker
		// thread reports back.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// The SDK addContact call runs off the UI thread; both outcomes go back through
		// runOnUiThread because the dialog and toast must be touched there.
		new Thread(new Runnable() {
			public void run() {
				try {
					String s = getResources().getString(R.string.Add_a_friend);
					EMClient.getInstance().contactManager()
							.addContact(toAddUsername, s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s1 = getResources().getString(
									R.string.send_successful);
							Toast.makeText(getApplicationContext(), s1,
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String s2 = getResources().getString(
									R.string.Request_add_buddy_failure);
							// The failure toast appends the exception's message to the localized
							// error text.
							Toast.makeText(getApplicationContext(),
									s2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	public void back(View view) {
		finish();
	}
}
