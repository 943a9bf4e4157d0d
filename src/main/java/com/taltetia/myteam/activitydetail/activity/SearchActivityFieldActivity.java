/*
 * Searches the map service for football-field POIs by keyword within a city and lists them with
 * pull-to-refresh paging. The city comes from shared preferences, or from ProvinceActivity via
 * onActivityResult, or, when it is empty, from a location lookup that also fills amapLoc. Every
 * search goes through doSearchQuery, which shows the progress dialog and resolves the city;
 * searchQuery then builds a new query from keyWord, cityName and pages. onPoiSearched ignores
 * results for any query but the latest, and either replaces or extends poiInfo depending on pages.
 * Typing also requests input tips that feed the autocomplete dropdown.
 */
package com.taltetia.myteam.activitydetail.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.find.adapter.SearchFootballFieldAdapter;
import com.taltetia.map.MapsActivity;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.util.ToastUtil;
import com.taltetia.constant.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <pre>
 * <ul>
 * 类说明: 搜索球场页面
 * </ul>
 * </pre>
 * 
 */
public class SearchActivityFieldActivity extends FbBaseActivity implements
		Inputtips.InputtipsListener ,PoiSearch.OnPoiSearchListener {

	private PullToRefreshListView listView;

	/**
	 * Backing list shared with the adapter: page 0 results replace its contents and later pages
	 * append to it. setRoute indexes into it by list position.
	 */
	private List<PoiItem> poiInfo;
	private SearchFootballFieldAdapter adapter;

	private ProgressDialog progDialog = null;// 搜索时进度条

	private AutoCompleteTextView searchEditT;
	private ImageView searchImg;
	private ImageView searchImg2;

	private PoiResult poiResult; // poi返回的结果
	/**
	 * Page size sent with each query; a page shorter than this is taken as the last one and
	 * disables pull-up.
	 */
	private int count = 10; // 每页数量
	/**
	 * Zero-based page number, reset to 0 for every new search and incremented only by pull-up.
	 */
	private int pages = 0; // 页数

	/**
	 * Kept so onPoiSearched can drop results belonging to an older query.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	
	private PoiSearch poiSearch;// POI搜索

	/**
	 * An empty value makes doSearchQuery locate the device before searching.
	 */
	private String cityName;// 当前城市
	private String keyWord;// 搜索关键字

	private RelativeLayout relativeRight;

	private TextView textRight;

	/**
	 * Set only when doSearchQuery had to locate the device; setRoute reads it as the route start.
	 */
	public AMapLocation amapLoc;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_seek_football_field;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);

		setTitle("球场");
		cityName = FbSharedP.getString(mContext, "city_name");

		relativeRight = this.getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);

		// Children 2 and 3 of the right title area are taken by position as its icon and label, so
		// the layout's child order must match.
		ImageView imgRight = (ImageView) relativeRight.getChildAt(2);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setScaleType(ImageView.ScaleType.CENTER);
		imgRight.setImageResource(R.mipmap.seek_team_map_marker);

		textRight = (TextView) relativeRight.getChildAt(3);
		// The label keeps at most four characters of the city name.
		textRight.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText(cityName);
		textRight.setVisibility(View.VISIBLE);

		poiInfo = new ArrayList<PoiItem>();
		adapter = new SearchFootballFieldAdapter(mContext, poiInfo, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		searchEditT = (AutoCompleteTextView) this.findViewById(R.id.seek_team_search);
		searchImg = (ImageView) this.findViewById(R.id.seek_team_search_imageV);
		searchImg2 = (ImageView) this.findViewById(R.id.seek_team_search_imageV2);
		listView = (PullToRefreshListView) this.findViewById(R.id.seek_team_listV);

		// Starts with both pull directions; onPoiSearched narrows this to pull-down only when a
		// page comes back short.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		
		relativeRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceActivity.class);
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		// The IME search key and the search icon both restart from page 0. Returning false leaves
		// the action to the editor's normal handling.
		searchEditT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pages = 0;
					doSearchQuery();
				}
				return false;
			}
		});

		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pages = 0;
				doSearchQuery();
			}
		});

		searchEditT.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				// Each non-empty change fires a new asynchronous tips request for the current
				// city; replies arrive in onGetInputtips.
				if (!TextUtils.isEmpty(newText)) {
					InputtipsQuery inputquery = new InputtipsQuery(newText, cityName);
					Inputtips inputTips = new Inputtips(SearchActivityFieldActivity.this,
							inputquery);
					inputTips.setInputtipsListener(SearchActivityFieldActivity.this);
					inputTips.requestInputtipsAsyn();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The two icons swap so the search button is shown only while the field has text.
				if (s.length() > 0) {
					searchImg.setVisibility(View.VISIBLE);
					searchImg2.setVisibility(View.GONE);
				} else {
					searchImg.setVisibility(View.GONE);
					searchImg2.setVisibility(View.VISIBLE);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pages = 0;
				doSearchQuery();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pages++;
				doSearchQuery();
			}
		});

		// Pull label and loading drawable are cleared once here. onPullEvent then sets release and
		// refreshing texts that match the current pull direction.
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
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

		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// The first search runs with an empty keyword, listing fields in the city without
		// filtering by name.
		doSearchQuery();
	}

	/**
	 * 关键字查询
	 */
	protected void doSearchQuery() {
		keyWord = searchEditT.getText().toString().trim();
		if (TextUtils.isEmpty(keyWord)) {
			keyWord = "";
		}

		showProgressDialog();
		// With no city known, the device is located first and the search runs from the location
		// callback using the city it reports; this is the only place amapLoc is set.
		if(TextUtils.isEmpty(cityName)){
			MapsLocationUtils location = new MapsLocationUtils();
			location.init(mContext, true, new MapsLocationUtils.IMapsLocation() {
				
				@Override
				public void callBack(AMapLocation amapLocation) {
					
					amapLoc = amapLocation;
					cityName = amapLocation.getCity();
					searchQuery();
				}
			});
		}else{
			searchQuery();
		}
	}

	private void searchQuery(){

		// Each call builds a fresh query with the fixed category code, so the equality check in
		// onPoiSearched only accepts results for this latest request.
		query = new PoiSearch.Query(keyWord, "080105", cityName);
		query.setPageSize(count);// 设置每页最多返回多少条poiitem
		query.setPageNum(pages);// 设置查询页码

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// One dialog is reused across searches. The user cannot cancel it, and it is dismissed in
		// onPoiSearched.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 输入提示结果的回调
	 */
	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Code 1000 counts as success: the tip names become a new ArrayAdapter for the search
		// field's dropdown. Any other code goes to ToastUtil.testToast.
		if (rCode == 1000) {// 正确返回
			List<String> listString = new ArrayList<String>();
			for (int i = 0; i < tipList.size(); i++) {
				listString.add(tipList.get(i).getName());
			}
			ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.text_view_list, listString);
			searchEditT.setAdapter(aAdapter);
			aAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.testToast(this, rCode + "");
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The refresh state and progress dialog are cleared first, so they end on every outcome,
		// including errors and stale results.
		listView.onRefreshComplete();
		dissmissProgressDialog();// 隐藏对话框

		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results whose query differs from the current one are dropped without any
				// message.
				if (result.getQuery().equals(query)) { // 是否是同一条
					poiResult = result;
					
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关的城市信息

					// E.g. with count 10, a page of 7 items switches the list to pull-down only,
					// while a full page of 10 keeps pull-up for the next page.
					if (poiItems.size() < count) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}

					// Page 0 means a new search, so old items are cleared; later pages append.
					if (pages == 0) {
						poiInfo.clear();
					}

					poiInfo.addAll(poiItems);
					adapter.reSet(poiInfo);
				}
			} else {
				ToastUtil.makeToast(this, "对不起，没有搜索到相关数据！");
			}
		} else {
			ToastUtil.makeToast(this, "errorCode======" + rCode);
		}

	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
	}

	/**
	 * Starts MapsActivity with amapLoc as the start point and the POI at position in poiInfo as
	 * the end point.
	 */
	public void setRoute(int position) {
		// 获取终点位置信息
		PoiItem poiItem = poiInfo.get(position);

		Intent intent = new Intent(mContext, MapsActivity.class);
		intent.putExtra("startLat", amapLoc.getLatitude());
		intent.putExtra("startLon", amapLoc.getLongitude());
		intent.putExtra("endLat", poiItem.getLatLonPoint().getLatitude());
		intent.putExtra("endLon", poiItem.getLatLonPoint().getLongitude());
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only Dictionary.RESULT_CODE from ProvinceActivity is handled. If no CityDao comes back,
		// the city becomes empty, which makes doSearchQuery locate the device again. The search
		// then restarts at page 0 with the new city.
		if(resultCode == Dictionary.RESULT_CODE){
			
			String address = "";
			
			CityDao city = (CityDao) data.getSerializableExtra("city_key");
			if(city != null){
				address = city.city;
			}
			cityName = address;
		
			pages = 0;
			textRight.setText(cityName);
			doSearchQuery();
		}
	}
}
