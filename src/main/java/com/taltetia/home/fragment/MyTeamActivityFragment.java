/*
 * Promotions tab that lists activities for the user's city in a pull-to-refresh list, paging by
 * offset in steps of 10. When nothing is found, it shows an empty panel with a button to the
 * promotion screen. initValue creates the list and adapter, initWidget binds the adapter,
 * initListener wires pulls and taps, and initData resolves the city code before calling
 * getInternalActivity. The request callback either replaces or appends to the shared list
 * depending on the offset, and adjusts the pull mode. Unsuccessful requests roll the offset back.
 * onResume reruns the whole sequence only while the static refreshActivity flag is set.
 */
package com.taltetia.home.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.home.adapter.MyTeamActivityAdapter;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * @ClassName:MyTeamActivityFragment
 * @Description:推广活动Fragment
 */
public class MyTeamActivityFragment extends FbBaseFragment {

	private RelativeLayout notData;
	private Button btn;
	/**
	 * Backing list owned by the fragment and handed to the adapter. It is cleared on a first-page
	 * response and appended to otherwise.
	 */
	private List<ActivityResponseDao> myTeamActivityList;// data list
	private PullToRefreshListView listView;
	private MyTeamActivityAdapter myTeamActivityAdapter;
	String cityCode;
	/**
	 * Offset sent to the server, not a page number: 0, 10, 20 and so on. Pull-up advances it and
	 * failure reverts it.
	 */
	private int page = 0;
	private FrameLayout listVFrameL;
	/**
	 * Page size. A response with at least this many items keeps pull-up enabled.
	 */
	private int limit = 10;
	public static boolean refreshActivity;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_team_activity;
	}

	@Override
	public void onResume() {
		super.onResume();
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
		// isFirst comes from the base class. The offset, list and adapter are recreated so that a
		// rerun starts at offset 0 with an empty list.
		isFirst = false;
		page = 0;
		myTeamActivityList = new ArrayList<>();
		myTeamActivityAdapter = new MyTeamActivityAdapter(getActivity(), myTeamActivityList, null);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		notData = (RelativeLayout) findViewById(R.id.team_promotional_activity_relativeL);
		listVFrameL = (FrameLayout) findViewById(R.id.team_activity_listV_frameL);
		listView = (PullToRefreshListView) findViewById(R.id.team_activity_listV);
		// The adapter must already exist from initValue, so initValue has to run before
		// initWidget.
		listView.setAdapter(myTeamActivityAdapter);
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		// BOTH allows pulling in either direction until a response narrows it.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		btn = (Button) findViewById(R.id.team_promotional_activity_button);
	}

	@Override
	protected void initListener() {
		super.initListener();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the success callback clear the list before adding the fresh
				// items.
				page = 0;
				getInternalActivity();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the offset by one page with the literal 10, matching limit; for
				// example, 10 becomes 20. The callbacks subtract 10 again if the request does not
				// succeed.
				page = page + 10;
				getInternalActivity();
			}
		});
		listView.getLoadingLayoutProxy().setPullLabel("");// 刚下拉时，显示的提示
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// 按拉动方向更新提示语
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy();
				// Labels follow the current pull direction. The pull label stays empty in both
				// cases; only the release and refreshing texts change.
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
		listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole item is passed as the extra, so ActivityResponseDao must be
				// Serializable or Parcelable for putExtra to accept it.
				ActivityResponseDao data = (ActivityResponseDao) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
				intent.putExtra("intent_key", data);
				startActivity(intent);
			}
		});

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PromotionalActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void initData() {
		super.initData();
		cityCode = FbSharedP.getString(context, "city_code");
		// The city comes from the stored city_code first, then the cached profile in
		// DataManage.dao, and otherwise from a profile fetch whose callback sets it. Every branch
		// ends in getInternalActivity, but the fetch branch calls it only after the callback runs.
		if (TextUtils.isEmpty(cityCode)&&(DataManage.dao == null)) {
			DataManage.getPersonInfo(context, new DataManage.IUserInfo() {
				@Override
				public void callBack(PersonInfoDao userInfo) {
					cityCode = userInfo.city;
					getInternalActivity();
				}
			});
		} else if(TextUtils.isEmpty(cityCode) && (DataManage.dao != null)){
			cityCode = DataManage.dao.city;
			getInternalActivity();
		}else{
			getInternalActivity();
		}
	}

	private void getInternalActivity() {
		// The query holds offset and limit for paging, actType fixed to "1", and actCity from
		// initData.
		Map<String, String> param = new HashMap<>();
		param.put("offset", String.valueOf(page));
		param.put("limit", String.valueOf(limit));
		param.put("actType", "1");
		param.put("actCity", cityCode);
		HttpControl control = new HttpControl(getActivity());
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.HOME_ACTIVITY, param, true, ActivityResponseDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						// Stops the refresh indicator first, whether or not the response
						// succeeded.
						listView.onRefreshComplete();
						if (isSuccess) {
							// Offset 0 means a fresh load, so old items are dropped; later pages
							// are appended.
							if (page == 0) {
								myTeamActivityList.clear();
							}
							final List<ActivityResponseDao> data = (ArrayList<ActivityResponseDao>) message;
							myTeamActivityList.addAll(data);
							// The empty panel shows only when the combined list is empty, for
							// example when the first load returns nothing.
							if (myTeamActivityList == null || myTeamActivityList.size() == 0) {
								notData.setVisibility(View.VISIBLE);
								listVFrameL.setVisibility(View.GONE);
							} else {
								notData.setVisibility(View.GONE);
								listVFrameL.setVisibility(View.VISIBLE);
								// A full page of 10 or more items suggests more data, so pull-up
								// stays on. A short page, for example 4 items, leaves pull-down
								// only.
								if (null != data && data.size() >= limit) {
									listView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								myTeamActivityAdapter.reSet(myTeamActivityList);
							}
						} else if (page > 0) {
							page = page - 10;
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listView.onRefreshComplete();
						if (page > 0) {
							page = page - 10;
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
