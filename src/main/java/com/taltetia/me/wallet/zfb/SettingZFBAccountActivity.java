/*
 * Collects an Alipay account, the holder's verified name and an ID card number, then hands them on
 * for confirmation without sending anything. checkInfo checks the fields in order and stops at the
 * first failure with a toast. Only when all three pass does it build a BindAccountDao, with type
 * and org both set to "alipay". It then starts ZfbInfoVerifyActivity with that object under
 * intent_key.
 */
package com.taltetia.me.wallet.zfb;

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

public class SettingZFBAccountActivity extends FbBaseActivity {

	private EditText	account;
	private EditText	name;
	private EditText	idcard;
	private Button		button;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money_zfb;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("设置提现支付宝账户");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);

		account = (EditText) findViewById(R.id.zfb_account_name);
		name = (EditText) findViewById(R.id.zfb_name);
		idcard = (EditText) findViewById(R.id.id_card);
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

	private void checkInfo() {
		// Values are trimmed, so a field holding only spaces counts as empty in the checks below.
		String accStr = account.getText().toString().trim();
		String nameStr = name.getText().toString().trim();
		String idStr = idcard.getText().toString().trim();
		if (TextUtils.isEmpty(accStr)) {
			ToastUtil.makeToast(mContext, "请填写账户名");
		} else if (TextUtils.isEmpty(nameStr)) {
			ToastUtil.makeToast(mContext, "请填支付宝认证名");
		} else {
			// 15 或 18 位身份证号，末位可为 X
			Pattern pattern = Pattern.compile("^(\\d{14}|\\d{17})(\\d|[xX])$");
			// The pattern checks only length and the final character. Seventeen digits followed by
			// x, or fourteen digits followed by X, both match. Sixteen digits, or an X anywhere
			// but the end, fail. No checksum or date check is made.
			Matcher matcher = pattern.matcher(idStr);
			if (!matcher.matches()) {
				ToastUtil.makeToast(mContext, "输入正确的身份证号");
			} else {
				BindAccountDao data = new BindAccountDao();
				data.accountType = "alipay";
				data.accountName = nameStr;
				data.account = accStr;
				data.accountIdCard = idStr;
				data.accountOrg = "alipay";
				Intent intent = new Intent(mContext, ZfbInfoVerifyActivity.class);
				intent.putExtra("intent_key", data);
				// This activity is not finished, so backing out of the confirmation screen returns
				// here with the fields still filled.
				startActivity(intent);
			}
		}
	}

}
