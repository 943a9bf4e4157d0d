/*
 * Shows a paged, pull-to-refresh list of a team's members with attendance statistics. The rows are
 * TeamMemberListDao objects fetched from QUIT_TEAM_MEMBERS, with the team id formatted into the
 * path. The class has no onResume guard of its own, so it depends on the base class to call the
 * init methods. initValue must run before initWidget, because it creates the adapter attached
 * there and sets the teamInfo that every query reads.
 */
package com.taltetia.myteam.teaminfo.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.adapter.TeamAttendanceCountAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * Package : com.taltetia.myteam.teaminfo.fragment<br>
 * ClassName：TeamAttendanceCountFragment<br>
 */
public class TeamAttendanceCountFragment extends FbBaseFragment {

	private int limit = 10;
	/**
	 * Item offset that moves by 10 per pull-up to match limit; 0 means reload from the start.
	 */
	private int page = 0;

	private PullToRefreshListView listV;

	private MyTeamResponseDao teamInfo;

	private TeamAttendanceCountAdapter adapter;
	private List<TeamMemberListDao> list;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_attendance_count;
	}

	@Override
	protected void initValue() {
		super.initValue();

		list = new ArrayList<TeamMemberListDao>();
		adapter = new TeamAttendanceCountAdapter(getActivity(), list, null);
		// teamInfo.id is formatted into the request URL, so the bundle_key argument must be
		// present before the first query.
		teamInfo = (MyTeamResponseDao) getArguments()
				.getSerializable("bundle_key");
	}

	@Override
	protected void initWidget() {
		super.initWidget();

		listV = (PullToRefreshListView) findViewById(R.id.attendance_count_listV);
		listV.setAdapter(adapter);
		// Pull-up stays off until a full page of members has come back.
		listV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void initListener() {
		super.initListener();

		listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the success callback clear the list instead of appending.
				page = 0;
				queryMemberList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the offset before the request; a failed reply steps it back by the same
				// 10.
				page += 10;
				queryMemberList();
			}
		});

		listV.getLoadingLayoutProxy().setPullLabel("");
		listV.getLoadingLayoutProxy().setLoadingDrawable(null);
		listV.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Picks the labels from the direction currently pulled, since the mode becomes
				// BOTH once more pages exist.
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listV
						.getLoadingLayoutProxy();
				if (PullToRefreshBase.Mode.PULL_FROM_START == listV.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listV.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("上拉加载");
					mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
				}
			}
		});

		listV.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData() {
		super.initData();

		queryMemberList();
	}

	// 查询团成员列表
	private void queryMemberList() {
		Map<String, String> param = new HashMap<String, String>();
		// Paging goes in the query parameters, while the team id is substituted into the path by
		// String.format.
		param.put("limit", limit + "");
		param.put("offset", page + "");

		HttpControl http = new HttpControl(context);
		http.httpGet(
				true,
				OkHttpRequest.Method.METHOD_GET,
				String.format(HttpConstant.QUIT_TEAM_MEMBERS, teamInfo.id),
				param, true, TeamMemberListDao.class, new HttpControl.IRequestCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						listV.onRefreshComplete();

						if (isSuccess) {
							// A first-page reply replaces the rows; later pages are appended after
							// the existing ones.
							if (page == 0) {
								list.clear();
							}
							List<TeamMemberListDao> info = (List<TeamMemberListDao>) message;
							list.addAll(info);
							// Fewer rows than limit ends paging. For example, 4 members leave only
							// pull-down, while 10 members enable pull-up for offset 10.
							if (info.size() < limit) {
								listV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listV.setMode(PullToRefreshBase.Mode.BOTH);
							}
							adapter.reSet(list);
						} else {
							// Rolls back the pull-up advance; a failed first load stays at offset
							// 0.
							if (page > 0) {
								page -= 10;
							}
							ToastUtil.makeToast(context, "加载失败");
						}
					}
					
					@Override
					public void isFailure(String requestBody) {
						listV.onRefreshComplete();
						// A transport failure restores the offset as well, but shows no toast.
						if (page > 0) {
							page -= 10;
						}
					}
				});

	}

	@Override
	public void refreshUI(int id, MSG msg) {
	}

	@Override
	public String getIdentification() {
		return null;
	}

}
