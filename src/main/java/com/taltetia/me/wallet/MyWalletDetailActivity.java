/*
 * Paged list of wallet transactions with pull-to-refresh at both ends. page is a record offset,
 * not a page number: pull-down resets it to 0, pull-up adds limit (10), and getData then requests
 * that offset/limit slice. A response for offset 0 replaces the list and later responses are
 * appended. A short slice turns pull-up off, and a failure steps the offset back so the next
 * pull-up asks for the same slice again.
 */
package com.taltetia.me.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.me.wallet.adapter.MyWalletDetailAdapter;
import com.taltetia.me.wallet.dao.MyWalletDetailDao;
import com.taltetia.util.HttpControl;
import com.taltetia.util.okhttp.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.taltetia.constant.HttpConstant;

/**
 * 我的钱包明细列表
 *
 */
public class MyWalletDetailActivity extends FbBaseActivity {
	/** 显示内容 */
	private PullToRefreshListView listView;
	private MyWalletDetailAdapter adapter;
	/**
	 * The same list is shared with the adapter and handed back through reSet after each change.
	 */
	private List<MyWalletDetailDao> list;
	
	/** 查询偏移 */
	private int page;
	/** 每次拉取的数量 */
	private int limit = 10;

	@Override
	protected int getContentLayoutId() {
		return R.layout.adapter_list_view;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("圈圈钱包明细");
		list = new ArrayList<MyWalletDetailDao>();
		adapter = new MyWalletDetailAdapter(mContext, list, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		listView = (PullToRefreshListView) findViewById(R.id.adapter_listview);
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		/** 令PullToRefresh始终有上下箭头 */
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter starts empty; rows appear once the first getData response is added to list.
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		// Starting from offset 0, the first pull-up requests offset 10 and the second requests 20;
		// any pull-down returns to 0.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				/** 刷新重置当前偏移量 */
				page = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				/** 下次的查询起始位置加上limit */
				page = page + limit;
				/** 查询明细列表 */
				getData();
			}

		});
		// The start label is blanked here, and onPullEvent then sets the labels for each pull
		// direction.
		listView.getLoadingLayoutProxy().setPullLabel(
				"");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView
						.getLoadingLayoutProxy();
				// The labels are picked by the current direction, so the header reads as refresh
				// and the footer reads as load more.
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy
							.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy
							.setReleaseLabel("上拉加载");
					mLoadingLayoutProxy.setRefreshingLabel("正在加载...");
				}
			}
		});

		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		
		getData();
	}
	
	private void getData() {

		Map<String, String> param = new HashMap<String, String>();
		// Both values are sent as strings; after two pull-ups this sends offset "20" and limit
		// "10".
		param.put("offset", page + "");
		param.put("limit", limit + "");
		HttpControl control = new HttpControl(mContext);
		control.httpGet(true, OkHttpRequest.Method.METHOD_GET, HttpConstant.WALLET_DETAIL, param, true, MyWalletDetailDao.class,
				new HttpControl.IRequestCallBack() {
					@Override
					public void isSuccess(boolean isSuccess, Object response) {
						// The spinner is stopped first, so it ends whether or not the request
						// succeeded.
						listView.onRefreshComplete();

						if (isSuccess) {
							// Offset 0 means a refresh, so old rows are dropped before the new
							// ones are added; at any other offset the rows are appended.
							if (page == 0) {
								list.clear();
							}
							@SuppressWarnings("unchecked")
							List<MyWalletDetailDao> data = (ArrayList<MyWalletDetailDao>) response;
							list.addAll(data);
							// A full slice (10 or more rows) keeps pull-up on; with 7 rows the end
							// has been reached, so only pull-down remains.
							if (data != null && data.size() >= limit) {
								listView.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							adapter.reSet(list);
						} else if (page > 0) {
							page = page - limit;
						}
					}

					@Override
					public void isFailure(String requestBody) {
						// A transport failure rolls the offset back in the same way as an
						// unsuccessful response.
						listView.onRefreshComplete();
						if (page > 0) {
							page = page - limit;
						}
					}
				});
	}
}
