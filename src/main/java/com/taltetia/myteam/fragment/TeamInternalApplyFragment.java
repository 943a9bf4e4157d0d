/*
 * Collects the settings of a team activity and submits them to the server. Tapping a row opens the
 * team or address picker via startActivityForResult, the date picker on the host
 * PromotionalActivity, a pitch-type dialog, or a bottom popup wheel for the head-count limits. The
 * results land in the text views and in the shared PromotionalActivityDao info. submitActivity
 * checks the visible fields in order and copies them into info. It then loads the current user's
 * profile and, only if that call succeeds, posts info and finishes the host activity.
 */
package com.taltetia.myteam.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.constant.Constants;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SelectTeamActivity;
import com.taltetia.myteam.activity.SetAddressActivity;
import com.taltetia.myteam.dao.PromotionalActivityDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialogSelect;
import com.taltetia.view.MyDialogStatic;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class TeamInternalApplyFragment extends FbBaseFragment implements
		OnWheelChangedListener, OnWheelScrollListener {

	private RelativeLayout teamRl;
	private RelativeLayout timeRl;
	private RelativeLayout addressRl;
	private RelativeLayout typeRl;
	private RelativeLayout lowerRl;
	private RelativeLayout upperRl;
	private TextView teamTv;
	private TextView timeTv;
	private TextView addressTv;
	private TextView typeTv;
	private TextView lowerTv;
	private TextView upperTv;
	private CheckBox aaPay;
	private CheckBox gdPay;
	private CheckBox autoPay;
	private EditText aaEdit;
	private EditText gdEdit;
	private EditText autoEdit;
	private ImageView aaRight;
	private ImageView gdRight;
	private ImageView autoRight;
	private RelativeLayout aaRightRl;
	private RelativeLayout gdRightRl;
	private RelativeLayout autoRightRl;
	private EditText rule;
	private MyDialogSelect dialog;
	private LinearLayout autoPayTypeLl;
	private CheckBox autoPayTypePublic;
	private CheckBox autoPayTypePerson;
	/**
	 * Request body. The pickers and submitActivity fill it in, and postData sends it whole.
	 */
	public PromotionalActivityDao info;

	private LimitAdapter limitAdapter;
	private PopupWindow popLimit;
	private WheelView wheelLimit1, wheelLimit2, wheelLimit3;
	private TextView title;
	/**
	 * 0 while the wheel edits the lower limit, any other value for the upper; onChanged and the
	 * confirm button branch on it.
	 */
	private int limitFlag;
	private String limitTitle;
	/**
	 * Both limits hold wheel indices, not head counts: count = index + 2, so index 0 means 2
	 * people. -1 marks the upper limit as not yet chosen, and the lower-limit clamp on confirm
	 * skips that case.
	 */
	private int limitUpper = -1;
	private int limitLower = 0;
	/**
	 * Labels read by LimitAdapter. The list is refilled in place each time the popup opens, with 2
	 * to 11 for the lower wheel and 2 to 60 for the upper.
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * Content view of the popup; popLimit inflates a new one on every call.
	 */
	private View view;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_team_internal;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initFragment();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initValue() {
		super.initValue();
		dialog = new MyDialogSelect(context);
		info = new PromotionalActivityDao();
		// popLimit installs limitAdapter on the wheel, so the adapter must exist before popLimit
		// first runs.
		limitAdapter = new LimitAdapter(context);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		teamRl = (RelativeLayout) findViewById(R.id.select_team);
		timeRl = (RelativeLayout) findViewById(R.id.promotional_time);
		addressRl = (RelativeLayout) findViewById(R.id.promotional_address);
		typeRl = (RelativeLayout) findViewById(R.id.promotional_type);
		lowerRl = (RelativeLayout) findViewById(R.id.promotional_lower_limit);
		upperRl = (RelativeLayout) findViewById(R.id.promotional_upper_limit);
		teamTv = (TextView) findViewById(R.id.select_team_hint);
		timeTv = (TextView) findViewById(R.id.promotional_time_hint);
		addressTv = (TextView) findViewById(R.id.promotional_address_hint);
		typeTv = (TextView) findViewById(R.id.promotional_type_hint);
		lowerTv = (TextView) findViewById(R.id.promotional_lower_limit_hint);
		upperTv = (TextView) findViewById(R.id.promotional_upper_limit_hint);
		aaPay = (CheckBox) findViewById(R.id.pay_aa_checkB);
		gdPay = (CheckBox) findViewById(R.id.pay_gd_checkB);
		autoPay = (CheckBox) findViewById(R.id.pay_auto_checkB);
		aaEdit = (EditText) findViewById(R.id.pay_aa_editT);
		gdEdit = (EditText) findViewById(R.id.pay_gd_editT);
		autoEdit = (EditText) findViewById(R.id.pay_auto_editT);
		// Only the AA fee input starts visible; from here on setPayType controls which input is
		// shown.
		gdEdit.setVisibility(View.GONE);
		autoEdit.setVisibility(View.GONE);
		aaRight = (ImageView) findViewById(R.id.pay_aa_right);
		gdRight = (ImageView) findViewById(R.id.pay_gd_right);
		autoRight = (ImageView) findViewById(R.id.pay_auto_right);
		aaRightRl = (RelativeLayout) findViewById(R.id.pay_aa_right_rl);
		gdRightRl = (RelativeLayout) findViewById(R.id.pay_gd_right_rl);
		autoRightRl = (RelativeLayout) findViewById(R.id.pay_auto_right_rl);
		autoPayTypeLl = (LinearLayout) findViewById(R.id.pay_auto_type_linearL);
		autoPayTypePublic = (CheckBox) findViewById(R.id.pay_auto_public_checkB);
		autoPayTypePerson = (CheckBox) findViewById(R.id.pay_auto_person_checkB);
		rule = (EditText) findViewById(R.id.promotional_rule_editT);

	}

	@Override
	protected void initListener() {
		super.initListener();
		teamRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectTeamActivity.class);
				// Both pickers use the same REQUEST_CODE, so onActivityResult tells their results
				// apart by resultCode instead.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		timeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PromotionalActivity) getActivity()).setDate(0);
			}
		});

		addressRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetAddressActivity.class);
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		typeRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setItem(new String[] { "5人制", "7人制", "9人制", "11人制" });
				dialog.selfDialog(new MyDialogSelect.MyOnItemClick() {
					@Override
					public void onItemClick(int which) {
						// Maps the dialog position to the player count: 0 to 5, 1 to 7, 2 to 9, 3
						// to 11. Any other position leaves soccerpersonnum unchanged, but the
						// label is still rewritten from it.
						switch (which) {
						case 0:
							info.soccerpersonnum = 5;
							break;
						case 1:
							info.soccerpersonnum = 7;
							break;
						case 2:
							info.soccerpersonnum = 9;
							break;
						case 3:
							info.soccerpersonnum = 11;
							break;
						}
						typeTv.setText(info.soccerpersonnum + "人制");
					}
				});
			}
		});

		lowerRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popLimit builds a new popup and reassigns title, so it must run before
				// title.setText. limitFlag is set before setWheelData because selecting a wheel
				// item can call onChanged, which writes into the limit that limitFlag picks.
				popLimit();
				limitFlag = 0;
				limitTitle = "人数下限";
				title.setText(limitTitle);
				items.clear();
				// Ten entries, indices 0 to 9, so the lower limit is at most 11 people.
				for (int i = 2; i <= 11; i++) {
					items.add(i + "人");
				}
				limitAdapter.reSet();
				setWheelData(limitLower);
			}
		});

		upperRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popLimit();
				limitFlag = 1;
				limitTitle = "人数上限";
				title.setText(limitTitle);
				items.clear();
				for (int i = 2; i <= 60; i++) {
					items.add(i + "人");
				}
				limitAdapter.reSet();
				// An unset upper limit (-1) opens the wheel at index 0, the 2-person entry.
				setWheelData(limitUpper == -1 ? 0 : limitUpper);
			}
		});

		aaPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three pay checkboxes act as one radio group through setPayType.
				setPayType(0);
			}
		});

		gdPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayType(1);
			}
		});

		autoPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayType(2);
			}
		});

		autoPayTypePublic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoPayType(0);
			}
		});

		autoPayTypePerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAutoPayType(1);
			}
		});

		aaRightRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogStatic.simpleDialog(context, getResources().getString(
						R.string.aaPay_title), getResources().getString(
						R.string.aaPay_content));
			}
		});

		gdRightRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogStatic.simpleDialog(context, getResources().getString(
						R.string.gdPay_title), getResources().getString(
						R.string.gdPay_content));
			}
		});

		autoRightRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogStatic.simpleDialog(context, getResources().getString(
						R.string.autoPay_title), getResources().getString(R.string.autoPay_content));
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// The auto-pay sub-type row shows only once auto pay is selected.
		autoPayTypeLl.setVisibility(View.GONE);
		// Builds the popup up front, so popLimit, the wheels and title are non-null before any row
		// is tapped.
		popLimit();
	}

	/**
	 * Fields are checked in screen order, and the first empty one shows a toast and stops the
	 * submit. Values are copied into info as each check passes, so a later failure leaves earlier
	 * fields set; the next attempt overwrites them.
	 */
	public void submitActivity() {
		String team = teamTv.getText().toString().trim();
		String time = timeTv.getText().toString();
		String address = addressTv.getText().toString().trim();
		String type = typeTv.getText().toString().trim();
		String lower = lowerTv.getText().toString().trim();
		String upper = upperTv.getText().toString().trim();

		if (TextUtils.isEmpty(team)) {
			ToastUtil.makeToast(context, "请选择球队");
			return;
		}
		if (TextUtils.isEmpty(time)) {
			ToastUtil.makeToast(context, "请选择时间");
			return;
		}
		// time is not trimmed and is passed to FbUtils.stringToTimestamp exactly as setDate wrote
		// it.
		info.actdatetime = FbUtils.stringToTimestamp(time);
		if (TextUtils.isEmpty(address)) {
			ToastUtil.makeToast(context, "请填写地址");
			return;
		}
		info.actaddress = address;
		// The title sent to the server is the address text.
		info.acttitle = address;
		if (TextUtils.isEmpty(type)) {
			ToastUtil.makeToast(context, "请选择场地类型");
			return;
		}
		if (TextUtils.isEmpty(lower)) {
			ToastUtil.makeToast(context, "请设置人数下限");
			return;
		}
		// lowerTv and upperTv are written only by the confirm button, as index + 2 in digits, so
		// parseInt gets a plain count such as "10".
		info.personminlimit = Integer.parseInt(lower);
		if (TextUtils.isEmpty(upper)) {
			ToastUtil.makeToast(context, "请设置人数上限");
			return;
		}
		info.personmaxlimit = Integer.parseInt(upper);
		String aaPayStr = aaEdit.getText().toString().trim();
		String gdPayStr = gdEdit.getText().toString().trim();
		String autoPayStr = autoEdit.getText().toString().trim();
		// If no pay type is checked, cost and actpaytype are left as they are and submission goes
		// ahead.
		if (aaPay.isChecked()) {
			if (TextUtils.isEmpty(aaPayStr)) {
				ToastUtil.makeToast(context, "请设置场地费");
				return;
			}
			info.cost = aaPayStr;
			info.actpaytype = Constants.PayType.ONLINE_AVERAGE_PAY_TYPE;
		} else if (gdPay.isChecked()) {
			if (TextUtils.isEmpty(gdPayStr)) {
				ToastUtil.makeToast(context, "请设置场地费");
				return;
			}
			info.actpaytype = Constants.PayType.ONLINE_FIX_PRICE_PAY_TYPE;
			info.cost = gdPayStr;
		} else if (autoPay.isChecked()) {
			if (TextUtils.isEmpty(autoPayStr)) {
				ToastUtil.makeToast(context, "请设置场地费");
				return;
			}
			// Person selects the per-member team fee; public, or neither sub-type checked, falls
			// through to the common team fee.
			if (autoPayTypePerson.isChecked()) {
				info.actpaytype = Constants.PayType.TEAM_FEE_AVERAGE_PAY_TYPE;
			} else {
				info.actpaytype = Constants.PayType.TEAM_COMMON_FEE_PAY_TYPE;
			}
			info.cost = autoPayStr;
		}
		String ruleStr = rule.getText().toString().trim();
		info.actsummary = TextUtils.isEmpty(ruleStr) ? "" : ruleStr;
		info.acttype = 0;
		// Posting is deferred until the publisher fields are filled from the user's profile.
		getPersonInfo();
	}
	
	private void getPersonInfo() {
		// The profile URL is built from the "user_name" value in FbSharedP. If the request fails,
		// nothing is posted and no message is shown.
		HttpControl http = new HttpControl(getActivity());
		String url = String.format(HttpConstant.PHONE_GET_PERSON_INFO, FbSharedP.getString(
				getActivity(), "user_name"));
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, false, PersonInfoDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							PersonInfoDao data = (PersonInfoDao) message;
							info.publishernickname = data.nickname;
							// The profile id is sent twice, as both publisherid and publisher.
							info.publisherid = data.id + "";
							info.publisher = data.id + "";
							postData();
						}
					}
					@Override
					public void isFailure(String requestBody) {
					}
				});
	}
	
	private void postData() {
		HttpControl http = new HttpControl(context);
		// Posts the whole info object to HOME_ACTIVITY. On failure the screen stays open with its
		// input intact.
		http.httpRequest(true, HttpConstant.HOME_ACTIVITY, info, false, null, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					// A static flag, set before this screen closes, that MyTeamManagerFragment can
					// read to refresh.
					MyTeamManagerFragment.refreshManager = true;
					getActivity().finish();
				}
			}
			@Override
			public void isFailure(String requestBody) {
			}
		});
	}

	/**
	 * Sets the time text that submitActivity later converts, so the string must be in the format
	 * FbUtils.stringToTimestamp parses.
	 */
	public void setDate(String date) {
		timeTv.setText(date);
	}

	// =================================== 滚轮 ===========================================
	private void setWheelData(int index) {
		// Shows the popup at the bottom of this fragment's view and selects the stored index. Then
		// it dims the host through its wrapper view, which requires context to be an
		// FbBaseActivity.
		popLimit.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		wheelLimit2.setCurrentItem(index);
		FbBaseActivity act = (FbBaseActivity) context;
		act.getmLinWrapper().setVisibility(View.VISIBLE);
		act.getmLinWrapper().setBackgroundColor(
				context.getResources().getColor(R.color.wraper_color));
	}

	/**
	 * Clears all three boxes and hides all fee inputs, then checks one box and shows its input. A
	 * tap that unchecks the current box is undone here, so a pay type can be switched but never
	 * cleared. Only auto pay (2) shows the sub-type row.
	 */
	private void setPayType(int index) {
		aaPay.setChecked(false);
		gdPay.setChecked(false);
		autoPay.setChecked(false);
		aaEdit.setVisibility(View.GONE);
		gdEdit.setVisibility(View.GONE);
		autoEdit.setVisibility(View.GONE);
		switch (index) {
		case 0:
			aaPay.setChecked(true);
			autoPayTypeLl.setVisibility(View.GONE);
			aaEdit.setVisibility(View.VISIBLE);
			break;
		case 1:
			gdPay.setChecked(true);
			autoPayTypeLl.setVisibility(View.GONE);
			gdEdit.setVisibility(View.VISIBLE);
			break;
		case 2:
			autoPay.setChecked(true);
			autoPayTypeLl.setVisibility(View.VISIBLE);
			autoEdit.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Keeps the public and person sub-types mutually exclusive, with the same re-check behaviour
	 * as setPayType.
	 */
	private void setAutoPayType(int index) {
		switch (index) {
		case 0:
			autoPayTypePublic.setChecked(true);
			autoPayTypePerson.setChecked(false);
			break;
		case 1:
			autoPayTypePerson.setChecked(true);
			autoPayTypePublic.setChecked(false);
			break;
		}
	}

	/**
	 * Builds a new focusable popup on every call. It holds one visible wheel, wheelLimit2, which
	 * is bound to limitAdapter with its highlight reset to index 0.
	 */
	private void popLimit() {
		view = LayoutInflater.from(context).inflate(R.layout.pop_site_type,
				null);
		popLimit = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这里必须要设置一个drawable，否则监听会无效
		popLimit.setBackgroundDrawable(new BitmapDrawable());
		popLimit.setFocusable(true);
		popLimit.setOutsideTouchable(true);
		popLimit.setAnimationStyle(R.style.popwin_anim_style);
		popLimit.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				FbBaseActivity act = (FbBaseActivity) context;
				// Dismissing removes the dim background, but the wrapper view stays visible.
				act.getmLinWrapper().setBackground(null);
			}
		});

		wheelLimit1 = (WheelView) view.findViewById(R.id.wheel1);
		wheelLimit2 = (WheelView) view.findViewById(R.id.wheel2);
		wheelLimit3 = (WheelView) view.findViewById(R.id.wheel3);
		TextView cancel = (TextView) view.findViewById(R.id.wheel_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.wheel_confirm);
		title = (TextView) view.findViewById(R.id.wheel_title);
		wheelLimit1.setVisibility(View.GONE);
		wheelLimit3.setVisibility(View.GONE);
		setWheelStyle(wheelLimit2);
		wheelLimit2.setViewAdapter(limitAdapter);
		limitAdapter.setTextColorAndList(0);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup. onChanged has already stored the scrolled index,
				// so that value stays in limitLower or limitUpper.
				popLimit.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm clamps so that lower never exceeds a chosen upper, then shows index + 2.
				// Example: lower is set to index 8 (10 people), then the upper wheel is confirmed
				// at index 5. Since 5 < 8, upper becomes 8 and "10" is shown. An unset upper (-1)
				// leaves lower unclamped.
				if (limitFlag == 0) {
					if (limitLower > limitUpper && limitUpper != -1) {
						limitLower = limitUpper;
					}
					lowerTv.setText((limitLower + 2) + "");
				} else {
					if (limitUpper < limitLower) {
						limitUpper = limitLower;
					}
					upperTv.setText((limitUpper + 2) + "");
				}
				popLimit.dismiss();
			}
		});
	}

	private void setWheelStyle(WheelView wheel) {
		// This fragment handles the wheel's events; onChanged is the only one that does anything.
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setVisibleItems(5);
		wheel.setShadowColor(getResources().getColor(R.color.wheel_start),
				getResources().getColor(R.color.wheel_middle),
				getResources().getColor(R.color.wheel_end));
		wheel.setWheelBackground(R.color.content_bg_color);
		wheel.setWheelForeground(R.color.transparent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart only by resultCode. Dictionary.RESULT_CODE carries an address
		// string, 10 a serialized MyTeamResponseDao team, and 5 a map pick with coordinates, city
		// code and place name.
		if (resultCode == Dictionary.RESULT_CODE) {
			String address = data.getStringExtra("intent_key");
			if (!TextUtils.isEmpty(address)) {
				addressTv.setText(address);
			} else {
				addressTv.setHint("请设置活动地点");
			}
		}
		if (resultCode == 10) {
			MyTeamResponseDao teamInfo = (MyTeamResponseDao) data.getSerializableExtra("intent_key");
			teamTv.setText(teamInfo.teamname);
			info.teamid = teamInfo.id;
			info.teamname = teamInfo.teamname;
		}
		if (resultCode == 5) {
			info.latitude = data.getStringExtra("endLat");
			// An empty latitude aborts with a toast. By then info.latitude has already been
			// overwritten with the empty value.
			if (TextUtils.isEmpty(info.latitude)) {
				ToastUtil.makeToast(context, "请重新选择球场");
				return;
			} else {
				// A latitude of "-1" is stored as an empty string, and longitude is then not read
				// from the intent, so it keeps its previous value.
				if (!TextUtils.isEmpty(info.latitude) && info.latitude.equals("-1")) {
					info.latitude = "";
				} else {
					info.longitude = data.getStringExtra("endLon");
				}
				// city_code must be a numeric string. Integer.parseInt throws on null or non-digit
				// text.
				info.actcity = Integer.parseInt(data.getStringExtra("city_code"));
				addressTv.setText(data.getStringExtra("endLoc"));
			}
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Moves the highlight to the new centre item and stores the index for whichever limit
		// limitFlag selects.
		limitAdapter.setTextColorAndList(newValue);
		if (limitFlag == 0) {
			limitLower = wheel.getCurrentItem();
		} else {
			limitUpper = wheel.getCurrentItem();
		}
	}

	/**
	 * Wheel adapter over the fragment's shared items list. It draws the entry at index dark and
	 * every other entry grey.
	 */
	class LimitAdapter extends AbstractWheelTextAdapter {
		private int index = 0;

		public LimitAdapter(Context context) {
			super(context);
		}

		@Override
		public CharSequence getItemText(int index) {
			// Positions outside the list return null rather than throwing.
			if (index >= 0 && index < items.size()) {
				return items.get(index);
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public View getItem(int position, View convertView, ViewGroup parent) {
			// Only the entry at index is drawn dark; the text colour is set before the base class
			// builds the view, so each row gets its own colour.
			if (position == index) {
				setTextColor(Color.parseColor("#333333"));
			} else {
				setTextColor(Color.parseColor("#888888"));
			}
			return super.getItem(position, convertView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			// Adds 25 pixels of padding above and below each entry.
			view.setPadding(0, 25, 0, 25);
		}

		@Override
		public void setTextSize(int textSize) {
			super.setTextSize(textSize);
		}

		/**
		 * Stores the highlighted position and redraws the wheel.
		 */
		public void setTextColorAndList(int index) {
			this.index = index;
			notifyDataChangedEvent();
		}

		/**
		 * Redraws after items has been refilled, without moving the highlight.
		 */
		public void reSet() {
			notifyDataChangedEvent();
		}
	}

	/**
	 * Required by FbBaseFragment; this screen returns null and leaves refreshUI empty.
	 */
	@Override
	public String getIdentification() {
		return null;
	}

	@Override
	public void refreshUI(int id, MSG msg) {
	}

}
