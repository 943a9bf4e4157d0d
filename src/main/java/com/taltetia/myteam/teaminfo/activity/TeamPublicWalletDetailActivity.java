/*
 * Lists a team's public-fund ledger in a pull-to-refresh list, fetched from the server one page at
 * a time. teamId comes from "intent_key", and a negative value finishes the activity; initData
 * performs the first fetch. Pulling down resets the offset to 0, and pulling up advances it by
 * limit. queryData replaces the list at offset 0 and appends otherwise, and enables pull-up only
 * after a full page. On failure it steps the offset back, so the next pull-up asks for the same
 * page again.
 */
package com.taltetia.myteam.teaminfo.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.myteam.teaminfo.adapter.TeamPublicWalletAdapter;
import com.taltetia.myteam.teaminfo.dao.TeamWalletDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.ToastUtil;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

public class TeamPublicWalletDetailActivity extends FbBaseActivity{

    private PullToRefreshListView listView;
    private int teamId;
    private List<TeamWalletDao> listData;
    private TeamPublicWalletAdapter adapter;
    /**
     * An item offset rather than a page number: it steps 0, 10, 20 in units of limit.
     */
    private int page;
    private int limit = 10; // 每页加载的数目
    
    @Override
    protected int getContentLayoutId() {
        return R.layout.adapter_list_view;
    }

    @Override
    protected void initValue(Bundle onSavedInstance) {
        super.initValue(onSavedInstance);
        
        setTitle("球队公共资金收支明细");
        
        teamId = getIntent().getIntExtra("intent_key", -1);
        if(teamId < 0) {
            finish();
        }
        listData = new ArrayList<TeamWalletDao>();
        adapter = new TeamPublicWalletAdapter(mContext, listData, null);
    }

    @Override
    protected void initWidget(Bundle onSavedInstance) {
        super.initWidget(onSavedInstance);
        
        listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
        // Only pull-down is allowed until a full page has arrived.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener(Bundle onSavedInstance) {
        super.initListener(onSavedInstance);
        
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                page = 0;
                // Resetting the offset to 0 makes queryData replace the list instead of appending.
                queryData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                page += limit;
                // Advances the offset by one page, e.g. from 10 to 20.
                queryData();
            }
        });
        
        // 设置下拉刷新的文本
        listView.getLoadingLayoutProxy().setPullLabel("");
        // Removes the loading icon for both ends.
        listView.getLoadingLayoutProxy().setLoadingDrawable(null);
        
        // 按当前方向设置刷新文本
        listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(
                    PullToRefreshBase<ListView> refreshView,
                    PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Labels are reapplied on each pull event according to which end is being pulled,
                // since with BOTH mode the same proxy serves the top and the bottom.
                LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy();
                if(PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
                    mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
                } else if(PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
                    mLoadingLayoutProxy.setPullLabel("");
                    mLoadingLayoutProxy.setReleaseLabel("上拉加载");
                    mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
                }
            }
        });
        
        // Turns off the inner ListView's overscroll effect.
        listView.getRefreshableView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    }
    
    @Override
    protected void initData(Bundle onSavedInstance) {
        super.initData(onSavedInstance);
        // First load runs with offset 0.
        queryData();
    }
    
    /** 
     * 获得数据
     */  
    private void queryData() {
        Map<String, String> param = new HashMap<String, String>();
        // With two pull-ups done, this sends offset 20 and limit 10.
        param.put("offset", page + "");
        param.put("limit", limit + "");
        
        HttpControl http = new HttpControl(mContext);
        http.httpGet(true, OkHttpRequest.Method.METHOD_GET, String.format(HttpConstant.QUERY_TEAM_PUBLIC_ACCOUNT, teamId), param, true, TeamWalletDao.class, new HttpControl.IRequestCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void isSuccess(boolean isSuccess, Object message) {
                if(isSuccess) {
                    // The refresh indicator is stopped on every outcome, including both failure
                    // paths.
                    listView.onRefreshComplete();
                    // Offset 0 means a pull-down or the first load, so old rows are discarded.
                    if(page == 0) {
                        listData.clear();
                    }
                    List<TeamWalletDao> info = (List<TeamWalletDao>) message;
                    listData.addAll(info);
                    // A short page, e.g. 7 of 10, marks the end and turns pull-up off. A full page
                    // enables both directions, because more rows may exist.
                    if (info.size() < limit) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    adapter.reSet(listData);
                } else {
                    listView.onRefreshComplete();
                    // Rolling back keeps the offset pointing at the last page that loaded; at 0
                    // there is nothing to undo.
                    if(page > 0) {
                        page -= limit;
                    }
                    ToastUtil.makeToast(mContext, "加载失败");
                }
            }
            @Override
            public void isFailure(String requestBody) {
                // Same rollback as the unsuccessful branch, but no toast is shown.
                listView.onRefreshComplete();
                if(page > 0) {
                    page -= limit;
                }
            }
        });
    }
}
