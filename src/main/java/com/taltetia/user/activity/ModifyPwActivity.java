/*
 * Password reset screen for the phone number passed in the intent. The user enters an SMS
 * verification code and the new password twice, and the result is sent to the server as a PUT. A
 * 60-second countdown in MyHandler keeps the resend button disabled; it starts when the screen
 * loads and restarts on each resend. SMS SDK errors reach eventHandler, which is registered only
 * between onResume and onPause. From there they are posted to SMSHandler, which parses a status
 * code and shows a toast. Back opens a confirmation dialog instead of leaving at once.
 */
package com.taltetia.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.user.dao.ForgetPassWordDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.HttpControl.IRequestCallBack;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialog;

import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * 修改密码界面
 */
public class ModifyPwActivity extends FbBaseActivity {

	private TextView phoneTv;
	private EditText verify, passw, passwAgain;
	private Button button, modifyBtn;
	private String phone;
	/**
	 * Seconds left in the resend countdown; MyHandler decrements it on each tick and resets it to
	 * 60 when the countdown ends.
	 */
	private int time = 60;
	private final static int MSG_COUNTDOWN = 1;
	private MyHandler myHandler;
	private RelativeLayout relativeL;
	private CheckBox checkB;
	private EventHandler eventHandler;
	private EditText old;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_forget_pw;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		// The phone number is shown formatted, used for resending the code, and sent as the
		// request subject.
		phone = getIntent().getStringExtra("phone_number");
		setTitle("圈圈足球-修改密码");
		// Creates eventHandler here so it already exists when onResume registers it.
		listener();
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		phoneTv = (TextView) findViewById(R.id.register_phone);
		verify = (EditText) findViewById(R.id.edt_verify_code);
		passw = (EditText) findViewById(R.id.edt_password);
		passwAgain = (EditText) findViewById(R.id.edt_password_retype);
		button = (Button) findViewById(R.id.btn_verify_code);
		modifyBtn = (Button) findViewById(R.id.btn_register);
		// Resend stays disabled until the countdown started in initData runs out.
		button.setEnabled(false);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Requests a new code, then restarts the countdown; time is back at 60 because
				// MyHandler resets it when the previous countdown ends.
				againRequestVerifyCode();

				button.setEnabled(false);
				button.setTextColor(getResources().getColor(
						R.color.verify_code_btn_bg_color));
				button.setBackgroundColor(getResources().getColor(R.color.home_f0efed));
				myHandler.sendEmptyMessage(MSG_COUNTDOWN);
			}
		});

		modifyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				modifyPassWord();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		phoneTv.setText(FbUtils.formatPhoneNumber(phone));

		myHandler = new MyHandler();
		// The first tick runs at once and shows "60s"; each later tick is posted one second after
		// the previous one.
		myHandler.sendEmptyMessage(MSG_COUNTDOWN);
	}

	/**
	 * 修改密码
	 */
	private void modifyPassWord() {
		String verStr = verify.getText().toString().trim();
		String psdStr = passw.getText().toString().trim();
		String psdAStr = passwAgain.getText().toString().trim();

		// Checks run in this order: code empty, then the two passwords differ, then password
		// empty, then shorter than 6. For example, "abc" typed twice passes the match check but
		// fails on length.
		if (TextUtils.isEmpty(verStr)) {
			ToastUtil.makeToast(mContext, "请输入验证码");
		} else if (!psdStr.equals(psdAStr)) {
			ToastUtil.makeToast(mContext, "请检查密码是否一致");
		} else if (TextUtils.isEmpty(psdStr)) {
			ToastUtil.makeToast(mContext, "请输入密码");
		} else if (psdStr.length() < 6) {
			ToastUtil.makeToast(mContext, "密码长度过短");
		} else {
			ForgetPassWordDao data = new ForgetPassWordDao();
			data.subject = phone;
			// psdAStr is sent; at this point it equals psdStr.
			data.password = psdAStr;
			data.verifyCode = verStr;
			HttpControl http = new HttpControl(mContext);
			http.httpJson(false, OkHttpRequest.Method.METHOD_PUT, HttpConstant.FORGET_PASSWORD_MODIFY, data, false, null,
					new IRequestCallBack() {

						@Override
						public void isSuccess(boolean isSuccess, Object message) {

							if (isSuccess) {
								ToastUtil.makeToast(mContext, "修改密码成功");
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								// FLAG_ACTIVITY_CLEAR_TOP brings an existing LoginActivity to the
								// front and removes the activities above it in the task.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							} else {
								// On a reported failure, the message is cast to ResponseDao and
								// its customMessage is shown.
								ResponseDao info = (ResponseDao) message;
								ToastUtil.makeToast(mContext, info.customMessage);
							}

						}

						@Override
						public void isFailure(String arg0) {
						}
					});
		}
	}

	/**
	 * 再次请求验证码
	 */
	private void againRequestVerifyCode() {
		SMSSDK.getVerificationCode("86", phone, new OnSendMessageHandler() {

			@Override
			public boolean onSendMessage(String arg0, String arg1) {
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eventHandler);
	};

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	private void listener() {
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// For any result other than RESULT_COMPLETE, data is treated as a Throwable. Its
				// localized message is passed to SMSHandler on the main thread under
				// "mob_sms_verify".
				if (result != SMSSDK.RESULT_COMPLETE) {

					if (((Throwable) data).getLocalizedMessage() != null) {

						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("mob_sms_verify",
								((Throwable) data).getLocalizedMessage());
						message.setData(bundle);
						handler.sendMessage(message);

					}
					((Throwable) data).printStackTrace();
				}
			};
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// Back is sent to the confirmation dialog; the method returns false for every key.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The left button finishes the activity; the right button only closes the dialog and lets
		// the user keep waiting for the SMS.
		MyDialog dialog = new MyDialog();
		dialog.left = "返回";
		dialog.right = "等待";
		dialog.setDialog(mContext, "",
				"验证码短信可能略有延迟,确定返回并重新开始?",
				new MyDialog.MyDialogCallBack() {

					@Override
					public void doRight() {

					}

					@Override
					public void doLeft() {
						finish();
					}
				});
	};

	class SMSHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// The error text is parsed as JSON. Status 462 shows a too-frequent message, 477 shows
			// the server's description, and any other status shows a generic failure.
			Map<String, Object> map = JsonUtil.readJson2Map(data
					.getString("mob_sms_verify"));

			int status = (Integer) map.get("status");

			switch (status) {
			case 462:
				ToastUtil.makeToast(mContext, "获取验证码太快,请稍后再试...");
				break;
			case 477:
				ToastUtil.makeToast(mContext, map.get("description").toString());
				break;
			default:
				ToastUtil.makeToast(mContext, "获取验证码失败,请联系管理员");
				break;
			}
		}
	}

	/**
	 * Created at field initialisation, so the Handler is tied to the thread that constructs the
	 * activity, the main thread.
	 */
	private SMSHandler handler = new SMSHandler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the countdown does not keep updating the button after the
		// activity is destroyed.
		if (myHandler != null) {
			myHandler.removeMessages(MSG_COUNTDOWN);
		}
	};

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the current value, then decrements it. Ticks display 60s down to 1s. The tick
			// with time 0 drops it to -1, which at once replaces the text and re-enables the
			// button, about 60 seconds after the start.
			button.setText(time + "s重新发送");
			time--;

			if (time < 0) {
				button.setText("重新获取验证码");
				button.setEnabled(true);
				button.setTextColor(getResources().getColor(R.color.white));
				button.setBackgroundColor(getResources().getColor(
						R.color.green_09bb07));
				time = 60;
			} else {
				sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
			}

		}
	}

}
