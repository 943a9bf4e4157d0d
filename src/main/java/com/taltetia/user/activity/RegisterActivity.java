/*
 * Completes registration for a phone number that already received an SMS code. On start it shows
 * the number and runs a 60-second countdown on MyHandler before the resend button unlocks; a
 * resend asks SMSSDK again and restarts the countdown. The city picker returns province and city
 * codes through onActivityResult. Submit validates the form, posts a RegistDao and, on body code
 * 200, returns the phone and password to the caller. SMS failures arrive through the EventHandler,
 * registered between onResume and onPause, and SMSHandler turns them into toasts.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.user.dao.RegistDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.view.MyDialog;

import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/** 注册界面 */
public class RegisterActivity extends FbBaseActivity {

	private TextView phoneTv;
	private EditText verifyEdt;
	private Button verifyBtn;
	private TextView cityTextV;
	private EditText passW;
	private EditText pwS;
	private TextView agreement;
	private Button btnSubmit;
	private MyHandler myHandler;
	/**
	 * Seconds left on the resend countdown; MyHandler resets it to 60 once it drops below zero.
	 */
	private int time = 60;
	private String phone;
	private SMSHandler handler = new SMSHandler();
	private EventHandler eh;
	private CityDao province, city, district;
	/**
	 * Empty until a city is picked, and sent in the registration request as they stand.
	 */
	private String provinceCode = "", cityCode = "";

