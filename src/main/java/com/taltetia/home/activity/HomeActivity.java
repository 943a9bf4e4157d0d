/*
 * Runs the three-tab home screen. A CustomViewPager holds the team, chat and me fragments, and a
 * footer has three tab buttons plus a separate field-search button. The header's right-side
 * controls change with the tab. selectTab is the one place that moves the pager and restyles the
 * footer and header; it is called once at start and again on each footer click. initData registers
 * HomeReceiver, which lights the unread badge on a push broadcast, and onDestroy unregisters it.
 * When the static isFirst flag is set, initData also logs into chat with the fetched profile and
 * starts location once, then clears the flag.
 */
package com.taltetia.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.hyphenate.EMCallBack;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.chat.activity.AddContactActivity;
import com.taltetia.chat.activity.ContactListActivity;
import com.taltetia.chat.utils.FbChatHelper;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.find.activity.FootballFieldSearchActivity;
import com.taltetia.home.fragment.ChatFragment;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.home.fragment.TeamFragment;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.user.activity.UserInfoSettingActivity;
import com.taltetia.view.CustomViewPager;
import com.taltetia.view.PopWindowBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:HomeActivity
 * @Description:首页:球队、微聊、发现、我的
 */
public class HomeActivity extends FbBaseActivity {
	/**
	 * Action the receiver listens for. A sender must also put Dictionary.SMS_RECEIVER under
	 * FbIntentKey.BROADCAST_INTENT, or the badge stays hidden.
	 */
	public static final String BROAD_INTENT = "HomeActivity.broadIntent";// 广播过滤器
	/**
	 * 刚登录:加载个人信息、定位、登录微聊
	 */
	public static boolean isFirst;
	// 我的 未读消息
	public View unreadSms;
	private CustomViewPager viewPager;
	private TeamFragment teamFragment;
	private ChatFragment chatFragment;
	private MeFragment meFragment;
	/**
	 * The footer arrays and the three resource arrays are indexed by tab: 0 team, 1 chat, 2 me.
	 * This is the same order in which the fragments are added to the pager.
	 */
	private View[] footRl = new View[3];
	private ImageView[] footImg = new ImageView[3];
	private TextView[] footText = new TextView[3];
	private int[] normalImg = {R.mipmap.team_normal, R.mipmap.chat, R.mipmap.mine_normal};
	private int[] clickImg = {R.mipmap.team_click, R.mipmap.chat_click, R.mipmap.mine_click};
	private int[] title = {R.string.foot_icon_myteam, R.string.foot_icon_chat, R.string.foot_icon_me};
	private View findRl;
	// header
	private TextView headerTitle;
	private ImageView headerRightImg;
	private ImageView headerRightImg2;
	private TextView headerRightText;
	private MapsLocationUtils location;
	private HomeReceiver receiver = new HomeReceiver();

