/*
 * Verifies a phone number before registration: a click checks the network and the number's format,
 * asks the server whether the number is already registered, and only for an unregistered number
 * requests an SMS code through the SMS SDK. The SDK reports through eventHandler, which forwards
 * results to MyHandler on the main thread. A successful code request opens the registration screen
 * with the intent built in getVerifyCode. The progress dialog and the disabled button mark a
 * request in flight until one of the callbacks resets them.
 */
package com.taltetia.user.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.NetUtil;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialogStatic;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * sms SDK验证手机号码Activity
 * 
 */
public class SMSVerifyCode extends FbBaseActivity {
	/**
	 * Created with the activity on the main thread, so SDK results posted from eventHandler are
	 * handled where views may be changed.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * Built in getVerifyCode's send callback and launched by MyHandler on message 11, so that
	 * callback has to run before the success event is handled.
	 */
	private Intent intent;
	private ProgressDialog dialog;
	private EventHandler eventHandler;
	private EditText phone;
	private Button btnNext;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_verify_sms;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("圈圈足球-注册");
		dialog = new ProgressDialog(mContext);
		listener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so SDK events reach this screen only while it is
		// in the foreground.
		SMSSDK.registerEventHandler(eventHandler);
	}

	private void listener() {
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// On failure, data is taken as a Throwable whose message is a JSON string; the
				// message sent has what 0, which MyHandler parses as an error.
				if (result != SMSSDK.RESULT_COMPLETE) {// 错误信息
					if (((Throwable) data).getLocalizedMessage() != null) {
						Message msg = new Message();
						Bundle bl = new Bundle();
						bl.putString("mob_sms_verify",
								((Throwable) data).getLocalizedMessage());
						msg.setData(bl);
						handler.sendMessage(msg);
					}
					((Throwable) data).printStackTrace();
				} else {
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 正确获取验证码
						handler.sendEmptyMessage(11);
					}
				}
				// Runs for every event, successful or not, closing the dialog shown on click.
				dialog.dismiss();
			}
		};
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		phone = (EditText) findViewById(R.id.edt_phone);
		btnNext = (Button) findViewById(R.id.btn_next);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.detect(SMSVerifyCode.this)) {
					ToastUtil.makeToast(mContext, "请检查网络是否连接");
					return;
				}
				// 验证电话号码
				String number = phone.getText().toString().trim();
				// matches() must cover the whole input, so the number must be 11 digits:
				// 13812345678 passes as 138 plus eight digits, while 12812345678 fails.
				String num = "(13[0-9]|15[3-9]|15[0-2]|18[0-9]|17[5-8]|145|147|170|171)[0-9]{8}$";
				Pattern pattern = Pattern.compile(num);
				Matcher matcher = pattern.matcher(number);
				if (!matcher.matches()) {
					ToastUtil.makeToast(mContext, "输入的手机号码有误");
					return;
				}
				dialog.show();
				// MyHandler re-enables the button when an SMS result arrives; a failed
				// registration check re-enables it at once.
				btnNext.setEnabled(false);
				// 调用服务器,获取是否注册过
				checkUserRegistInfo(number);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btnNext.setEnabled(true);
			// Every message re-enables the button first; only what 11 goes on to registration.
			if (msg.what == 11) {
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			} else {
				//解析从offcial给的json字符串，获取为什么没有验证成功的原因
				Map<String, Object> map = JsonUtil.readJson2Map(msg.getData()
						.getString("mob_sms_verify"));
				System.out.println(map);
				// The status value must be an Integer; 477 shows the SDK's own description, and
				// unmatched codes get a generic toast.
				switch ((Integer) map.get("status")) {
				case 462:
					ToastUtil.makeToast(mContext, "获取验证码太快,请稍后再试...");
					break;
				case 477:
					ToastUtil.makeToast(mContext,
							map.get("description").toString());
					break;
				default:
					ToastUtil.makeToast(mContext, "获取验证码失败,请联系管理员");
					break;
				}
			}
		}
	}

	/**
	 * If the number is registered, a dialog appears and confirming it closes this screen. Code 500
	 * shows a server error, and a check that never reached the server asks to check the network.
	 * Any other failure means the number is unregistered, and a code is requested.
	 */
	private void checkUserRegistInfo(final String phone) {
		HttpControl http = new HttpControl(mContext);
		http.httpGet(false, OkHttpRequest.Method.METHOD_GET, String.format(
				HttpConstant.CHECK_USER_REGIST_INFO, phone), null, false, null,
				new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						// A message that is not a ResponseDao becomes null, which selects the
						// network-error branch.
						ResponseDao info = message instanceof ResponseDao ? (ResponseDao) message : null;
						if (isSuccess) {
							MyDialogStatic.setDialog(mContext, "你已在圈圈足球注册,请直接登陆或者找回密码",
									new MyDialogStatic.IMyDialogCallBack() {

										@Override
										public void doConfirm() {
											finish();
										}
									});
							dialog.dismiss();
						} else if (info == null) {
							ToastUtil.makeToast(mContext, "请检查网络是否连接");
							dialog.dismiss();
							btnNext.setEnabled(true);
						} else if (info.code == 500) {
							ToastUtil.makeToast(mContext, "服务器错误,请联系管理员");
							dialog.dismiss();
							btnNext.setEnabled(true);
						} else {
							// Here the dialog stays up and the button disabled until the SDK event
							// arrives.
							getVerifyCode(phone);
						}

					}

					@Override
					public void isFailure(String requestBody) {
						// A failed request resets the dialog and button without a toast.
						dialog.dismiss();
						btnNext.setEnabled(true);
					}
				});
	}

	/**
	 * @param number
	 *            获取验证码
	 */
	private void getVerifyCode(String number) {
		// The country code is fixed to +86, and the number is passed without it.
		SMSSDK.getVerificationCode("+86", number,
				new OnSendMessageHandler() {

					@Override
					public boolean onSendMessage(String country, String phone) {
						// 准备跳转到注册页面
						intent = new Intent(mContext, RegisterActivity.class);
						intent.putExtra("phone_number", phone);
						return false;
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CODE forwards the result to this screen's caller and closes it; any other
		// result leaves the user here.
		if (resultCode == Dictionary.RESULT_CODE) {
			setResult(resultCode, data);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