	private static final int MSG_COUNTDOWN = 1;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone_number");
		setTitle("圈圈足球-注册");
		listener();
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		phoneTv = (TextView) findViewById(R.id.register_phone);
		verifyEdt = (EditText) findViewById(R.id.edt_verify_code);
		verifyBtn = (Button) findViewById(R.id.btn_verify_code);
		cityTextV = (TextView) findViewById(R.id.textV_select_location);
		passW = (EditText) findViewById(R.id.edt_password);
		pwS = (EditText) findViewById(R.id.edt_password_retype);
		agreement = (TextView) findViewById(R.id.tv_qqzq_agreement);
		btnSubmit = (Button) findViewById(R.id.btn_register);
		// Starts disabled; the countdown started in initData enables it when it runs out.
		verifyBtn.setEnabled(false);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		// 重新请求验证码
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				againRequestVerifyCode();
				// Greyed out before the countdown restarts from time, which MyHandler set back to
				// 60 when the last countdown ended.
				verifyBtn.setEnabled(false);
				verifyBtn.setTextColor(getResources().getColor(R.color.verify_code_btn_bg_color));
				verifyBtn.setBackgroundColor(getResources().getColor(R.color.home_f0efed));
				myHandler.sendEmptyMessage(MSG_COUNTDOWN);
			}
		});
		// 选择常驻位置
		cityTextV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceActivity.class);
				// 启动 requestCode=10001
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
		// 提交注册信息
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				request();
			}
		});
		// 返回
		getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// 查看注册协议
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserAgreementActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		phoneTv.setText(FbUtils.formatPhoneNumber(phone));
		myHandler = new MyHandler();
		// The first tick is immediate and shows "60s"; later ticks follow every 1000 ms.
		myHandler.sendEmptyMessage(MSG_COUNTDOWN);
	}

	private void request() {
		final String verifyCode = verifyEdt.getText().toString().trim();
		final String pStr = passW.getText().toString().trim();
		String psStr = pwS.getText().toString().trim();
		// Checks stop at the first failure, and the two passwords are compared before length, so
		// "12345" typed twice passes the match and fails the six-character minimum. The city is
		// judged only by the label text that onActivityResult fills.
		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.makeToast(mContext, "请输入验证码");
		} else if (TextUtils.isEmpty(pStr)) {
			ToastUtil.makeToast(mContext, "请输入密码");
		} else if (!psStr.equals(pStr)) {
			ToastUtil.makeToast(mContext, "密码输入不一致");
		} else if (psStr.length() < 6) {
			ToastUtil.makeToast(mContext, "密码长度过短");
		} else if (cityTextV.getText().toString().length() < 1) {
			ToastUtil.makeToast(mContext, "请选择注册城市");
		} else {
			RegistDao dao = new RegistDao();
			dao.password = pStr;
			dao.username = phone;
			dao.verifyCode = verifyCode;
			dao.city = cityCode;
			dao.province = provinceCode;
			HttpControl http = new HttpControl(mContext);
			http.httpRequest(false, HttpConstant.REGIST, dao, false, null,
					new HttpControl.IRequestCallBack() {
				@Override
				public void isSuccess(boolean isSuccess, Object message) {
					if (isSuccess) {
						ResponseDao data = (ResponseDao) message;
						// Success needs both the callback flag and a body code of 200; any other
						// code shows the server's customMessage.
						if (data.code == 200) {
							// 注册成功,返回到登陆界面
							Intent intent = new Intent();
							intent.putExtra("user_name", phone);
							intent.putExtra("user_pw", pStr);
							// The caller receives the phone and password under "user_name" and
							// "user_pw".
							setResult(Dictionary.RESULT_CODE, intent);
							finish();
						} else {
							ToastUtil.makeToast(mContext, data.customMessage);
						}
					}
				}

				@Override
				public void isFailure(String requestBody) {
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to the confirmation dialog instead of closing the screen
		// directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		MyDialog dialog = new MyDialog();
		dialog.left = "返回";
		dialog.right = "等待";
		// super.onBackPressed is never called, so only the left button finishes; the right one
		// leaves the user waiting for the SMS.
		dialog.setDialog(mContext, "", "验证码短信可能略有延迟,确定返回并重新开始?",
				new MyDialog.MyDialogCallBack() {
					@Override
					public void doRight() {
					}

					@Override
					public void doLeft() {
						finish();
					}
				});
	}

	/** 重新获取SMS验证码 */
	void againRequestVerifyCode() {
		// Resends to the number received as "phone_number", with the country given as "86".
		SMSSDK.getVerificationCode("86", phone, new OnSendMessageHandler() {
			@Override
			public boolean onSendMessage(String country, String phone) {
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eh);
	}

	/** 获取验证码失败时,将错误信息交给 handler 提示 */
	private void listener() {
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Successful events are ignored; only failures with a non-null message reach
				// SMSHandler.
				if (result != SMSSDK.RESULT_COMPLETE) {
					if (((Throwable) data).getLocalizedMessage() != null) {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("mob_sms_verify", ((Throwable) data).getLocalizedMessage());
						msg.setData(b);
						handler.sendMessage(msg);
					}
					((Throwable) data).printStackTrace();
				}
			}
		};
	}

	/**
	 * Intent 以startActivityForResult启动 requestCode: 10001 <br>
	 * Intent 的resultCode = 1002 <br>
	 * 1. key = "province_key" <b>value</b> = 主省对象 <br>
	 * 2. key = "city_key" <b>value</b> = 主省下属市对象 <br>
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Dictionary.RESULT_CODE) {
			String address = "";
			province = (CityDao) data.getSerializableExtra("province_key");
			city = (CityDao) data.getSerializableExtra("city_key");
			// With no province, the code is taken from the city. A province A and city B give "A
			// B", and city B alone gives " B".
			if (province != null) {
				provinceCode = province.code;
				address = province.province;
			} else {
				provinceCode = city.code;
			}
			if (city != null) {
				cityCode = city.code;
				address += " " + (city.city);
			}
			cityTextV.setText(address);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued ticks stops the countdown from updating the button after the activity is
		// destroyed.
		if (myHandler != null) {
			myHandler.removeMessages(MSG_COUNTDOWN);
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The text is set before the decrement, so ticks show 60 down to 0; on the "0s" tick
			// time becomes -1, and the resend text replaces it about 60 seconds after the first
			// tick.
			verifyBtn.setText(time + "s重新发送");
			time--;
			if (time < 0) {
				verifyBtn.setText("重新获取验证码");
				verifyBtn.setEnabled(true);
				verifyBtn.setTextColor(getResources().getColor(R.color.white));
				verifyBtn.setBackgroundColor(getResources().getColor(R.color.green_09bb07));
				time = 60;
			} else {
				myHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
			}
		}
	}

	class SMSHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> map = JsonUtil.readJson2Map(msg.getData().getString("mob_sms_verify"));
			// Same status handling as ModifyPwVerifyCode: 462 gives the try-later toast, 477 the
			// server's description, and any other status a generic failure toast.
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
}
