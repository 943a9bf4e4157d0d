/*
 * Shows the deposit that joining an activity will freeze, checks it against the user's wallet
 * balance, and either submits the sign-up or sends the user through a top-up first. The activity
 * passed in under "intent_key" fills the screen in setData, which also fixes deductExpenses, while
 * requestWallet loads the balance into data. The confirm button compares the two. With no balance
 * loaded it only requests the balance again; with too little it opens the top-up dialog, whose
 * answer drives addMoney and the Ping++ PaymentActivity; otherwise it calls applyActivity. After a
 * payment returns, showMsg reloads the balance so the next confirm sees the new amount.
 */
package com.taltetia.myteam.activitydetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.me.dao.MyMoneyDao;
import com.taltetia.util.DateTimeUtil;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.DialogAddMoney;
import com.taltetia.view.MyDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * 
 * <p>
 *  <pre>
 * <ul>
 * 
 * 类说明:报名支付页面
 * 
 * </ul>
 * </pre>
 * 
 */
public class ApplyPayActivity extends FbBaseActivity {


	/**
	 * Read from the launching intent in initValue; setData and applyActivity both use it without a
	 * null check.
	 */
	private ActivityResponseDao activityData;

	private TextView address;
	private TextView timeTv;
	private TextView walletMoney;
	private TextView cashMoney;
	private TextView leader;
	private TextView cashMode;
	private TextView rule;
	private TextView confirm;

	/**
	 * Amount the sign-up will freeze. It is parsed back from the same formatted text shown on the
	 * confirm button, so the balance check uses the figure the user sees.
	 */
	private double deductExpenses;

	/**
	 * Wallet state from the last successful requestWallet. It stays null until then, which the
	 * confirm handler treats as "balance unknown".
	 */
	private MyMoneyDao data;

	private DialogAddMoney dialog;
	
	/**充值对话框回调参数*/
	private String amount;
	/**
	 * Set together with amount by the top-up dialog callback; true selects the alipay channel in
	 * addMoney and false selects wx.
	 */
	private boolean zfbCb;
	
	/** Ping++ SDK 充值 **/
	private int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_apply_pay;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("报名保证金支付");

		activityData = (ActivityResponseDao) getIntent().getSerializableExtra("intent_key");
		dialog = new DialogAddMoney(mContext);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		address = (TextView) this.findViewById(R.id.address);
		timeTv = (TextView) this.findViewById(R.id.time);
		walletMoney = (TextView) this.findViewById(R.id.wallet_money);
		cashMoney = (TextView) this.findViewById(R.id.cash_money);
		leader = (TextView) this.findViewById(R.id.leader);
		cashMode = (TextView) this.findViewById(R.id.cash_mode);
		rule = (TextView) this.findViewById(R.id.rule);
		confirm = (TextView) this.findViewById(R.id.confirm);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Balance not loaded yet: this branch only fetches it and stops, so the user has
				// to tap confirm again once it arrives.
				if (data == null) {
					requestWallet();
					return;
				}
				// The comparison is strict, so a balance exactly equal to the deposit goes
				// straight to applyActivity.
				if (deductExpenses > data.balance) {
					dialog.dialogShow("本次报名需冻结报名保证金" + deductExpenses + "元,圈圈钱包余额不足,请充值并完成报名",
							new DialogAddMoney.DialogAddMoneyCallBack() {

								@Override
								public void doRight(String value,
										boolean isZfb) {
									// Stored in fields because addMoney reads them instead of
									// taking parameters.
									zfbCb = isZfb;
									amount = value;
									addMoney();
								}

								@Override
								public void doLeft() {
								}
							});
				} else {
					applyActivity();
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		setData();
		requestWallet();
	}

