/*
 * Shows a person's profile as a two-tab pager: one page for basic info and one for the album, with
 * an underline under the active tab. initValue resolves the friend's phone number, first from the
 * intent, then from the local user database, and otherwise by fetching the profile from the
 * server. setFragment builds both fragments from personId and phoneNumber and wraps them in a new
 * adapter. Tab clicks, page selection and the underline animation all go through setShowFragment
 * and the page-change callbacks, so tab colours and pager position stay in step.
 */
package com.taltetia.me.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.R;
import com.taltetia.album.fragment.MyAlbumFragment;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.me.fragment.MyInfoBaseFragment;
import com.taltetia.util.DipUtil;
import com.taltetia.util.HttpControl;
import com.taltetia.util.Tools;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import com.taltetia.constant.HttpConstant;

/**
 * 个人信息 page
 */
public class MyInfoActivity extends FbBaseActivity implements ViewPager.OnPageChangeListener {
	/** 类别 **/
	private TextView baseTv, albumTv;
	/**
	 * Underline under the active tab; its width is set to half the screen in initWidget so it
	 * covers exactly one tab.
	 */
	private View testLine;
	private LinearLayout.LayoutParams params;
	/** 下划横线位移动画 **/
	Animation animation;
	/** 偏移位置 **/
	int offset;
	/** 屏幕宽度 **/
	private int screenWidth;
	/** 自定义ViewPager **/
	private CustomViewPager viewPager;
	private BaseVpAdapter adapter;
	/** viewpager数据源 **/
	private List<FbBaseFragment> list;
	/** 管理器 **/
	private FragmentManager manager;
	/** 事务 **/
	private FragmentTransaction transaction;
	/** intent_key **/
	private String personId;
	/** 好友电话 **/
	public String phoneNumber;
	private UserDBManager db;
	private PersonInfoDao data;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_my_info;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("个人资料");

		personId = getIntent().getStringExtra("intent_key");
		phoneNumber = getIntent().getStringExtra("phone_number");
		screenWidth = Tools.getScreenWidth(mContext);

		// The phone number is looked up only when the caller did not pass one; otherwise the
		// intent's value goes straight into the fragments.
		if (TextUtils.isEmpty(phoneNumber)) {
			db = new UserDBManager(mContext);
			UserDBManager.ChatUserInfo info = db.queryById(personId);
			// A cached row is used only if its stored id matches the requested personId exactly.
			if (info != null && String.valueOf(personId).equals(info.id)) {
				phoneNumber = info.phone;
				setFragment();
			} else {
				HttpControl http = new HttpControl(mContext);
				String url = String.format(HttpConstant.PERSON_INFO, personId);
				http.httpGet(true, OkHttpRequest.Method.METHOD_GET, url, null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							data = (PersonInfoDao) message;
							// Stores the downloaded profile in the local user table so the next
							// visit to the same person is served from the cache.
							db.add(String.valueOf(data.id), data.quanquanid, data.nickname, data.avatar, data.phone, 0);
							phoneNumber = data.phone;
							setFragment();
							// The pager still holds the adapter built before the response arrived,
							// so the adapter rebuilt with the phone number has to be attached
							// again.
							viewPager.setAdapter(adapter);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
			}
		}
		setFragment();
	}

	private void setFragment() {
		manager = getFragmentManager();
		transaction = manager.beginTransaction();
		MyInfoBaseFragment baseFragment = new MyInfoBaseFragment();
		Bundle bundle = new Bundle();
		// The info fragment gets both the person id and the resolved phone number, which may still
		// be null if neither the intent nor the cache supplied one.
		bundle.putString("FRAGMENT_KEY", personId);
		bundle.putString("phone_number", phoneNumber);
		baseFragment.setArguments(bundle);
		MyAlbumFragment myAlbumFragment = new MyAlbumFragment();

		Bundle albumBundle = new Bundle();
		albumBundle.putString("quanquan_id", personId);
		myAlbumFragment.setArguments(albumBundle);
		myAlbumFragment.isFirstEnter = false;
		transaction.commit();

		list = new ArrayList<FbBaseFragment>();
		list.add(baseFragment);
		list.add(myAlbumFragment);

		// Each call makes a fresh list and adapter, so callers must set the new adapter on the
		// pager for it to take effect.
		adapter = new BaseVpAdapter<FbBaseFragment>(getSupportFragmentManager(), list);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		baseTv = (TextView) findViewById(R.id.my_info_base_textV);
		albumTv = (TextView) findViewById(R.id.my_info_album_textV);
		testLine = (View) findViewById(R.id.test_line);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Example: on a 1080 px wide screen the underline is 540 px wide and 2 dp high, converted
		// to pixels for the device density.
		params.width = screenWidth / 2;
		params.height = DipUtil.dip2px(mContext, 2);
		testLine.setLayoutParams(params);

		viewPager = (CustomViewPager) findViewById(R.id.my_info_viewP);
		viewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both fragments alive while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setPagingEnabled(true);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);

		viewPager.setOnPageChangeListener(this);
		baseTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setShowFragment(0);
			}
		});

		albumTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setShowFragment(1);
			}
		});
	}

	void setShowFragment(int position) {
		switch (position) {
		case 0:
			viewPager.setCurrentItem(0);
			baseTv.setTextColor(getResources().getColor(R.color.green_6d9c0b));
			albumTv.setTextColor(getResources().getColor(R.color.gray_939393));
			break;
		case 1:
			viewPager.setCurrentItem(1);
			albumTv.setTextColor(getResources().getColor(R.color.green_6d9c0b));
			baseTv.setTextColor(getResources().getColor(R.color.gray_939393));
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 下划线位移
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Halving the scroll pixels maps a full page swipe (screen width) to one tab width (half
		// the screen); for example, on a 1080 px screen a 540 px drag moves the underline 270 px.
		offset = positionOffsetPixels / 2;
		if (position == 0 && offset != 0) {
			// Animates from the current drag offset back to x = 0; fillAfter keeps the final
			// position after the 300 ms run.
			animation = new TranslateAnimation(offset, 0, 0, 0);
		} else {
			if (viewPager.getCurrentItem() == 0) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			} else {
				// Same start and end values, so the underline stays parked under the second tab.
				animation = new TranslateAnimation(screenWidth / 2, screenWidth / 2, 0, 0);
			}
		}
		animation.setFillAfter(true);
		animation.setDuration(300);
		testLine.startAnimation(animation);
	}

	@Override
	public void onPageSelected(int position) {
		setShowFragment(position);
	}
}
