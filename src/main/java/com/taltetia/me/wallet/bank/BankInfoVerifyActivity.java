/*
 * Shows the bank-card details entered on SettingBankAccountActivity for confirmation, then submits
 * them. The BindAccountDao arrives as the "intent_key" extra in initValue, which must run before
 * initData copies its fields into the text views. The finish button posts that same object to
 * HttpConstant.BIND_ACCOUNTS, and the exit button just closes the screen.
 */
package com.taltetia.me.wallet.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.wallet.dao.BindAccountDao;
import com.taltetia.me.wallet.drwamoney.DrawMoneyAccountActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.constant.HttpConstant;

/***
 * 银行卡账户信息确认
 */
public class BankInfoVerifyActivity extends FbBaseActivity {

	private TextView bank, cardNum, name, idCard;
	private Button exit, finish;
	/**
	 * Read from the intent and never modified here; it is both displayed and passed unchanged to
	 * the bind request.
	 */
	private BindAccountDao data;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money_bank_info;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("信息确认");
		data = (BindAccountDao) getIntent().getSerializableExtra("intent_key");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		bank = (TextView) findViewById(R.id.bank_name);
		cardNum = (TextView) findViewById(R.id.card_num);
		name = (TextView) findViewById(R.id.name);
		idCard = (TextView) findViewById(R.id.id_card);
		exit = (Button) findViewById(R.id.draw_money_exit);
		finish = (Button) findViewById(R.id.draw_money_finish);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindAccounts();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		bank.setText(data.accountOrg);
		cardNum.setText(data.account);
		name.setText(data.accountName);
		idCard.setText(data.accountIdCard);
	}

	private void bindAccounts() {
		HttpControl http = new HttpControl(mContext);
		http.httpRequest(true, HttpConstant.BIND_ACCOUNTS, data, false, null,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							ToastUtil.makeToast(mContext, "添加成功");
							Intent intent = new Intent(mContext,
									DrawMoneyAccountActivity.class);
							// CLEAR_TOP closes the setting and confirm screens that sit above an
							// existing DrawMoneyAccountActivity, so pressing back does not return
							// to the entry form.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							// Only isSuccess false shows this toast; isFailure is left empty, so
							// that path gives the user no message.
							ToastUtil.makeToast(mContext, "添加提现账户失败");
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}

				});
	}
}
