/*
 * Shows a pull-to-refresh list of past activities, loaded from the server one page at a time, and
 * tapping a row opens the detail screen for that item. The team id taken from the launching intent
 * chooses the query: a positive id asks for that team's activities, and any other value asks for
 * all of them. Both queries share the page offset, the list and the adapter. A pull-down resets
 * the offset to 0 and replaces the list, a pull-up moves it forward by limit and appends, and a
 * failed request moves it back. After each successful response the list mode is reset, so pull-up
 * is offered only while the last page came back full.
 */
package com.taltetia.myteam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.home.adapter.MyTeamActivityAdapter;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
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
 * 类名: HistoryActivity#历史活动 <br>
 */
public class HistoryActivity extends FbBaseActivity {
	/** listView */
	private PullToRefreshListView listView;
	/** adapter */
	private MyTeamActivityAdapter adapter;
	/** 数据列表 */
	private List<ActivityResponseDao> list;

	/** teamID */
	private int teamId;

	/** page */
	private int page;
	/** limit */
	private int limit = 10;

	@Override
	protected int getContentLayoutId() {
		return R.layout.adapter_list_view;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);

		setTitle("历史活动");

		// -1 is the fallback when the extra is missing, and queryType treats it as "no team", so
		// it queries all history.
		teamId = getIntent().getIntExtra("intent_key", -1);

		list = new ArrayList<ActivityResponseDao>();
		// The adapter is given the same list instance that the callbacks clear and append to, and
		// reSet is then called on it.
		adapter = new MyTeamActivityAdapter(mContext, list, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);

		listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
		// Only pull-down is allowed at first. The response handlers switch to BOTH once a full
		// page arrives.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen gets the row's data object itself through the extra, so
				// ActivityResponseDao must be Serializable or Parcelable for putExtra to accept
				// it.
				ActivityResponseDao data = (ActivityResponseDao) parent.getItemAtPosition(position);

				Intent intent = new Intent(mContext, ActivityDetailActivity.class);
				intent.putExtra("intent_key", data);
				startActivity(intent);

			}

		});

		// 下拉刷新,上拉加载
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is an item offset, not a page number. Resetting it to 0 makes the success
				// handler clear the list before adding the first page.
				page = 0;
				queryType();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With limit 10 the offsets requested run 0, 10, 20 and so on.
				page += limit;
				queryType();
			}
		});

		// 设置刷新提示文字
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				// The labels are set again on every pull event because the same proxy serves both
				// directions.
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

		// 去除ListView上下阴影
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);

		// The first load runs with page still at its default of 0, so it takes the replace path.
		queryType();
	}

	/**
	 * 功能描述: queryType#有球队时查询球队历史活动,否则查询全部
	 */
	private void queryType() {
		if (teamId > 0) {
			queryTeamHistoryActivity();
		} else {
			queryData();
		}

	}

	/**
	 * 功能描述: queryData#查询全部的话
	 */
	private void queryData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", String.valueOf(page));
		param.put("limit", String.valueOf(limit));

		HttpControl http = new HttpControl(mContext);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.QUERY_HISTORY_ACTIVITY, param, true, ActivityResponseDao.class,
				new IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						// The refresh spinner is stopped before the outcome is checked, so it
						// stops on success and on error alike.
						listView.onRefreshComplete();
						if (isSuccess) {
							if (page == 0) {
								list.clear();
							}
							@SuppressWarnings("unchecked")
							List<ActivityResponseDao> data = (List<ActivityResponseDao>) message;

							list.addAll(data);

							// Example: a response of 7 items with limit 10 is the last page, so
							// pull-up is switched off. A response of 10 items keeps BOTH, since
							// more may follow.
							if (data.size() < limit) {
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								listView.setMode(Mode.BOTH);
							}

							adapter.reSet(list);
						} else {
							ToastUtil.makeToast(mContext, "加载失败");
							// This undoes the earlier advance. If offset 20 fails it drops back to
							// 10, so the next pull-up asks for 20 again. Offset 0 is never
							// lowered.
							if (page > 0) {
								page -= limit;
							}
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listView.onRefreshComplete();
						if (page > 0) {
							page -= limit;
						}
					}
				});
	}

	/**
	 * 功能描述: queryTeamHistoryActivity#
	 */
	private void queryTeamHistoryActivity() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", String.valueOf(page));
		param.put("limit", String.valueOf(limit));
		// The team query differs only by this teamId parameter and its endpoint. Its paging and
		// result handling match queryData.
		param.put("teamId", String.valueOf(teamId));

		HttpControl control = new HttpControl(mContext);
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.HOME_ACTIVITY, param, true, ActivityResponseDao.class,
				new IRequestCallBack() {

					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						listView.onRefreshComplete();
						if (isSuccess) {
							if (page == 0) {
								list.clear();
							}
							@SuppressWarnings("unchecked")
							List<ActivityResponseDao> data = (ArrayList<ActivityResponseDao>) message;

							list.addAll(data);

							if (data.size() < limit) {
								listView.setMode(Mode.PULL_FROM_START);
							} else {
								listView.setMode(Mode.BOTH);
							}

							adapter.reSet(list);
						} else {
							ToastUtil.makeToast(mContext, "加载失败");
							if (page > 0) {
								page -= limit;
							}
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listView.onRefreshComplete();
						if (page > 0) {
							page -= limit;
						}
					}
				});
	}

}
