/*
 * Shows a paged, pull-to-refresh list of the team's activities that the signed-in user published
 * and whose status is NORMAL_END. Setup runs once from onResume, behind isFirst. Every load goes
 * through checkUserId, which fetches the user info first when DataManage.userId is negative, and
 * then runs queryData. The query callback replaces or appends rows and switches the pull modes.
 * Tapping a row opens AttendanceDetailActivity, and a RESULT_CODE reply reloads the list from the
 * first page.
 */
package com.taltetia.myteam.teaminfo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.constant.FbIntentKey;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.teaminfo.activity.AttendanceDetailActivity;
import com.taltetia.myteam.teaminfo.adapter.TeamAttendanceAdminAdapter;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.Dictionary;
import com.taltetia.constant.HttpConstant;

/**
 * Package : com.taltetia.myteam.teaminfo.fragment<br>
 * ClassName：TeamAttendanceAdminFragment<br>
 */
public class TeamAttendanceAdminFragment extends FbBaseFragment {

	/**
	 * Item offset sent to the server, not a page index. It moves in steps of 10 to match limit, so
	 * the third page is offset 20.
	 */
	private int page;
	private int limit = 10;
	/**
	 * Cleared after initData so that later resumes neither rebuild the adapter nor refetch the
	 * data.
	 */
	private boolean isFirst = true;

	private PullToRefreshListView listV;

	private MyTeamResponseDao teamInfo;

	private TeamAttendanceAdminAdapter adapter;
	private List<ActivityResponseDao> list;

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_attendance_admin;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			initValue();
			initWidget();
			initListener();
			initData();
			isFirst = false;
		}

	}

	@Override
	protected void initValue() {
		super.initValue();

		// The team arrives in the arguments under bundle_key. queryData reads teamInfo.id, so the
		// caller must supply it before the first load.
		teamInfo = (MyTeamResponseDao) getArguments()
				.getSerializable("bundle_key");

		list = new ArrayList<ActivityResponseDao>();
		// The adapter wraps the same list object that queryData fills, and reSet is called after
		// each change.
		adapter = new TeamAttendanceAdminAdapter(getActivity(), list, null);
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		listV = (PullToRefreshListView) findViewById(R.id.attendance_admin_listV);
		// Only pull-down is enabled at first. queryData turns pull-up on after a full page
		// arrives.
		listV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listV.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		super.initListener();

		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ActivityResponseDao info = (ActivityResponseDao) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						AttendanceDetailActivity.class);
				intent.putExtra("intent_key", info);
				// Started for a result so that onActivityResult can reload the list when the
				// detail screen reports a change.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		listV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at offset 0, which makes the success callback clear the old
				// rows before adding.
				page = 0;
				checkUserId();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is advanced before the request. Both failure paths step it back, so a
				// retry asks for the same rows.
				page += 10;
				checkUserId();
			}

		});

		listV.getLoadingLayoutProxy().setPullLabel("");
		listV.getLoadingLayoutProxy().setLoadingDrawable(null);
		listV.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// The labels follow the direction being pulled, read from getCurrentMode. This way
				// one proxy shows refresh text at the top and load-more text at the bottom when
				// the mode is BOTH.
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

		checkUserId();
	}

	// 检查用户id.避免异常
	private void checkUserId() {
		// A negative id means the user info is not loaded yet. The query waits for getPersonInfo's
		// callback so that publisher is not sent as a negative value.
		if (DataManage.userId < 0) {
			DataManage.getPersonInfo(context, new DataManage.IUserInfo() {
				@Override
				public void callBack(PersonInfoDao userInfo) {
					queryData();
				}
			});
		} else {
			queryData();
		}
	}

	// 查询活动记录
	private void queryData() {
		
		Map<String, String> param = new HashMap<String, String>();
		// The offset is the page field itself, with limit fixed at 10.
		param.put("offset", page + "");
		param.put("limit", limit + "");
		//查询 当前登陆人发布 
		param.put("publisher", DataManage.userId + "");
		param.put("teamId", teamInfo.id + "");
		//普通状态查询，并且是活动已告一段落的状态
		param.put("stat", FbIntentKey.ActivityStatus.NORMAL_END.name());

		HttpControl http = new HttpControl(context);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.HOME_ACTIVITY, param, true,
				ActivityResponseDao.class, new HttpControl.IRequestCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void isSuccess(boolean isSuccess, Object message) {
						// Stops the spinner before branching, so it ends whether the result is
						// good or bad.
						listV.onRefreshComplete();
						
						if (isSuccess) {
							// Offset 0 is a fresh load, so the old rows are dropped; at any other
							// offset the new rows are appended.
							if (page == 0) {
								list.clear();
							}
							
							List<ActivityResponseDao> data = (List<ActivityResponseDao>) message;
							list.addAll(data);
							// A short page means there is nothing more to fetch. With limit 10, a
							// reply of 7 rows turns pull-up off, while exactly 10 rows keep it on
							// even if the next page comes back empty.
							if (data.size() < limit) {
								listV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								listV.setMode(PullToRefreshBase.Mode.BOTH);
							}
							adapter.reSet(list);
						} else {
							// Undoes the pull-up advance. The check keeps a failed first load from
							// going below offset 0.
							if (page > 0) {
								page -= 10;
							}
							ToastUtil.makeToast(context, "加载失败");
						}
					}

					@Override
					public void isFailure(String requestBody) {
						listV.onRefreshComplete();
						// A transport failure rolls back the offset the same way but shows no
						// toast.
						if (page > 0) {
							page -= 10;
						}
					}
				});
	}

	/* 从活动中返回，刷新数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Dictionary.RESULT_CODE) {
			// Reloads from offset 0 only when the detail screen returns RESULT_CODE; other results
			// leave the list untouched.
			page = 0;
			checkUserId();
			System.out.println("fragment---refresh data");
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
