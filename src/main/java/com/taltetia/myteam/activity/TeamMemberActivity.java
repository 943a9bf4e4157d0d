/*
 * Shows a team's member list in a pull-to-refresh list, loaded from the server ten rows at a time,
 * and lets the team leader open a member-management popup and kick members. initValue reads the
 * team from the intent and compares the current user's QQ id with the leader's, fetching personal
 * info first when the id is not cached, and only a match shows the management button. initWidget,
 * initListener and initData then bind the list, wire paging and load the first page. queryData and
 * the pull listeners share the page offset, which is rolled back when a later page fails.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.adapter.TeamMemberAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;
import com.taltetia.view.MyDialog;
import com.taltetia.view.PopTeamMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * 球队成员
 */
public class TeamMemberActivity extends FbBaseActivity {

	private PullToRefreshListView listView;

	private MyTeamResponseDao teamInfo;

	private TeamMemberAdapter adapter;
	private List<TeamMemberListDao> data;
	/**
	 * -1 matches no case in setMemberStatus, so nothing happens until this public field is set.
	 */
	public int actionStatus = -1; // 1-设置队长 2-设置管理员 3-T人
	public static final int SET_LEADER = 1;
	public static final int SET_ADMIN = 2;
	public static final int KICK_MEMBER = 3;

	/**
	 * Static, so every instance and other classes share one value, overwritten each time initValue
	 * runs.
	 */
	public static String leaderqqid;

