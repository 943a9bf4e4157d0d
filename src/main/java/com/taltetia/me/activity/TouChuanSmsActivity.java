/*
 * Lists team-related push events stored locally for the signed-in user, such as join requests,
 * invitations and members leaving, and lets the user accept requests or invitations. Rows are read
 * from the SMS database filtered by the user's id and rendered by the inner adapter according to
 * each event's type. Pressing the agree button posts to the server; on success the stored record
 * is updated and the whole list is re-queried and handed back to the adapter. A broadcast with the
 * BROAD_INTENT action triggers the same reload, and leaving the screen always returns the
 * RESULT_SMS result code.
 */
package com.taltetia.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.base.dao.ResponseDao;
import com.taltetia.db.DBSmsManaber;
import com.taltetia.getui.FbPushReceiver;
import com.taltetia.me.dao.TouChuanDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.imageload.UniImageLoader;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.List;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

public class TouChuanSmsActivity extends FbBaseActivity {
	private PullToRefreshListView listView;
	private TouChuanSmsAdapter adapter;
	private String qqid;
	private List<TouChuanDao> list;
	private boolean isCurrentPage;
	private DBSmsManaber db;
	/**
	 * Registered in initData and unregistered in onDestroy, so the two calls must stay paired.
	 */
	public MySmsReceiver mySmsReceiver = new MySmsReceiver();
	/**
	 * Any broadcast with this action makes an open instance of this screen reload its list from
	 * the database.
	 */
	public static final String BROAD_INTENT = "touChuanSmsActivity.sms";// 广播过滤器

	@Override
	protected int getContentLayoutId() {
		return R.layout.adapter_list_view;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("消息");
		isCurrentPage = true;
		db = new DBSmsManaber(mContext);
		// The signed-in user's id from shared preferences; every database query here is filtered
		// by it.
		qqid = FbSharedP.getString(mContext, "qq_id");
		list = db.queryTouChuanInfo(qqid);
		adapter = new TouChuanSmsAdapter(mContext, list, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	class TouChuanSmsAdapter extends BaseLvAdapter {
		/**
		 * Holds the row most recently bound by getView; click handling does not rely on it and
		 * re-reads the list by position instead.
		 */
		TouChuanDao info;

		public TouChuanSmsAdapter(Context context, List data, View view) {
			super(context, data, view);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_touchuan_sms, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.button = (TextView) convertView.findViewById(R.id.button);
				holder.hintContent = (TextView) convertView.findViewById(R.id.hint_content);
				holder.touchuan1 = (RelativeLayout) convertView.findViewById(R.id.touchuan_1);
				holder.touchuan2 = (RelativeLayout) convertView.findViewById(R.id.touchuan_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads the activity's list field, which the agree callbacks and the receiver replace
			// after each re-query; they pass the same list to reSet so positions stay aligned.
			info = list.get(position);
			String photo = "";
			String name = "";
			String content = "";
			if (info.eventType == FbPushReceiver.APPLY_JOIN_TEAM_ENVENT_TYPE) {
				photo = info.applyerLogo;
				if (TextUtils.isEmpty(info.applyerNickName)) {
					// When no nickname is stored, the numeric applicant id is shown instead; for
					// example, id 1024 with an empty nickname gives "1024申请加入" followed by the
					// team name.
					name = String.valueOf(info.applyerId);
				} else {
					name = info.applyerNickName;
				}

				content = name + "申请加入" + info.teamName;
				setBtnStatus(info.status, holder.button);
			}
			if (info.eventType == FbPushReceiver.INVITE_JOIN_TEAM_ENVENT_TYPE) {
				photo = info.teamLogo;
				if (TextUtils.isEmpty(info.inviterNickName)) {
					name = String.valueOf(info.inviterId);
				} else {
					name = info.inviterNickName;
				}

				content = name + "邀请你加入" + info.teamName;
				setBtnStatus(info.status, holder.button);
			}

			// Quit events set no photo, so the image URL is just PHOTO_URL with an empty suffix,
			// and the agree button is hidden.
			if (info.eventType == FbPushReceiver.QUIT_TEAM_ENVENT_TYPE) {
				if (TextUtils.isEmpty(info.quiterNickName)) {
					name = String.valueOf(info.quiterId);
				} else {
					name = info.quiterNickName;
				}

				content = name + "退出了" + info.teamName;
				holder.button.setVisibility(View.GONE);
			}
			// Default events use the second layout and show only a hint text, which is taken from
			// the quiterNickName field.
			if (info.eventType == FbPushReceiver.DEFAULT_ENVENT_TYPE) {
				holder.touchuan1.setVisibility(View.GONE);
				holder.touchuan2.setVisibility(View.VISIBLE);
				holder.hintContent.setText(info.quiterNickName);
			} else {
				holder.touchuan1.setVisibility(View.VISIBLE);
				holder.touchuan2.setVisibility(View.GONE);

				UniImageLoader loader = new UniImageLoader();
				loader.simpleImageLoader(mContext, HttpConstant.PHOTO_URL + photo, holder.photo);
				holder.time.setText(info.eventDate);
				holder.name.setText(name);
				holder.content.setText(content);

				// The listener is set again on every bind because recycled rows would otherwise
				// keep the position of an earlier row.
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						userAgree(position);
					}
				});

			}

			return convertView;
		}

		/**
		 * Only the statuses "a" and "b" change the button; any other value makes it visible but
		 * leaves its enabled state, background and text as the recycled view last had them.
		 */
		private void setBtnStatus(String status, TextView btn) {
			btn.setVisibility(View.VISIBLE);
			// a表示没反应可以同意的 b表示已经同意的
			if (status.equals("a")) {
				btn.setEnabled(true);
				btn.setBackgroundResource(R.drawable.round_green_09bb07);
				btn.setText("同意");
			}
			if (status.equals("b")) {
				btn.setEnabled(false);
				btn.setBackgroundResource(R.drawable.round_gray_solid_d2);
				btn.setText("已同意");
			}
		}

		/**
		 * Apply-to-join events go to the manager approval call; every other type that shows the
		 * button is treated as an invitation the user accepts.
		 */
		private void userAgree(int position) {
			TouChuanDao info = list.get(position);
			if (info.eventType == FbPushReceiver.APPLY_JOIN_TEAM_ENVENT_TYPE) {
				managerAgreeJoin(info);
			} else {
				userAgreeJoin(info);
			}
		}

	}

