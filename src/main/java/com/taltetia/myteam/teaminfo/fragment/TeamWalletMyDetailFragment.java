/*
 * Shows a paged, pull-to-refresh list of the signed-in user's ledger entries in one team wallet.
 * Setup runs once from onResume, behind isFirst. initValue reads the team id from the FRAGMENT_KEY
 * int argument. Each query sends offset, limit and DataManage.userId, with the team id formatted
 * into QUERY_TEAM_PERSON_ACCOUNT. The callback replaces or appends entries and enables pull-up
 * only after a full page.
 */
package com.taltetia.myteam.teaminfo.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hx.library.task.MSG;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.base.FbBaseFragment;
import com.taltetia.myteam.teaminfo.adapter.TeamPersonWalletMyAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamWalletDao;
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
* ClassName：TeamWalletMyDetailFragment<br>
* Description：团队钱包中个人流水的详情页面<br>
*/
public class TeamWalletMyDetailFragment extends FbBaseFragment{
	
	private int limit = 10; //切换条数
	/**
	 * Moves in steps of 10 to match limit, so the third load starts at 20.
	 */
	private int page; //开始位置
	/**
	 * Cleared after initData so that returning to the fragment does not rebuild the adapter or
	 * reload the data.
	 */
	private boolean isFirst = true;
	
	private int teamId; //团id
	
	private PullToRefreshListView listView;
	
	private TeamPersonWalletMyAdapter adapter;
	private List<TeamWalletDao> listData;

	
	@Override
	protected int getContentLayoutId() {
		return R.layout.adapter_list_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(isFirst){
			initValue();
			initWidget();
			initListener();
			initData();
			isFirst = false;
		}
		
	}
	
	@Override
	protected void initValue(){
		super.initValue();
		
		// Bundle.getInt gives 0 when FRAGMENT_KEY is absent, so the query would then be built for
		// team 0.
		teamId = getArguments().getInt("FRAGMENT_KEY");
		
		listData = new ArrayList<TeamWalletDao>();
		
		// The adapter shares listData with the query callback, and reSet refreshes it after each
		// change.
		adapter = new TeamPersonWalletMyAdapter(context, listData, null);
	}
	
	@Override
	protected void initWidget() {
		super.initWidget();
		
		listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
		// Pull-up is enabled only once a reply fills a whole page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offset 0 tells the callback to clear the old entries first.
				page = 0;
				queryData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances the offset before the request; the failure paths undo it so the same
				// entries are requested again.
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
				// The labels depend on the direction being pulled, because the mode switches to
				// BOTH after a full page.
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

		listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		queryData();
	}
	
	//查询当前用户在团内的流水记录
	private void queryData(){
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", page + "");
		param.put("limit", limit + "");
		// Filters the entries to the current user, while the team is part of the path.
		param.put("userId", DataManage.userId + "");
		
		HttpControl http = new HttpControl(context);
		http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.QUERY_TEAM_PERSON_ACCOUNT, teamId), param, true, TeamWalletDao.class, new HttpControl.IRequestCallBack() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				listView.onRefreshComplete();
				
				if(isSuccess){
					
					// A first-page reply replaces the list; later replies append to it.
					if(page == 0){
						listData.clear();
					}
					
					List<TeamWalletDao> info = (List<TeamWalletDao>) message;
					listData.addAll(info);
					
					// A short reply ends paging. For example, 3 entries switch back to pull-down
					// only, while 10 entries turn pull-up on.
					if(info.size() < limit){
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					
					adapter.reSet(listData);
				}else{
					// Undoes the pull-up advance; a failed first load stays at offset 0.
					if(page > 0){
						page -= 10;
					}
					ToastUtil.makeToast(context, "加载失败");
				}
			}
			
			@Override
			public void isFailure(String requestBody) {
				listView.onRefreshComplete();
				// A transport failure restores the offset too, without a toast.
				if(page > 0){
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
