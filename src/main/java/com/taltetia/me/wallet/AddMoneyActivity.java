/*
 * Lets the user top up the wallet: it reads an amount and a payment channel, asks the server for a
 * charge through HttpControl, and hands the returned charge text to the Ping++ PaymentActivity.
 * The payment outcome comes back in onActivityResult, which passes it to showMsg. On "success",
 * showMsg adds the entered amount to the shared DataManage.walletAmount and redraws the balance.
 * The field amount links addMoney and showMsg, so the sum credited is whatever was in the edit box
 * when the last charge request was made.
 */
package com.taltetia.me.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.dao.MyMoneyDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

public class AddMoneyActivity extends FbBaseActivity {
	/** 支付宝 */
	private RelativeLayout zfbRl;
	/** 微信 */
	private RelativeLayout wxRl;
	
	/** 微信 */
	private CheckBox wxCb;
	/** 支付宝 */
	private CheckBox zfbCb;
	
	private Button button;
	
	/**
	 * Set by addMoney and parsed again in showMsg to credit the balance, so it must still hold the
	 * validated text when the payment result arrives.
	 */
	String amount;
	
	private EditText moneyEdit;
	
	private TextView money;
	
	private MyMoneyDao info;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_add_money;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("充值");
		// MyWalletActivity sends its MyMoneyDao under this key, but that value stays null until
		// its balance query has succeeded.
		info = (MyMoneyDao) getIntent().getSerializableExtra("intent_key");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		money = (TextView) findViewById(R.id.money);
		zfbRl = (RelativeLayout) findViewById(R.id.wallet_zfb_relativeL);
		wxRl = (RelativeLayout) findViewById(R.id.wallet_wx_relativeL);
		wxCb = (CheckBox) findViewById(R.id.wx_checkB);
		zfbCb = (CheckBox) findViewById(R.id.zfb_checkB);
		button = (Button) findViewById(R.id.add_button);
		moneyEdit = (EditText) findViewById(R.id.add_money_editT);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		// Both the row and the checkbox call setCheckB, so a tap on either one also clears the
		// other channel and the choice stays exclusive.
		zfbRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckB(0);
			}
		});
		zfbCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckB(0);
			}
		});
		wxRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckB(1);
			}
		});
		wxCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckB(1);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMoney();
			}
		});
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		
		// DataManage.walletAmount is the balance cache that MyWalletActivity.queryMoney fills and
		// showMsg raises after a payment.
		money.setText(FbUtils.setTwoFloat(DataManage.walletAmount));
	}
	
	/** * 充值请求 */
	private int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Validates the amount, picks the channel, requests a charge, and on success starts the
	 * payment screen whose result returns with REQUEST_CODE_PAYMENT.
	 */
	private void addMoney() {
		amount = moneyEdit.getText().toString().trim();
		// The empty and "." checks run before parseDouble, so those inputs are never parsed;
		// amounts under one cent, such as "0.001", are refused.
		if (TextUtils.isEmpty(amount) || amount.equals(".") || Double.parseDouble(amount) < 0.01) {
			ToastUtil.makeToast(mContext, "请输入充值金额");
			return;
		}
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("amount", amount);
		// Alipay is sent only when its box is checked; in every other case, including neither box
		// checked, the channel is "wx".
		if (zfbCb.isChecked()) {
			param.put("channel", "alipay");
		} else {
			param.put("channel", "wx");
		}
		HttpControl control = new HttpControl(this);
		control.httpRequest(true, HttpConstant.GET_CHARGEAPPLY, param, false,
				String.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object response) {
						if (isSuccess) {
							// The response is requested as String.class, and the charge text is
							// passed unchanged under the extra key that PaymentActivity reads.
							String data = response.toString();
							// 开始付款
							Intent intent = new Intent(AddMoneyActivity.this, PaymentActivity.class);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					}

					@Override
					public void isFailure(String requestBody) {
						
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is examined; the outcome, error and extra texts come from the
			// "pay_result", "error_msg" and "extra_msg" extras.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// 错误信息
				String errorMsg = data.getExtras().getString("error_msg");
				// 额外信息
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);
			}
		}
	}

	/**
	 * Builds the dialog text: an error adds a line "取消充值" and an extra message adds its own line.
	 * On "success" the whole text becomes "充值成功" and the balance is credited; for example, with
	 * amount "50" and a cached 100.0, walletAmount becomes 150.0.
	 */
	public void showMsg(String title, String errorMsg, String extraMsg) {
		String str = "";
		if (null != errorMsg && errorMsg.length() != 0) {
			str += "\n取消充值";
		}
		if (null != extraMsg && extraMsg.length() != 0) {
			str += "\n" + extraMsg;
		}
		if (title.equalsIgnoreCase("success")) {
			 str = "充值成功";
			DataManage.walletAmount += Double.parseDouble(amount);
			money.setText(FbUtils.setTwoFloat(DataManage.walletAmount));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * A pos of 0 selects Alipay and any other value selects WeChat, so exactly one box is left
	 * checked.
	 */
	private void setCheckB(int pos) {
		if (pos == 0) {
			zfbCb.setChecked(true);
			wxCb.setChecked(false);
		} else {
			zfbCb.setChecked(false);
			wxCb.setChecked(true);
		}
	}
}