	private void setData() {

		address.setText(activityData.actaddress);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(activityData.actdatetime);
		
		String week = DateTimeUtil.getDayOfWeek(calendar);
		String date = DateTimeUtil.format(activityData.actdatetime, "yyyy年MM月dd日");
		String time = DateTimeUtil.format(activityData.actdatetime, "HH:mm");
		
		timeTv.setText(date + " " + week + " " + time);
		// Falls back to the publisher id when no nickname is set.
		leader.setText(TextUtils.isEmpty(activityData.publishernickname)?activityData.publisherid+"":activityData.publishernickname);
		// The default amount is the full cost; only the AA case below replaces it with a
		// per-person share.
		String moneyStr = FbUtils.setTwoFloat(activityData.cost);

		/** 判读支付方式 */
		switch (activityData.actpaytype) {

		/*** 在线支付-AA制 */
		case 1:
			// cost*100 works in cents: if that doesn't divide evenly by personminlimit, 0.01 is
			// added to the share before formatting. E.g. cost 100 and personminlimit 3 gives 10000
			// % 3 = 1, so the share is 33.333… + 0.01; with personminlimit 4, 10000 % 4 = 0 and
			// the share is exactly 25.
			if ((activityData.cost * 100) % activityData.personminlimit != 0) { 
				moneyStr = FbUtils.setTwoFloat(activityData.cost / activityData.personminlimit + 0.01);
			} else {
				moneyStr = FbUtils.setTwoFloat(activityData.cost / activityData.personminlimit);
			}
			cashMode.setText("在线支付-AA制");
			rule.setText(getResources().getString(R.string.aaPay_title) + " " + getResources().getString(R.string.aaPay_content));
			break;

		/** 在线支付-固定单价 */
		case 2:
			cashMode.setText("在线支付-固定单价");
			rule.setText(getResources().getString(R.string.gdPay_title) + " " + getResources().getString(R.string.gdPay_content));
			break;

		/** 球员个人会费支付 */
		case 3:
			cashMode.setText("球员个人会费支付");
			rule.setText(getResources().getString(R.string.autoPay_title) + " " + getResources().getString(R.string.autoPay_content));
			break;

		/** 球队公共资金支付 */
		case 4:
			cashMode.setText("球队公共资金支付");
			rule.setText(getResources().getString(R.string.autoPay_title) + " " + getResources().getString(R.string.autoPay_content));
			break;

		}

		cashMoney.setText("￥" + moneyStr);
		confirm.setText("冻结" + moneyStr + "元,确认报名");
		
		// Parsing moneyStr instead of reusing cost keeps deductExpenses equal to the displayed
		// figure. For an actpaytype outside 1–4 the mode and rule labels stay unset, but the full
		// cost is still used.
		deductExpenses = Double.parseDouble(moneyStr) ;
	}

	/**
	 * 
	  * @Title: applyActivity
	  * @Description: 活动报名接口
	  * @return void
	 */
	private void applyActivity(){
		
		HttpControl http = new HttpControl(mContext);
		// APPLY_JOIN is a format string filled with the activity id.
		String url = String.format(HttpConstant.APPLY_JOIN, activityData.id);
		http.httpRequest(true, url, null, false, null, new HttpControl.IRequestCallBack() {

			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if(isSuccess){
					
					//用于刷新详情页
					ActivityDetailActivity.isRefresh = true;
					
					ResponseDao info =(ResponseDao) message;
					
					// Only the right button is shown. Confirming it returns Dictionary.RESULT_CODE
					// with the activity id to the caller and closes this screen.
					final  MyDialog dialog = new MyDialog();
					dialog.setShowLeft(false);
					dialog.setDialog(mContext, "提示",info.customMessage , new MyDialog.MyDialogCallBack() {
						
						@Override
						public void doRight() {
							//返回刷新
							Intent intent = new Intent();
							intent.putExtra("intent_key", activityData.id);
							setResult(Dictionary.RESULT_CODE, intent);
							finish();
						}
						
						@Override
						public void doLeft() {
						}
					});
					
				}else if (message instanceof ResponseDao) {
					
					// Failures that still carry a ResponseDao show its innerMessage; other
					// failures, and isFailure, show nothing.
					ResponseDao info = (ResponseDao) message;
					ToastUtil.makeToast(mContext, info.innerMessage);
				}
			}

			@Override
			public void isFailure(String requestBody) {
				
			}
		});
	}
	
	private void requestWallet() {
		String url = HttpConstant.QUERY_MONEY;
		HttpControl http = new HttpControl(mContext);
		// Fetches the wallet as a MyMoneyDao. On success it replaces data and updates the balance
		// label; otherwise data keeps its previous value.
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, false, MyMoneyDao.class,
				new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						
						if (isSuccess) {
							data = (MyMoneyDao) message;
							walletMoney.setText("￥"+FbUtils.setTwoFloat(data.balance)) ;
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});

	}

	/**
	 * 
	 * @Title: addMoney
	 * @Description: 圈圈钱包充值
	 * @return void 返回类型
	 */
	private void addMoney() {

		// Rejects an empty field, a lone decimal point or anything below one cent before
		// contacting the server.
		if (TextUtils.isEmpty(amount) || amount.equals(".")
				|| Double.parseDouble(amount) < 0.01) {
			ToastUtil.makeToast(mContext, "请输入充值金额");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("amount", amount);
		if (zfbCb) {
			map.put("channel", "alipay");
		} else {
			map.put("channel", "wx");
		}
		HttpControl control = new HttpControl(mContext);
		// The server reply is passed unchanged to the Ping++ PaymentActivity as its CHARGE extra.
		// The outcome comes back through onActivityResult under REQUEST_CODE_PAYMENT.
		control.httpRequest(true, HttpConstant.GET_CHARGEAPPLY, map, false,
				String.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object msg) {
						if (isSuccess) {
							String charge = msg.toString();
							Intent intent = new Intent(mContext,
									PaymentActivity.class);
							intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}

	/**
	 * activity跳转后的回调处理逻辑
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK results are read; the three extras carry the payment outcome text.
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
	 * Joins the title with each non-empty detail on its own line, then refreshes the wallet so a
	 * completed top-up counts before the next confirm.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		ToastUtil.makeToast(mContext, str);
		requestWallet();
	}
	
}
