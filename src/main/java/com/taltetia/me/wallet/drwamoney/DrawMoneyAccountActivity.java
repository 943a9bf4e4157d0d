/*
 * Lists the user's bound withdrawal accounts and offers entries to add an Alipay or bank account.
 * initValue creates the list and adapter before initWidget attaches the adapter, and initData then
 * fetches accounts from HttpConstant.BIND_ACCOUNTS. Tapping an account opens
 * SettingDefaultAccountActivity for a result, and a return with Dictionary.RESULT_CODE triggers a
 * fresh fetch so a changed default appears.
 */
package com.taltetia.me.wallet.drwamoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.wallet.adapter.BindAccountAdapter;
import com.taltetia.me.wallet.bank.SettingBankAccountActivity;
import com.taltetia.me.wallet.dao.BindAccountInfoDao;
import com.taltetia.me.wallet.zfb.SettingZFBAccountActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/***
 * 设置提现账户
 */
public class DrawMoneyAccountActivity extends FbBaseActivity {

	private RelativeLayout zfb;
	private RelativeLayout bank;
	private PullToRefreshListView listV;
	/**
	 * Replaced by the list from each successful fetch, and the new list is handed to
	 * adapter.reSet.
	 */
	private List<BindAccountInfoDao> data;
	private BindAccountAdapter adapter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money_account;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("设置提现账户");
		data = new ArrayList<BindAccountInfoDao>();
		adapter = new BindAccountAdapter(mContext, data, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		zfb = (RelativeLayout) findViewById(R.id.zfb_relativeL);
		bank = (RelativeLayout) findViewById(R.id.bank_relativeL);
		listV = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-to-refresh is off, so the list reloads only when the screen starts and when a
		// result comes back.
		listV.setMode(PullToRefreshBase.Mode.DISABLED);
		listV.setAdapter(adapter);

	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		zfb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SettingZFBAccountActivity.class);
				startActivity(intent);
			}
		});
		bank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SettingBankAccountActivity.class);
				startActivity(intent);
			}
		});
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				BindAccountInfoDao data = (BindAccountInfoDao) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(mContext,
						SettingDefaultAccountActivity.class);
				intent.putExtra("intent_key", data);
				// Started for a result so that onActivityResult can reload the list after the
				// default account changes.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		requestBindAccount();
	}

	private void requestBindAccount() {
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.BIND_ACCOUNTS, null, true,
				BindAccountInfoDao.class, new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							// If the request fails or isSuccess is false, the previous list stays
							// on screen.
							data = (List<BindAccountInfoDao>) message;
							adapter.reSet(data);
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any returning activity that
		// sets Dictionary.RESULT_CODE causes a reload.
		if (resultCode == Dictionary.RESULT_CODE) {
			requestBindAccount();
		}
	}
}