	/**
	 * 管理员同意申请加入
	 */
	private void managerAgreeJoin(final TouChuanDao data) {
		HttpControl http = new HttpControl(mContext);
		String url = String.format(HttpConstant.TEAM_MANAGER_AGREE, data.teamId);
		// The team id is formatted into the path and the applicant's id is appended as the
		// applyerQqid query parameter.
		url += "?applyerQqid=" + data.applyerId;
		http.httpJson(true, OkHttpRequest.Method.METHOD_POST, url, null, false, null, new HttpControl.IRequestCallBack() {

			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					ResponseDao dao = (ResponseDao) message;
					ToastUtil.makeToast(mContext, dao.customMessage);
					// The stored record is updated before the list is re-queried, so the refreshed
					// row reflects the accepted state.
					db.updateApplyInfo(data);
					list = db.queryTouChuanInfo(qqid);
					adapter.reSet(list);
				}
			}

			@Override
			public void isFailure(String requestBody) {
			}
		});
	}

	/**
	 * 用户同意邀请加入
	 */
	private void userAgreeJoin(final TouChuanDao data) {
		HttpControl http = new HttpControl(mContext);
		// Unlike the manager call, only the team id is sent; the server identifies the accepting
		// user from the request itself.
		String url = String.format(HttpConstant.USER_AGREE_JOIN, data.teamId);
		http.httpJson(true, OkHttpRequest.Method.METHOD_POST, url, null, false, null, new HttpControl.IRequestCallBack() {

			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				if (isSuccess) {
					ResponseDao dao = (ResponseDao) message;
					ToastUtil.makeToast(mContext, dao.customMessage);
					db.updateInviteInfo(data);
					list = db.queryTouChuanInfo(qqid);
					adapter.reSet(list);
				}
			}

			@Override
			public void isFailure(String requestBody) {
			}
		});
	}

	class ViewHolder {
		ImageView photo;
		TextView name;
		TextView content;
		TextView time;
		TextView button;
		TextView hintContent;
		RelativeLayout touchuan1;
		RelativeLayout touchuan2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through onBackPressed so it sets the same result as the title
		// bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		// Returns false for every key, including back, which has already been handled above.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Lets the calling screen tell that the user has left the message list.
		setResult(Dictionary.RESULT_SMS);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mySmsReceiver);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BROAD_INTENT);
		registerReceiver(mySmsReceiver, filter);
	}

	public class MySmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The database re-query and the adapter update run on the UI thread so the list view
			// is only touched from the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					list = db.queryTouChuanInfo(qqid);
					adapter.reSet(list);
				}
			});
		}
	}
}