	@Override
	protected int getHeaderLayoutId() {
		return R.layout.main_activity_header;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		// The fragments are built here because initWidget puts them in the pager list and the
		// listeners reach into meFragment, so this step must run before both.
		teamFragment = new TeamFragment();
		chatFragment = new ChatFragment();
		meFragment = new MeFragment();
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		headerTitle = (TextView) findViewById(R.id.header_left_textV);
		headerRightImg = (ImageView) findViewById(R.id.header_right_img);
		headerRightImg2 = (ImageView) findViewById(R.id.header_right_img2);
		headerRightText = (TextView) findViewById(R.id.header_right_textV);
		viewPager = (CustomViewPager) findViewById(R.id.home_viewP);
		footRl[0] = findViewById(R.id.foot_relativeL_myteam);
		footRl[1] = findViewById(R.id.foot_relativeL_chat);
		footRl[2] = findViewById(R.id.foot_relativeL_me);
		footImg[0] = (ImageView) findViewById(R.id.foot_imageV_myteam);
		footImg[1] = (ImageView) findViewById(R.id.foot_imageV_chat);
		footImg[2] = (ImageView) findViewById(R.id.foot_imageV_me);
		footText[0] = (TextView) findViewById(R.id.foot_textV_myteam);
		footText[1] = (TextView) findViewById(R.id.foot_textV_chat);
		footText[2] = (TextView) findViewById(R.id.foot_textV_me);
		findRl = findViewById(R.id.foot_relativeL_find);
		unreadSms = findViewById(R.id.unread_sms_number);
		List<FbBaseFragment> list = new ArrayList<>();
		list.add(teamFragment);
		list.add(chatFragment);
		list.add(meFragment);
		// With three pages, a limit of two keeps every fragment alive once it is created. That
		// keeps meFragment's fields reachable from the header button and the receiver.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new BaseVpAdapter(getSupportFragmentManager(), list));
		selectTab(0);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		for (int i = 0; i < footRl.length; i++) {
			final int index = i;
			footRl[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
				}
			});
		}
		// 发现:查找球场
		findRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, FootballFieldSearchActivity.class));
			}
		});
		headerRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the team tab the button opens the add popup. The button is hidden on the me
				// tab, so any other case is the chat tab, which opens the contact list.
				if (viewPager.getCurrentItem() == 0) {
					new PopWindowBar(mContext).showPopupWindow(v);
				} else {
					startActivity(new Intent(mContext, ContactListActivity.class));
				}
			}
		});
		headerRightImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, AddContactActivity.class));
			}
		});
		// 我的:个人资料设置,结果999交给MeFragment
		headerRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the profile data is null, a click only requests it; a later click opens
				// settings once data is set. Starting the activity through the fragment delivers
				// the result for request code 10002 to MeFragment rather than to this activity.
				if (meFragment.data == null) {
					meFragment.getPersonInfo();
				} else {
					Intent intent = new Intent(mContext, UserInfoSettingActivity.class);
					intent.putExtra("intent_key", meFragment.data);
					meFragment.startActivityForResult(intent, 10002);
				}
			}
		});
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROAD_INTENT);
		registerReceiver(receiver, filter);
		String numStr = FbSharedP.getString(mContext, "sms_count");
		// The stored count is a string. The badge is shown only when it is non-empty and parses to
		// a number other than zero; otherwise the layout's own visibility is kept.
		if (!TextUtils.isEmpty(numStr) && Integer.parseInt(numStr) != 0) {
			unreadSms.setVisibility(View.VISIBLE);
		}
		// The static flag is cleared before the async work starts, so a recreated activity skips
		// login and location until the flag is set again.
		if (isFirst) {
			isFirst = false;
			DataManage.getPersonInfo(mContext, new DataManage.IUserInfo() {
				@Override
				public void callBack(PersonInfoDao dao) {
					// Chat login uses the fetched quanquanid, and its outcome callbacks do nothing
					// here.
					FbChatHelper.getInstance().login(dao.quanquanid, new EMCallBack() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError(int code, String error) {
						}

						@Override
						public void onProgress(int progress, String status) {
						}
					});
				}
			});
			// The callback is empty because MapsLocationUtils already saves each fix to shared
			// preferences, where MapsActivity reads it as a route start.
			location = new MapsLocationUtils();
			location.init(mContext, true, new MapsLocationUtils.IMapsLocation() {
				@Override
				public void callBack(AMapLocation amapLocation) {
				}
			});
		}
	}

	/**
	 * Example: selectTab(1) shows the chat page without animation and highlights only footer 1. It
	 * sets the chat title, shows the contact-list icon and the add-contact icon, and hides the
	 * settings text.
	 */
	private void selectTab(int index) {
		viewPager.setCurrentItem(index, false);
		for (int i = 0; i < footRl.length; i++) {
			footImg[i].setImageResource(i == index ? clickImg[i] : normalImg[i]);
			footText[i].setTextColor(getResources().getColor(i == index ? R.color.green_6d9c0b : R.color.gray_939393));
		}
		headerTitle.setText(title[index]);
		headerRightImg.setVisibility(index == 2 ? View.GONE : View.VISIBLE);
		headerRightImg.setImageResource(index == 0 ? R.mipmap.add : R.mipmap.ic_chat_address_list);
		headerRightImg2.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		headerRightText.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// location exists only if this instance ran the first-launch branch.
		if (location != null) {
			location.locationDestory();
		}
		super.onDestroy();
	}

	/**
	 * 推送广播:新的球队消息显示未读标记
	 */
	public class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying Dictionary.SMS_RECEIVER light the badges. unreadFlag is
			// checked because it may still be null on MeFragment.
			if (intent.getIntExtra(FbIntentKey.BROADCAST_INTENT, 0) == Dictionary.SMS_RECEIVER) {
				unreadSms.setVisibility(View.VISIBLE);
				if (meFragment.unreadFlag != null) {
					meFragment.unreadFlag.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
