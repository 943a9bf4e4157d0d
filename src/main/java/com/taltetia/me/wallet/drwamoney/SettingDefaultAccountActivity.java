/*
 * Shows one bound withdrawal account that the caller passes in, and lets the user delete it or
 * make it the default. The account arrives as a serialized extra in initValue. initData uses it to
 * pick the icon and fill the text. Both actions format its id into the same SET_ACCOUNT URL and
 * differ only in HTTP method. On success, each action sets Dictionary.RESULT_CODE and finishes so
 * the caller can react. initData relies on initValue having already set info.
 */
package com.taltetia.me.wallet.drwamoney;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.wallet.dao.BindAccountInfoDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.HashMap;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class SettingDefaultAccountActivity extends FbBaseActivity {

	private BindAccountInfoDao	info;
	private ImageView			icon;
	private TextView			content;
	private ImageView			delete;
	private ImageView			defaultBtn;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money_default_account;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("设置提现账户");

		// The caller must supply a BindAccountInfoDao under intent_key. initData dereferences it
		// with no null check.
		info = (BindAccountInfoDao) getIntent().getSerializableExtra("intent_key");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);

		icon = (ImageView) findViewById(R.id.zfb_bind_icon);
		content = (TextView) findViewById(R.id.zfb_bind_content);
		delete = (ImageView) findViewById(R.id.delete_account);
		defaultBtn = (ImageView) findViewById(R.id.default_account);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAccount();
			}
		});

		defaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultAccount();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// Only the exact lowercase string "alipay" gets the Alipay icon. Any other value, such as
		// "Alipay" or a bank type, falls to the bank icon.
		if (info.accounttype.equals("alipay")) {
			icon.setImageResource(R.mipmap.draw_money_zfb_bind);
		} else {
			icon.setImageResource(R.mipmap.draw_money_bank_bind);
		}
		content.setText(FbUtils.accountShow(info.cashaccount));
	}

	private void deleteAccount() {
		HttpControl http = new HttpControl(mContext);
		// The body is an empty map, so the id in the URL alone identifies the account. If
		// isSuccess is false or the request fails, the screen stays open and shows nothing.
		http.httpJson(true, OkHttpRequest.Method.METHOD_DELETE, String.format(HttpConstant.SET_ACCOUNT, info.id), new HashMap(), false, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					setResult(Dictionary.RESULT_CODE);
					finish();
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}

	private void defaultAccount() {
		HttpControl http = new HttpControl(mContext);
		// Same URL and empty body as deleteAccount. Only the PUT method distinguishes this
		// request, and its result handling is identical.
		http.httpJson(true, OkHttpRequest.Method.METHOD_PUT, String.format(HttpConstant.SET_ACCOUNT, info.id), new HashMap(), false, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					setResult(Dictionary.RESULT_CODE);
					finish();
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}
}
