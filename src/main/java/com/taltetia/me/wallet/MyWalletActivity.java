/*
 * Wallet home screen: it shows the balance and opens the top-up, withdrawal and detail screens.
 * queryMoney fetches a MyMoneyDao through HttpControl, keeps it in the field data, and copies its
 * balance into the shared DataManage.walletAmount. onResume shows the cached amount when it is set
 * and queries only when it is null, so a top-up credited by AddMoneyActivity appears on return
 * without a new request. data is forwarded to the top-up and withdrawal screens under
 * "intent_key".
 */
package com.taltetia.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.dao.MyMoneyDao;
import com.taltetia.me.wallet.drwamoney.DrawMoneyActivity;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.constant.HttpConstant;

/**
 * 我的钱包
 *
 */
public class MyWalletActivity extends FbBaseActivity {
	/** 充值 */
	private RelativeLayout addMoney;
	/** 提现 */
	private RelativeLayout drawMoney;
	/** 余额 */
	private TextView moneyTv;
	/** 标题右显示item父类 */
	private RelativeLayout relativeRight;
	/** 标题右显示item子类 */
	private TextView textRight;
	
	private MyMoneyDao data;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_wallet;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("我的圈圈钱包");
		// Reuses the title bar's right slot as a "明细" button; the cast expects a TextView at child
		// index 3 of rel_right.
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		textRight = (TextView) relativeRight.getChildAt(3);
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setVisibility(View.VISIBLE);
		textRight.setText("明细");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		addMoney = (RelativeLayout) findViewById(R.id.wallet_add_money_relativeL);
		drawMoney = (RelativeLayout) findViewById(R.id.wallet_draw_money_relativeL);

		moneyTv = (TextView) findViewById(R.id.wallet_money_textV);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		addMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddMoneyActivity.class);
				// data is null until queryMoney has succeeded, so the next screen may receive no
				// MyMoneyDao.
				intent.putExtra("intent_key", data);
				startActivity(intent);
			}
		});
		drawMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DrawMoneyActivity.class);
				intent.putExtra("intent_key", data);
				startActivity(intent);
			}
		});
		relativeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen gets no extras and loads its list on its own.
				Intent intent = new Intent(mContext, MyWalletDetailActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		queryMoney();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-null cache is shown at once; only a null cache triggers a network query.
		if (null !=  DataManage.walletAmount) {
			moneyTv.setText(FbUtils.setTwoFloat(DataManage.walletAmount));
		} else {
			queryMoney();
		}
	}
	
	private void queryMoney() {
		// 查钱包余额
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.QUERY_MONEY, null, false, MyMoneyDao.class,
				new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object response) {
						if (isSuccess) {
							data = (MyMoneyDao) response;
							// Writing the shared cache lets AddMoneyActivity and later onResume
							// calls show this value without querying again.
							DataManage.walletAmount = data.balance;
							moneyTv.setText(FbUtils.setTwoFloat(data.balance));
						}
					}

					// A failed query leaves both the shown text and the cache as they were.
					@Override
					public void isFailure(String requestBody) {

					}
				});
	}
}