	/**
	 * A row offset sent as "offset", not a page number; it moves in steps of 10, so the third page
	 * is requested with offset 20.
	 */
	private int page = 0;
	private int limit = 10;
	private TextView textRight;
	private PopTeamMember pop;
	private RelativeLayout relativeRight;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_team_member;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);

		// Set up front so the caller receives result code 100 however this screen is closed.
		setResult(100);
		setTitle("球队成员");
		teamInfo = (MyTeamResponseDao) getIntent().getSerializableExtra(
				"intent_key");
		leaderqqid = teamInfo.teamleaderqqid;
		// When the QQ id is not cached, the leader check has to wait for getPersonInfo's callback,
		// which compares DataManage.qqId rather than the returned userInfo.
		if (TextUtils.isEmpty(DataManage.qqId)) {

			// 获取个人的QQID
			DataManage.getPersonInfo(mContext, new DataManage.IUserInfo() {

				@Override
				public void callBack(PersonInfoDao userInfo) {
					if (DataManage.qqId
							.equals(teamInfo.teamleaderqqid)) {

						relativeRight = getRelativeLayout(R.id.rel_right);
						relativeRight.setVisibility(View.VISIBLE);
						// The title bar's right layout is expected to hold its text label as child
						// 3, so the layout must keep that order.
						textRight = (TextView) relativeRight.getChildAt(3);
						textRight.setVisibility(View.VISIBLE);
						textRight.setText("成员管理");
						relativeRight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop = new PopTeamMember(mContext);
								pop.showPopupWindow(relativeRight);
							}
						});
					}
				}
			});
		} else {
			if (DataManage.qqId.equals(teamInfo.teamleaderqqid)) {

				relativeRight = getRelativeLayout(R.id.rel_right);
				relativeRight.setVisibility(View.VISIBLE);
				textRight = (TextView) relativeRight.getChildAt(3);
				textRight.setVisibility(View.VISIBLE);
				textRight.setText("成员管理");
				relativeRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop = new PopTeamMember(mContext);
						pop.showPopupWindow(relativeRight);
					}
				});

			}
		}
		data = new ArrayList<TeamMemberListDao>();
		adapter = new TeamMemberAdapter(mContext, data, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);

		listView = (PullToRefreshListView) findViewById(R.id.team_member_listV);
		// BOTH allows pull-down refresh and pull-up load-more; queryData narrows this once a short
		// page arrives.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						MyInfoActivity.class);
				// Position 0 is the pull-to-refresh header, so row position 1 maps to data item 0.
				intent.putExtra("intent_key", data
						.get(position - 1).userid + "");
				intent.putExtra("phone_number", data
						.get(position - 1).username);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Back to the first page; on success queryData clears the old rows because page is
				// 0.
				page = 0;
				queryData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advance by one page of 10 rows; queryData undoes this if the request fails.
				page += 10;
				queryData();
			}
		});
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Labels are set on every pull because the same proxy is used for both directions
				// and the text must match the current one.
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView
						.getLoadingLayoutProxy();
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("上拉加载");
					mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
				}
			}
		});
		// Turns off the inner ListView's own overscroll effect.
		listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		queryData();
	}

	/**
	 * Requests one page of members for teamInfo.id with offset and limit as parameters, and
	 * expects a list of TeamMemberListDao.
	 */
	private void queryData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", page + "");
		param.put("limit", limit + "");

		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(
				HttpConstant.QUIT_TEAM_MEMBERS, teamInfo.id),
				param, true, TeamMemberListDao.class,
				new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						// Called first on success and on failure alike, so the loading indicator
						// always stops.
						listView.onRefreshComplete();
						if (isSuccess) {
							if (page == 0) {
								data.clear();
							}
							List<TeamMemberListDao> info = (List<TeamMemberListDao>) message;
							data.addAll(info);
							adapter.reSet(data);
							// A short page means nothing more to load: with limit 10, 7 rows turn
							// pull-up off, 10 rows keep it on.
							if (info.size() < limit) {
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else if (page > 0) {
							// Undo the offset step so the next pull-up asks for the same page
							// again; page 0 is never lowered.
							page -= 10;
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listView.onRefreshComplete();
						if (page > 0) {
							page -= 10;
						}
					}
				});
	}

	/**
	 * Switches the adapter into checkbox mode for picking a member.
	 */
	public void showAction() {
		adapter.setCheckBoxShow(true);
	}

	/**
	 * index is a position in data; the leader and admin cases only hide the checkboxes and redraw,
	 * sending no request.
	 */
	public void setMemberStatus(final int index) {
		switch (actionStatus) {
		case SET_LEADER:
			adapter.showCheckBox = false;
			adapter.reSet(data);
			break;
		case SET_ADMIN:
			adapter.showCheckBox = false;
			adapter.reSet(data);
			break;
		case KICK_MEMBER:
			// The leader's id is a string, so userid is turned into a string before the
			// comparison.
			if (teamInfo.teamleaderqqid
					.equals(data.get(index).userid + "")) {
				ToastUtil.makeToast(mContext, "不能踢出队长");
				adapter.showCheckBox = false;
				adapter.reSet(data);
			} else {
				// Falls back to the numeric userid when the nickname is empty.
				String name = TextUtils.isEmpty(data.get(index).usernickname
						) ? (data.get(index).userid + "") : data
						.get(index).usernickname;
				MyDialog dialog = new MyDialog();
				dialog.setDialog(mContext, "提示", "是否踢出球员" + name,
						new MyDialog.MyDialogCallBack() {
							@Override
							public void doRight() {
								// Uses the index captured when the dialog was built.
								fireMember(data.get(index).userid + "", index);
							}

							@Override
							public void doLeft() {
								adapter.setCheckBoxShow(false);
							}
						});
			}
			break;
		}
	}

	/**
	 * Sends a DELETE with no body to the fire URL built from the team id and member id.
	 */
	private void fireMember(String memberId, final int index) {
		HttpControl http = new HttpControl(mContext);

		http.httpJson(true, OkHttpRequest.Method.METHOD_DELETE, String.format(
				HttpConstant.MEMBER_FIRE,
				teamInfo.id, memberId), null, false, null,
				new HttpControl.IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						if (isSuccess) {
							// The row is removed locally only after the server reports success.
							data.remove(index);
							adapter.setCheckBoxShow(false);
						}
					}

					@Override
					public void isFailure(String requestBody) {
					}
				});
	}
}
