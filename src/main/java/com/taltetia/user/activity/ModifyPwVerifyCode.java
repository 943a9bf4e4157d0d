/*
 * Lets a user confirm a phone number before changing the password. A click on btnNext checks the
 * network and the number's format, asks the server whether the number is registered, and only then
 * requests an SMS code through SMSSDK. The SDK answers through the EventHandler, which posts to
 * MyHandler. A completed request opens ModifyPwActivity with the number held in the shared intent
 * field, while a failure is shown as a toast. The EventHandler is registered in onResume and
 * removed in onPause, and a result returned by ModifyPwActivity closes this screen as well.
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

/** 修改密码前验证手机号 */
public class ModifyPwVerifyCode extends FbBaseActivity {

	private EditText phone;
	private Button btnNext;
	/**
	 * Created with the activity, so its messages run on the thread that built it, where the views
	 * may be changed; what 11 means the code was sent, and any other message carries an error.
	 */
	private MyHandler handler = new MyHandler();
	private EventHandler eh;
	private ProgressDialog dialog;
	/**
	 * Built in getVerifyCode's send callback and launched by MyHandler on message 11, so it holds
	 * whatever that callback last stored.
	 */
	private Intent intent;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_verify_sms;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("圈圈足球-修改密码");
		dialog = new ProgressDialog(mContext);
		listener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eh);
	}

	private void listener() {
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Only a completed get-verification-code event leads on to the next screen;
				// completed events of other kinds post nothing.
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 验证码已发送,进入修改密码界面
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						handler.sendEmptyMessage(11);
					}
				} else {

					// On failure data is cast to Throwable, and its localized message is the text
					// MyHandler later parses as JSON; a null message posts nothing.
					if (((Throwable) data).getLocalizedMessage() != null) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("mob_sms_verify", ((Throwable) data).getLocalizedMessage());
						msg.setData(b);
						handler.sendMessage(msg);
					}

					((Throwable) data).printStackTrace();
				}
				// Runs for every event, success or failure, so the progress dialog is closed
				// either way.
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
			public void onClick(View arg0) {
				if (!NetUtil.detect(ModifyPwVerifyCode.this)) {
					ToastUtil.makeToast(mContext, "请检查网络是否连接");
					return;
				}
				// The pattern must match the whole trimmed text: a three-digit prefix from the
				// listed sets followed by eight digits, e.g. 13812345678 passes via 13[0-9], while
				// the ten-digit 1381234567 fails.
				String number = phone.getText().toString().trim();
				String reg = "(13[0-9]|15[3-9]|15[0-2]|18[0-9]|17[5-8]|145|147|170|171)[0-9]{8}$";
				Pattern pattern = Pattern.compile(reg);
				Matcher matcher = pattern.matcher(number);
				if (!matcher.matches()) {
					ToastUtil.makeToast(mContext, "输入的手机号码有误");
					return;
				}
				// The button stays disabled until the server check or the SMS request ends, so a
				// second click cannot start a parallel request.
				dialog.show();
				btnNext.setEnabled(false);
				checkUserRegistInfo(number);
			}
		});
	}

	/** 检查该手机号是否注册过 */
	private void checkUserRegistInfo(final String phone) {
		HttpControl http = new HttpControl(mContext);
		String uri = String.format(HttpConstant.CHECK_USER_REGIST_INFO, phone);
		http.httpGet(false, OkHttpRequest.Method.METHOD_GET, uri, null, false, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				// A failed response that is not a ResponseDao is treated as a network problem.
				ResponseDao info = message instanceof ResponseDao ? (ResponseDao) message : null;
				if (isSuccess) {
					// 请求验证码
					getVerifyCode(phone);
				} else if (info == null) {
					ToastUtil.makeToast(mContext, "请检查网络是否连接");
					dialog.dismiss();
					btnNext.setEnabled(true);
				} else if (info.code == 404) {
					// For an unregistered number, confirming the dialog closes this screen, so the
					// button is not re-enabled on this path.
					MyDialogStatic.setDialog(mContext, "该账号未注册,请前往注册页面", new MyDialogStatic.IMyDialogCallBack() {
						@Override
						public void doConfirm() {
							finish();
						}
					});
					dialog.dismiss();
				} else if (info.code == 500) {
					ToastUtil.makeToast(mContext, "服务器错误,请联系管理员");
					dialog.dismiss();
					btnNext.setEnabled(true);
				}
			}

			@Override
			public void isFailure(String requestBody) {
				dialog.dismiss();
				btnNext.setEnabled(true);
			}
		});
	}

	/** 获取SMS验证码 */
	private void getVerifyCode(final String number) {
		// The SDK's send callback supplies the phone it will text, and that value is what
		// ModifyPwActivity receives as "phone_number".
		SMSSDK.getVerificationCode("+86", number, new OnSendMessageHandler() {
			@Override
			public boolean onSendMessage(String country, String phone) {
				intent = new Intent(mContext, ModifyPwActivity.class);
				intent.putExtra("phone_number", phone);
				return false;
			}
		});

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btnNext.setEnabled(true);
			// Every message re-enables the button first, whether the SMS was sent or not.
			if (msg.what == 11) {
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
				return;
			}
			// Error messages keep the default what of 0 and land here; "status" is cast to
			// Integer, so 462 gives the try-later toast and 477 shows the server's own
			// description.
			Map<String, Object> map = JsonUtil.readJson2Map(msg.getData().getString("mob_sms_verify"));
			System.out.println(map);
			switch ((Integer) map.get("status")) {
			case 477:
				ToastUtil.makeToast(mContext, map.get("description").toString());
				break;
			case 462:
				ToastUtil.makeToast(mContext, "获取验证码太快,请稍后再试...");
				break;
			default:
				ToastUtil.makeToast(mContext, "获取验证码失败,请联系管理员");
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eh);
	}

	/**
	 * 修改密码界面以 requestCode: 10001 启动 <br/>
	 * 返回 resultCode = 1002 时将结果转交并关闭本界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; the password screen's data is passed unchanged to
		// whoever started this activity.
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
