/*
 * Collects bank name, card number, holder name and ID number, validates them, and hands them to
 * BankInfoVerifyActivity in a BindAccountDao without contacting the server. The checks run in a
 * fixed order and stop at the first failure, each with its own toast.
 */
package com.taltetia.me.wallet.bank;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.wallet.dao.BindAccountDao;
import com.taltetia.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 设置提现银行卡账户
 */
public class SettingBankAccountActivity extends FbBaseActivity {

	private EditText org, cardNum, name, idCard;
	private Button button;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money_bank;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("设置提现银行卡账户");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		org = (EditText) findViewById(R.id.zfb_account_org);
		cardNum = (EditText) findViewById(R.id.zfb_card_num);
		name = (EditText) findViewById(R.id.id_name);
		idCard = (EditText) findViewById(R.id.id_card);
		button = (Button) findViewById(R.id.draw_money_button);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInfo();
			}
		});
	}

	/**
	 * Every field is trimmed first, so input of only spaces counts as empty. Checks go bank, card,
	 * name, then ID, so a form missing both bank and card reports only the bank.
	 */
	private void checkInfo() {
		String cardStr = cardNum.getText().toString().trim();
		String nameStr = name.getText().toString().trim();
		String idStr = idCard.getText().toString().trim();
		String ortStr = org.getText().toString().trim();
		if (!TextUtils.isEmpty(ortStr)) {
			if (!TextUtils.isEmpty(cardStr)) {
				if (!TextUtils.isEmpty(nameStr)) {
					// Accepts 15 or 18 characters: 14 or 17 digits, then one digit or x/X. For
					// example, 17 digits followed by X passes, while 16 digits fail. The card
					// number gets only the non-empty check.
					Pattern p = Pattern.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");
					Matcher m = p.matcher(idStr);
					if (m.matches()) {
						// 设置提现账户
						BindAccountDao data = new BindAccountDao();
						// Every account created on this screen gets the type "unionpay".
						data.accountType = "unionpay";
						data.accountName = nameStr;
						data.account = cardStr;
						data.accountIdCard = idStr;
						data.accountOrg = ortStr;
						Intent intent = new Intent(mContext,
								BankInfoVerifyActivity.class);
						intent.putExtra("intent_key", data);
						startActivity(intent);
					} else {
						ToastUtil.makeToast(mContext, "输入正确的身份证号");
					}
				} else {
					ToastUtil.makeToast(mContext, "请填写账户姓名");
				}

			} else {
				ToastUtil.makeToast(mContext, "请填写银行卡号");
			}

		} else {
			ToastUtil.makeToast(mContext, "请填写开户行信息");
		}

	}
}
