/*
 * Shows a team's per-person wallet entries in a pull-to-refresh list, loaded page by page from the
 * server with offset and limit. initValue reads the team id and builds the adapter over listData.
 * initWidget and initListener set up the list and its pull gestures, and initData makes the first
 * request. Pull-down resets the offset and pull-up advances it. queryData's callback then replaces
 * or appends rows, turns pull-up on or off based on the page size, and rolls the offset back when
 * a request fails.
 */
package com.taltetia.myteam.teaminfo.fragment;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.myteam.teaminfo.adapter.TeamPersonWalletAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamWalletDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.HttpControl.IRequestCallBack;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * 人员收益明细
 */
public class TeamWalletPersonDetailFragment extends FbBaseFragment {

	private PullToRefreshListView listView;
	private TeamPersonWalletAdapter adapter;

	private List<TeamWalletDao> listData;
	/**
	 * page is the row offset sent as "offset", not a page number; it moves in steps of limit (0,
	 * 10, 20, ...).
	 */
	private int limit = 10, page;
	private boolean isFirst = true;

	private int teamId;

	@Override
	protected int getContentLayoutId() {
		return R.layout.adapter_list_view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void initValue() {
		super.initValue();
		// The team id comes from the "FRAGMENT_KEY" argument and is formatted into the request
		// URL, so the arguments must be set before initValue runs.
		teamId  = getArguments().getInt("FRAGMENT_KEY");	
		listData = new ArrayList<>();
		// The adapter is given the same listData list that queryData fills and later passes to
		// reSet.
		adapter = new TeamPersonWalletAdapter(context, listData, null);
	}

	@Override
	protected void initWidget() {
		super.initWidget();

		listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
		// Only pull-down is allowed at first; queryData switches to BOTH once a full page arrives.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initListener() {
		super.initListener();

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				queryData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: once offsets 0 and 10 are loaded, a pull-up requests offset 20; if that
				// request fails, the callbacks subtract limit to bring it back to 10.
				page = page + limit;
				queryData();
			}
		});

		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		// Rewrites the loading labels on each pull event, choosing the pull-down or pull-up
		// wording from the current mode.
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy();
				if (Mode.PULL_FROM_START == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				} else if (Mode.PULL_FROM_END == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("上拉加载");
					mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
				}
			}
		});

		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData() {
		super.initData();
		queryData();
	}

	@Override
	public void refreshUI(int tag, MSG message) {
		
	}


	private void queryData() {
		Map<String, String> param = new HashMap<>();
		param.put("offset", page + "");
		param.put("limit", limit + "");

		HttpControl http = new HttpControl(context);
		http.httpGet(
				true,
				OkHttpRequest.Method.METHOD_GET,
				String.format(HttpConstant.QUERY_TEAM_PERSON_ACCOUNT, teamId),
				param, true, TeamWalletDao.class, new IRequestCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void isSuccess(boolean isSuccess, Object message) {

						// The refresh indicator is stopped before anything else, in both the
						// success and the failure callbacks.
						listView.onRefreshComplete();
						if (isSuccess) {
							// Offset 0 means an initial load or a pull-down, so the old rows are
							// replaced instead of appended.
							if (page == 0) {
								listData.clear();
							}
							List<TeamWalletDao> info = (List<TeamWalletDao>) message;
							listData.addAll(info);

							// A short page is taken as the end of the data. With limit 10, 7 rows
							// disable pull-up and 10 rows enable it. If the last page is exactly
							// full, pull-up stays on, and the next empty result turns it off.
							if (info.size() < limit) {
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								listView.setMode(Mode.BOTH);
							}

							adapter.reSet(listData);
						} else {
							// Undoes the pull-up's advance so a retry asks for the same offset;
							// the guard keeps the offset from dropping below 0.
							if (page > 0) {
								page = page - limit;
							}
							ToastUtil.makeToast(context, "加载失败");
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listView.onRefreshComplete();
						if (page > 0) {
							page = page - limit;
						}
					}
				});
	}

	@Override
	public String getIdentification() {
		return null;
	}
}
