/*
 * Login screen that checks the username and password, requires a push client id, and sends the
 * processed password to the server. On success it stores the user info and credentials locally,
 * then opens the home screen. Registration goes through SMSVerifyCode for a result, and the
 * returned credentials are fed straight back into login. The back key clears the tracked
 * activities and closes this screen.
 */
package com.taltetia.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hx.library.activity.ActivityManager;
import com.igexin.sdk.PushManager;
import com.taltetia.R;
import com.taltetia.application.FbApplication;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.dao.LoginDao;
import com.taltetia.util.FbLog;
import com.taltetia.util.HttpControl;
import com.taltetia.util.HttpControl.IRequestCallBack;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.rsaCheck.MyRSA;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * 登录页面
 */
public class LoginActivity extends FbBaseActivity {
	private EditText userName, passWord;
	private Button login;
	private Button register;
	private TextView forget;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		ActivityManager actManager = ActivityManager.getInstance();
		actManager.removeAllActivity(LoginActivity.class);
		setTitle(getResString(R.string.txt_login));
		// The title bar's back button is hidden; the back key is handled only in onKeyDown.
		getBackButton().setVisibility(View.GONE);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// Prefills the username saved by the success callback of the last login.
		if (!TextUtils.isEmpty(FbSharedP.getString(mContext, "user_name"))) {
			userName.setText(FbSharedP.getString(mContext, "user_name"));
		}
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		userName = (EditText) findViewById(R.id.edt_username);
		passWord = (EditText) findViewById(R.id.edt_password);
		login = (Button) findViewById(R.id.btn_login);
		register = (Button) findViewById(R.id.btn_register);
		forget = (TextView) findViewById(R.id.tv_forgot_password);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SMSVerifyCode.class);
				// On completion, the registration flow's credentials come back through
				// onActivityResult when its result equals Dictionary.RESULT_CODE.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ModifyPwVerifyCode.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 登录
	 */
	private void login() {
		final String name = userName.getText().toString().trim();
		final String pw = passWord.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			ToastUtil.makeToast(mContext, "用户名不能为空");
		} else if (TextUtils.isEmpty(pw)) {
			ToastUtil.makeToast(mContext, "密码不能为空");
		} else {
			// The push client id is sent with the login request. It is saved under "cid" even when
			// empty, and an empty value stops the login with a toast.
			final String cid = PushManager.getInstance().getClientid(mContext);
			FbSharedP.setString(mContext, "cid", cid);
			if (TextUtils.isEmpty(cid)) {
				ToastUtil.makeToast(mContext, "初始化信息失败,请关闭应用重新打开");
			} else {
				// Disabling the button blocks repeat taps while the request runs; the success,
				// error and failure callbacks each turn it back on.
				login.setEnabled(false);
				// 正式上传信息
				LoginDao loginDao = new LoginDao();
				// The password is sent as the output of MyRSA.main rather than as typed; the
				// username is sent trimmed.
				loginDao.password = MyRSA.main(mContext, pw);
				loginDao.username = name;
				loginDao.rememberme = true;
				loginDao.cid = cid;
				HttpControl control = new HttpControl(this);
				control.httpRequest(false, HttpConstant.LOGIN, loginDao, false,
						null, new IRequestCallBack() {
							@Override
							public void isFailure(String requestBody) {
								login.setEnabled(true);
							}

							@Override
							public void isSuccess(boolean isSuccess,
									Object message) {

								// On success the response is stored as the app-wide user info. The
								// username and a hash of the password from FbSharedP.passwordHash
								// are saved, and HomeActivity.isFirst is set. Home is then opened
								// and this activity finished, so back does not return to login.
								if (isSuccess) {
									login.setEnabled(true);
									ResponseDao data = (ResponseDao) message;
									// 配置应用用户信息
									FbApplication.getInstance().setUserInfo(
											data);
									FbSharedP.setString(mContext, "user_name",
											name);
									FbSharedP.setString(mContext, "user_pw",
											FbSharedP.passwordHash(mContext, pw));
									HomeActivity.isFirst = true;
									Intent intent = new Intent(mContext,
											HomeActivity.class);
									startActivity(intent);
									finish();
								} else {
									// When the message is not a ResponseDao, a generic network
									// message is shown instead of the server's customMessage.
									ToastUtil.makeToast(mContext, message instanceof ResponseDao
											? ((ResponseDao) message).customMessage : "网络状况不佳，请检查网络连接!");
									FbLog.logTest(mContext, message.toString());
									login.setEnabled(true);
								}
							}
						});

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager actManager = ActivityManager.getInstance();
			// The back key clears the activities tracked by ActivityManager and finishes this one;
			// the method still returns false for every key.
			actManager.removeAllActivity(FbBaseActivity.class);
			finish();

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills both fields from the returned extras and calls login, so the same empty checks and
		// client id check apply; data is read without a null check.
		if (resultCode == Dictionary.RESULT_CODE) {
			userName.setText(data.getStringExtra("user_name"));
			passWord.setText(data.getStringExtra("user_pw"));
			login();
		}
	}
}
