/*
 * Searches for places of one fixed POI type through the AMap search service and shows them in a
 * pull-to-refresh list that loads results a page at a time. It also offers keyword suggestions
 * while the user types and lets them pick another city. initData starts the first search through
 * doSearchQuery. That first call waits for a location fix, whose callback sets the city and runs
 * searchQuery; later calls search straight away. Results come back in onPoiSearched, which
 * replaces or extends poiInfo depending on pages. The search and list callbacks all share the
 * keyWord, pages, cityName and query fields.
 */
package com.taltetia.find.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Inputtips.InputtipsListener;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.constant.Dictionary;
import com.taltetia.find.adapter.SearchFootballFieldAdapter;
import com.taltetia.map.MapsActivity;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.map.MapsLocationUtils.IMapsLocation;
import com.taltetia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for both suggestion requests and POI searches, so both kinds of
 * response come back to this instance.
 */
public class FootballFieldSearchActivity extends FbBaseActivity implements
		InputtipsListener, OnPoiSearchListener {

	/**
	 * Starts as the saved preference. The first location callback replaces it with the located
	 * city, and a city picked in ProvinceActivity replaces it too. It is the search area for both
	 * the suggestions and the POI queries.
	 */
	private String cityName;
	private TextView textRight;
	private RelativeLayout relativeRight;
	private AutoCompleteTextView searchEditT;
	private PullToRefreshListView listView;
	private ImageView searchImg, searchImg2;

	private List<PoiItem> poiInfo;
	private SearchFootballFieldAdapter adapter;

	/**
	 * Page size for every query, and also the threshold onPoiSearched uses to decide whether
	 * pull-up paging stays enabled.
	 */
	private int count = 10;
	/**
	 * Page index sent with the query. New searches set it to 0, and pull-up adds one; page 0 means
	 * the results replace the list instead of being added.
	 */
	private int pages;
	private String keyWord;
	/**
	 * Kept so onPoiSearched can ignore results that belong to a query that has since been
	 * replaced.
	 */
	private PoiSearch.Query query; // Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;
	private MapsLocationUtils location;

	private ProgressDialog progDialog = null;

	/**
	 * Makes sure the location client is created and started only on the first doSearchQuery call.
	 */
	boolean isFirst = true;

	/**
	 * Set only by the location callback; setRoute reads it as the route's start point.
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

		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		// Children 2 and 3 of the header's right-hand layout are taken to be its icon and its
		// text.
		ImageView imgRight = (ImageView) relativeRight.getChildAt(2);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setScaleType(ScaleType.CENTER);
		imgRight.setImageResource(R.mipmap.seek_team_map_marker);
		textRight = (TextView) relativeRight.getChildAt(3);
		// Limits the shown city name to 4 characters; cityName itself keeps its full length.
		textRight
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText(cityName);
		textRight.setVisibility(View.VISIBLE);

		poiInfo = new ArrayList<PoiItem>();
		// The adapter is built on the same poiInfo list that onPoiSearched clears and fills before
		// calling reSet.
		adapter = new SearchFootballFieldAdapter(mContext, poiInfo, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		searchEditT = (AutoCompleteTextView) findViewById(R.id.seek_team_search);
		searchImg = (ImageView) findViewById(R.id.seek_team_search_imageV);
		searchImg2 = (ImageView) findViewById(R.id.seek_team_search_imageV2);
		listView = (PullToRefreshListView) findViewById(R.id.seek_team_listV);
		// Both pull directions to begin with; onPoiSearched drops pull-up when a page comes back
		// short.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);

	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);

		// 切换城市
		relativeRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceActivity.class);
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});

		// 输入法搜索确定
		searchEditT.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false below still lets the editor run its default handling of the
				// action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pages = 0;
					doSearchQuery();
				}
				return false;
			}
		});

		// 确定搜索
		searchImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pages = 0;
				doSearchQuery();
			}
		});

		// 提示
		searchEditT.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newText = s.toString().trim();
				// Every non-empty change starts a new asynchronous suggestion request; the replies
				// arrive in onGetInputtips.
				if (!TextUtils.isEmpty(newText)) {
					InputtipsQuery inputquery = new InputtipsQuery(newText,
							cityName);
					Inputtips inputTips = new Inputtips(
							FootballFieldSearchActivity.this, inputquery);
					inputTips.setInputtipsListener(FootballFieldSearchActivity.this);
					inputTips.requestInputtipsAsyn();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows one search icon or the other, depending on whether the field has any text.
				if (s.length() > 0) {
					searchImg.setVisibility(View.VISIBLE);
					searchImg2.setVisibility(View.GONE);
				} else {
					searchImg.setVisibility(View.GONE);
					searchImg2.setVisibility(View.VISIBLE);
				}
			}
		});

		// ListView
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pages = 0;
				doSearchQuery();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the next page with the same settings; onPoiSearched adds it to the list
				// because pages is no longer 0.
				pages++;
				doSearchQuery();
			}
		});

		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView
						.getLoadingLayoutProxy();
				// Sets the release and refreshing labels according to the direction currently
				// being pulled.
				if (Mode.PULL_FROM_START == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				} else if ((Mode.PULL_FROM_END == listView.getCurrentMode())) {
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
		doSearchQuery();
	}

	protected void doSearchQuery() {

		// Read again on every search, including page loads.
		keyWord = searchEditT.getText().toString().trim();
		if (TextUtils.isEmpty(keyWord)) {
			keyWord = "";
		}
		// Shown before the location wait on the first call, so the spinner covers both the fix and
		// the search. Only onPoiSearched dismisses it.
		showProgressDialog();

		// The first call runs the search only from inside the location callback, once cityName
		// holds the located city; later calls search at once with the current cityName.
		if (isFirst) {
			isFirst = false;
			location = new MapsLocationUtils();
			location.init(mContext, true, new IMapsLocation() {

				@Override
				public void callBack(AMapLocation amapLocation) {
					amapLoc = amapLocation;
					cityName = amapLocation.getCity();
					searchQuery();
				}
			});
		} else {
			searchQuery();
		}

	}
	
	private void searchQuery() {
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query(keyWord, "080105", cityName);
		// 设置每页最多返回多少条poiitem
		query.setPageSize(count);
		// 设置查询页码
		query.setPageNum(pages);

		// The stored coordinates must parse as numbers, or Double.parseDouble throws.
		double lat = Double.parseDouble(FbSharedP.getString(mContext, "loc_lat"));
		double lon = Double.parseDouble(FbSharedP.getString(mContext, "loc_lon"));

		poiSearch = new PoiSearch(this, query);
		// Limits results to a circle of radius 5000000 around the coordinates stored in
		// preferences, not around the point from the location callback.
		poiSearch.setBound(new SearchBound(new LatLonPoint(lat, lon), 5000000));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is made once and reused; its message is refreshed with the current keyword
		// each time it is shown.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The refresh is finished and the dialog dismissed before rCode is checked, so the
		// spinners stop on errors as well.
		listView.onRefreshComplete();
		dissmissProgressDialog();
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Results for a superseded query are dropped without touching the list, for
				// example when a second search starts before the first reply arrives.
				if (result.getQuery().equals(query)) {// 是否是同一条

					poiResult = result;

					List<PoiItem> poiItems = poiResult.getPois(); // 取得搜索到的poiitems有分页，同样是10条
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// With count 10, a page of 7 items allows only pull-down, while a page of 10
					// keeps pull-up enabled.
					if (poiItems.size() < count) {
						listView.setMode(Mode.PULL_FROM_START);
					} else {
						listView.setMode(Mode.BOTH);
					}
					
					System.out.println(poiItems.size()+"...............");
					
					// Page 0 replaces the list; any later page is added after the items already
					// shown.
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
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		if (rCode == 1000) {// 正确返回
			List<String> listString = new ArrayList<String>();
			// Only the names of the tips go into the dropdown, and each reply gets a new adapter.
			for (int i = 0; i < tipList.size(); i++) {
				listString.add(tipList.get(i).getName());
			}
			ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.text_view_list,
					listString);
			searchEditT.setAdapter(aAdapter);
			aAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.testToast(this, rCode + "");
		}

	}

	// 直接跳转到导航
	public void setRoute(int position) {
		// The position indexes poiInfo. The start point comes from amapLoc and the end point from
		// the chosen POI's coordinates.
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
		// Only resultCode is checked. If the returned city is null, cityName becomes the empty
		// text, and the search restarts at page 0.
		if (resultCode == Dictionary.RESULT_CODE) {
			String address = "";
			CityDao city = (CityDao) data.getSerializableExtra("city_key");
			if (city != null) {
				address = city.city;
			}
			cityName = address;
			pages = 0;
			textRight.setText(cityName);
			doSearchQuery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client that doSearchQuery created on its first call.
		location.locationDestory();
	}

}
