/*
 * Profile tab that shows the stored user's name, account number and avatar, and sends taps on its
 * menu rows to other screens. onResume reruns initValue, initWidget, initListener and initData
 * only while the static refreshActivity flag is set, then clears it. onActivityResult sets that
 * flag when a child screen returns REFRESH_FRAGMENT. initData shows an unread marker from the
 * stored sms_count and calls getPersonInfo, whose success callback stores the result in data and
 * calls setInfo to fill the views. Taps that need the user's id fetch the profile instead while
 * data is still null.
 */
package com.taltetia.home.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hx.library.task.MSG;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.taltetia.R;
import com.taltetia.album.activity.MyAlbumActivity;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.constant.share.ShareUtils;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.me.activity.TouChuanSmsActivity;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.me.setting.SettingActivity;
import com.taltetia.me.wallet.MyWalletActivity;
import com.taltetia.myteam.activity.HistoryActivity;
import com.taltetia.util.FbLog;
import com.taltetia.util.HttpControl;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.constant.HttpConstant;

/**
 * @ClassName:MeFragment
 * @Description:我的Fragment
 */
public class MeFragment extends FbBaseFragment {
	// relativelayout
	private RelativeLayout userRelativeL;
	/**
	 * Profile from the last successful request. It is null until one succeeds, so the user-info
	 * and album taps check it before use.
	 */
	public PersonInfoDao data;
	private TextView accountNum;
	private RelativeLayout inviteRl, walletRl, albumRl, historyRl, chatRl, settingRl;
	private TextView inviteTV, walletTV, albumTV, historyTV, chatTV, settingTV;
	// ImageView
	private ImageView userImageV;
	// TextView
	private TextView userTextV;
	/**
	 * Static, so every instance shares it. onActivityResult sets it on REFRESH_FRAGMENT, and
	 * onResume clears it after reinitialising.
	 */
	public static boolean refreshActivity;
	public ImageView unreadFlag;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_me;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The full init sequence runs only when flagged, so a plain resume keeps the current views
		// and data. Widgets must be found before listeners are attached to them, which fixes this
		// order.
		if (refreshActivity) {
			// 初始化参数
			initValue();
			// 初始化布局
			initWidget();
			// 初始化监听器
			initListener();
			// 开始初始化数据
			initData();
			refreshActivity = false;
		}
	}

	@Override
	protected void initValue() {
		super.initValue();
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		userRelativeL = (RelativeLayout) findViewById(R.id.me_userinfo_relativeL);
		userImageV = (ImageView) findViewById(R.id.me_userinfo_photo_imageV);
		userTextV = (TextView) findViewById(R.id.me_userinfo_textV);
		accountNum = (TextView) findViewById(R.id.me_account_number);

		// layouts
		inviteRl = (RelativeLayout) findViewById(R.id.me_invite_relativeL);
		walletRl = (RelativeLayout) findViewById(R.id.me_wallet_relativeL);
		albumRl = (RelativeLayout) findViewById(R.id.me_album_relativeL);
		historyRl = (RelativeLayout) findViewById(R.id.me_history_relativeL);
		chatRl = (RelativeLayout) findViewById(R.id.me_chat_relativeL);
		settingRl = (RelativeLayout) findViewById(R.id.me_setting_relativeL);
		// textViews
		inviteTV = (TextView) findViewById(R.id.me_invite_textV);
		walletTV = (TextView) findViewById(R.id.me_wallet_textV);
		albumTV = (TextView) findViewById(R.id.me_album_textV);
		historyTV = (TextView) findViewById(R.id.me_history_textV);
		chatTV = (TextView) findViewById(R.id.me_chat_textV);
		settingTV = (TextView) findViewById(R.id.me_setting_textV);
		unreadFlag = (ImageView) findViewById(R.id.unreade_flag);
	}

	@Override
	protected void initListener() {
		super.initListener();
		// 用户信息
		userRelativeL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a loaded profile the tap only retries the request, rather than opening
				// the info screen with no id or phone.
				if (data == null) {
					getPersonInfo();
				} else {
					Intent intent = new Intent(getActivity(), MyInfoActivity.class);
					intent.putExtra("intent_key", data.quanquanid);
					intent.putExtra("phone_number", data.phone);
					startActivity(intent);
				}
			}
		});
		// 邀请
		inviteRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite action consists of constructing ShareUtils with the context; the
				// instance is not kept.
				new ShareUtils(context);
			}
		});
		// 钱包
		walletRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyWalletActivity.class);
				startActivity(intent);
			}
		});
		// 相册
		albumRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the user row: the album needs the profile id, so a missing profile
				// triggers a fetch and the tap ends there.
				if (data == null) {
					getPersonInfo();
					return;
				}
				Intent intent = new Intent(context, MyAlbumActivity.class);
				intent.putExtra("quanquan_id", data.quanquanid);
				startActivity(intent);
			}
		});
		// 历史
		historyRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HistoryActivity.class);
				startActivity(intent);
			}
		});
		// 微聊
		chatRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TouChuanSmsActivity.class);
				// Started for a result so that onActivityResult can clear the unread markers when
				// this screen returns RESULT_SMS.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
		// 设置
		settingRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// sms_count is stored as a string, and empty or absent means zero. For example, "3" parses
		// to 3 and shows the marker, while "" leaves num at 0. The marker is only ever made
		// visible here; hiding it is left to onActivityResult.
		int num = 0;
		String numStr=FbSharedP.getString(context, "sms_count");
		if(!TextUtils.isEmpty(numStr)) {
			num = Integer.parseInt(numStr);
		}
		if(num!=0) {
			unreadFlag.setVisibility(View.VISIBLE);
		}
		getPersonInfo();
	}

	public void getPersonInfo(){
		HttpControl http = new HttpControl(getActivity());
		// Builds the URL by formatting PHONE_GET_PERSON_INFO with the stored user_name, and has
		// HttpControl parse the response as PersonInfoDao. Failures are ignored, so data keeps its
		// previous value.
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.PHONE_GET_PERSON_INFO,
				FbSharedP.getString(getActivity(), "user_name")),null, false, PersonInfoDao.class, new HttpControl.IRequestCallBack() {
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					data = (PersonInfoDao) message;
					setInfo();
				}
			}

			@Override
			public void isFailure(String requestBody) {

			}
		});
	}

	private void setInfo(){
		// Falls back to the phone number when the nickname is empty.
		userTextV.setText(TextUtils.isEmpty(data.nickname) ? data.phone : data.nickname);
		accountNum.setText("圈圈号: " + data.quanquanid);
		UniImageLoader imageLoader = new UniImageLoader();
		imageLoader.initImageLoader(context);
		// One placeholder covers loading, an empty URL and failure. The avatar uses RGB_565, exact
		// stretch scaling, and both memory and disk caching.
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_other_default)
				.showImageForEmptyUri(R.mipmap.ic_other_default)
				.showImageOnFail(R.mipmap.ic_other_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		FbLog.logTest(getActivity(), HttpConstant.PHOTO_URL + data.avatar);
		// The avatar URL is PHOTO_URL followed by the avatar path. Every listener callback is
		// empty, so display depends only on the options above.
		ImageLoader.getInstance().displayImage(HttpConstant.PHOTO_URL + data.avatar, userImageV, mOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap bitmap) {

					}

					@Override
					public void onLoadingCancelled(String s, View view) {

					}
				});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_SMS means the messages were viewed. Both the host activity's marker and this
		// fragment's marker are hidden, and the stored count is reset to empty, which initData
		// reads as zero. The cast requires the host to be HomeActivity.
		if(resultCode==Dictionary.RESULT_SMS){
			HomeActivity homeAct=(HomeActivity)getActivity();
			homeAct.unreadSms.setVisibility(View.INVISIBLE);
			unreadFlag.setVisibility(View.INVISIBLE);
			FbSharedP.setString(context, "sms_count", "");
		}
		// Checked independently of RESULT_SMS. The flag only takes effect at the next onResume,
		// which then reruns the full init sequence.
		if (resultCode == FbIntentKey.REFRESH_FRAGMENT) {
			refreshActivity = true;
		}
	}
	@Override
	public void refreshUI(int id, MSG msg) {

	}

	@Override
	public String getIdentification() {
		return null;
	}
}
