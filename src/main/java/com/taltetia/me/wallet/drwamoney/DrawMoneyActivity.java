/*
 * Withdraws money from the wallet to the user's default account. The shown balance comes from
 * DataManage.walletAmount, while the balance check uses info, which is first taken from the
 * launching intent and replaced after each successful withdrawal. Pressing the button first
 * fetches the bound accounts, takes cashtype from the default one, and only then validates the
 * amount and posts the withdrawal; success calls queryMoney, which stores the new balance in both
 * info and DataManage and redraws it. Opening account settings goes through a password dialog.
 */
package com.taltetia.me.wallet.drwamoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.dao.MyMoneyDao;
import com.taltetia.me.wallet.dao.BindAccountInfoDao;
import com.taltetia.me.wallet.dao.DrawMoneyDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.DialogDrawMoney;

import java.util.ArrayList;
import java.util.List;
import com.taltetia.constant.HttpConstant;

/***
 * 提现
 */
public class DrawMoneyActivity extends FbBaseActivity {
	private RelativeLayout accountRl, ruleRl;
	private EditText moneyEt;
	private Button btn;
	private TextView money;
	private MyMoneyDao info;
	private List<BindAccountInfoDao> data;
	/**
	 * Set from the default account's cashorg just before drawMoney runs; drawMoney reads it, so it
	 * must be assigned first.
	 */
	private String cashtype;
	private int REQUEST_CODE_PAYMENT = 1;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_draw_money;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("提现");
		data = new ArrayList<BindAccountInfoDao>();
		info = (MyMoneyDao) getIntent().getSerializableExtra("intent_key");
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		accountRl = (RelativeLayout) findViewById(R.id.draw_account_relativeL);
		ruleRl = (RelativeLayout) findViewById(R.id.draw_rule_relativeL);
		btn = (Button) findViewById(R.id.draw_money_button);
		money = (TextView) findViewById(R.id.money);
		moneyEt = (EditText) findViewById(R.id.draw_money_editT);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		accountRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogDrawMoney dialogDM = new DialogDrawMoney();
				dialogDM.setDialog(mContext,
						new DialogDrawMoney.DialogDrawMoneyCallBack() {
							@Override
							public void doRight(String value) {
								// The typed password is hashed with FbSharedP.passwordHash and
								// compared with the stored "user_pw" value; only a match opens the
								// account list.
								if (FbSharedP.passwordHash(mContext, value).equals(
										FbSharedP.getString(mContext, "user_pw"))) {
									Intent intent = new Intent(mContext,
											DrawMoneyAccountActivity.class);
									startActivity(intent);
								} else {
									ToastUtil
											.makeToast(mContext, "输入密码有误");
								}
							}

							@Override
							public void doLeft() {

							}
						});
			}
		});
		ruleRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DrawMoneyRuleActivity.class);
				startActivity(intent);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getBindAccount();
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		setInfo();
	}

	private void setInfo() {
		// Reads the shared DataManage.walletAmount, not info, so the label shows whatever value
		// was last stored there.
		money.setText(FbUtils.setTwoFloat(DataManage.walletAmount));
	}

	private void queryMoney() {
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.QUERY_MONEY, null, false,
				MyMoneyDao.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							info = (MyMoneyDao) message;
							// Updating both info and DataManage keeps the next balance check and
							// the displayed figure in step.
							DataManage.walletAmount = info.balance;
							setInfo();
						}
					}

					@Override
					public void isFailure(String requestBody) {

					}
				});
	}

	private void getBindAccount() {
        HttpControl control = new HttpControl(mContext);
        control.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.BIND_ACCOUNTS, null, true,
                BindAccountInfoDao.class, new HttpControl.IRequestCallBack() {
                    @Override
                    public void isSuccess(boolean isSuccess, Object message) {
                        if (isSuccess) {
                            data = (List<BindAccountInfoDao>) message;
                            // nonDefaultCount counts accounts without the default flag, and when
                            // it equals size there is no default. With three accounts of which one
                            // is default, the count ends at 2 and no prompt appears. An empty list
                            // gives 0 == 0, which also shows the prompt.
                            int size = data.size();
                            int nonDefaultCount = 0;
                            for(int i = 0; i < data.size(); i++) {
                                if(data.get(i).isdefualt) {
                                    // 默认提现账户
                                    cashtype = data.get(i).cashorg.trim();
                                    // Runs inside the loop, once for each account that has the
                                    // flag set.
                                    drawMoney();
                                } else {
                                    nonDefaultCount += 1;
                                }
                            }
                            if(nonDefaultCount == size) {
                                ToastUtil.makeToast(mContext, "请设置默认提现账户");
                            }
                        }
                    }

                    @Override
                    public void isFailure(String requestBody) {
                    }
                });
	}

	private void drawMoney() {
		String amount = moneyEt.getText().toString().trim();
		// The amount must be non-empty, not a lone ".", and at least 0.01. For example, "0.005" is
		// rejected with the enter-amount toast, while "0.01" passes.
		if (!TextUtils.isEmpty(amount) && !amount.equals(".") && !(Double.parseDouble(amount) < 0.01)) {
			// With info.balance at 3.0 and an amount of "5", the insufficient-balance toast
			// appears and no request is sent.
			if (info.balance < Double.parseDouble(amount)) {
				ToastUtil.makeToast(mContext, "余额不足");
			} else {
				DrawMoneyDao dao = new DrawMoneyDao();
				dao.cashtype = cashtype;
				// The trimmed text is sent as typed, without reformatting.
				dao.amount = amount;
				HttpControl control = new HttpControl(mContext);
				control.httpRequest(true, HttpConstant.GET_DRAWMONEY, dao, false,
						null, new HttpControl.IRequestCallBack() {
							@Override
							public void isSuccess(boolean isSuccess,
									Object message) {
								if (isSuccess) {
									// Refreshes the balance after a successful withdrawal; the
									// amount field is not cleared.
									queryMoney();
								}
							}

							@Override
							public void isFailure(String requestBody) {
							}
						});
			}
		} else {
			ToastUtil.makeToast(mContext, "请输入提现金额");
		}
	}

}
