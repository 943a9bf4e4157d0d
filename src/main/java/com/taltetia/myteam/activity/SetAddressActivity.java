/*
 * Lets the user pick a venue by searching AMap points of interest in a chosen city, listing them
 * page by page with their distance from the stored location, and keeping a local history of past
 * picks. When stored history exists, initData shows it; otherwise it starts a search at once.
 * doSearchQuery reads the keyword and makes sure a location exists, searchQuery sends a paged
 * request, and onPoiSearched fills the shared poiInfo list behind SetAddressAdapter. The fields
 * pages, keyWord, cityName and cityCode are shared across these steps. A search row, a history row
 * and the no-data add button all finish the same way: they move the place to the history and
 * return result code 5 with endLoc, endLat, endLon and city_code.
 */
package com.taltetia.myteam.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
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
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.citylist.DBManager;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.constant.Dictionary;
import com.taltetia.map.MapsActivity;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.myteam.db.DBAddressManaber;
import com.taltetia.myteam.db.SetAddressDao;
import com.taltetia.util.FbUtils;
import com.taltetia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener, so input-tip replies arrive in onGetInputtips and search
 * replies in onPoiSearched.
 */
public class SetAddressActivity extends FbBaseActivity implements Inputtips.InputtipsListener ,
				PoiSearch.OnPoiSearchListener {
	private AutoCompleteTextView searchEditT;
	private ImageView searchImg;
	private ImageView searchImg2;
	private PullToRefreshListView listView;
	private SetAddressAdapter adapter;
	/**
	 * Page size for each search, also the threshold in onPoiSearched: a page with fewer than 10
	 * items turns off pull-up loading.
	 */
	private int count = 10;
	/**
	 * Assigned only inside the location callback in doSearchQuery; setRoute reads it.
	 */
	public AMapLocation amapLoc;
	private ProgressDialog progDialog = null;
	/**
	 * Backing list of results; it grows by one page per pull-up and is cleared when page 0
	 * arrives.
	 */
	private List<PoiItem> poiInfo;
	/**
	 * 列表右侧 更换城市
	 */
	private RelativeLayout relativeRight;
	private TextView textRight;
	private LinearLayout historyLl;
	private ListView historyLv;
	private SetHistoryAddressAdapter historyAddress;
	private DBAddressManaber db;
	private List<SetAddressDao> addressList;
	/**
	 * cityName is the search region and the header text; cityCode is the value returned to the
	 * caller.
	 */
	private String cityCode, cityName;
	private DBManager cityDb;
	private RelativeLayout noDataRl;
	private TextView noDataName;
	private TextView noDataAdd;
	/**
	 * Last trimmed search text, reused for the dialog message, the no-data label and the no-data
	 * add entry.
	 */
	private String keyWord;
	private MapsLocationUtils location;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_seek_football_field;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		cityDb = new DBManager(mContext);
		setTitle("搜索活动地点");
		// Double.parseDouble throws on a missing or non-numeric value, so these preferences must
		// hold numbers before this screen opens.
		startLat = Double.parseDouble(FbSharedP.getString(mContext, "loc_lat"));
		startLon = Double.parseDouble(FbSharedP.getString(mContext, "loc_lon"));
		cityName = FbSharedP.getString(mContext, "city_name");
		
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		// Assumes the header layout puts an image at child 2 and a text view at child 3; a
		// different order makes these casts fail.
		ImageView imgRight = 
				(ImageView) relativeRight.getChildAt(2);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setScaleType(ImageView.ScaleType.CENTER);
		imgRight.setImageResource(R.mipmap.seek_team_map_marker);
		textRight = 
				(TextView) relativeRight.getChildAt(3);
		// Filters also apply to setText, so a city name longer than 4 characters shows only its
		// first 4.
		textRight.setFilters(new InputFilter []{new InputFilter.LengthFilter(4)});
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText(cityName);
		textRight.setVisibility(View.VISIBLE);
		
		poiInfo = new ArrayList<PoiItem>();
		// The adapter wraps poiInfo before initWidget attaches it to the list.
		adapter = new SetAddressAdapter(mContext, poiInfo, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		searchEditT = (AutoCompleteTextView) findViewById(R.id.seek_team_search);
		searchImg = (ImageView) findViewById(R.id.seek_team_search_imageV);
		searchImg2 = (ImageView) findViewById(R.id.seek_team_search_imageV2);

		listView = (PullToRefreshListView) findViewById(R.id.seek_team_listV);
		// Starts allowing both pull directions; onPoiSearched narrows this after each page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		
		db = new DBAddressManaber(mContext);
		// History is read once here, and both the history panel and the no-data path rely on this
		// database.
		addressList = db.queryInfos();
		historyAddress = new SetHistoryAddressAdapter(mContext, addressList, null);
		historyLl = (LinearLayout) findViewById(R.id.history_ll);
		historyLv = (ListView) findViewById(R.id.history_lv);
		historyLv.setAdapter(historyAddress);
		
		noDataRl = (RelativeLayout) findViewById(R.id.search_nodata);
		noDataName = (TextView) findViewById(R.id.search_nodata_name);
		noDataAdd = (TextView) findViewById(R.id.search_nodata_add);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		noDataAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any stored entry with the same name is deleted before the new one is added, so a
				// name never appears twice in the history.
				SetAddressDao addressInfo = db.queryInfo(keyWord);
				if(!TextUtils.isEmpty(addressInfo.name)){
					System.out.println(db.delete(addressInfo.name));
				}
				cityCode = FbSharedP.getString(mContext, "city_code");
				// "-1" coordinates mark a typed place with no search hit; the caller gets the same
				// "-1" strings.
				db.addAddressInfo(new SetAddressDao(keyWord, "-1", "-1", cityCode));
				
				Intent intent = new Intent();
				intent.putExtra("endLoc", keyWord);
				intent.putExtra("endLat", "-1");
				intent.putExtra("endLon","-1");
				intent.putExtra("city_code", cityCode);
				// All three pick paths return result code 5 with the same four extras.
				setResult(5, intent);
				finish();
			}
		});
		
		relativeRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProvinceActivity.class);
				// The city picker's reply is handled in onActivityResult when it returns
				// Dictionary.RESULT_CODE.
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
		
		searchEditT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Resetting to page 0 makes the reply replace the list instead of being
					// appended to it.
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty edit sends its own asynchronous tip request limited to cityName;
				// the replies arrive in onGetInputtips.
				String newText = s.toString().trim();
				if (!TextUtils.isEmpty(newText)) {
					InputtipsQuery inputquery = new InputtipsQuery(newText,
							cityName);
					Inputtips inputTips = new Inputtips(
							SetAddressActivity.this, inputquery);
					inputTips.setInputtipsListener(SetAddressActivity.this);
					inputTips.requestInputtipsAsyn();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clickable search icon shows only when there is text; searchImg2 takes its
				// place when the field is empty.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					  PoiItem info = (PoiItem) parent.getItemAtPosition(position);
					  
					  // The same rule as the no-data path: remove the existing entry with this
					  // title, then store it with its coordinates as strings.
					  SetAddressDao addressInfo = db.queryInfo(info.getTitle());
					  if(!TextUtils.isEmpty(addressInfo.name)){
						  System.out.println(db.delete(addressInfo.name));
					  }
					  db.addAddressInfo(new SetAddressDao(info.getTitle(), info.getLatLonPoint().getLatitude()+"",
							  info.getLatLonPoint().getLongitude()+"", cityCode));
					  
					  Intent intent = new Intent();
					  intent.putExtra("endLoc", info.getTitle());
					  intent.putExtra("endLat",info.getLatLonPoint().getLatitude()+"");
					  intent.putExtra("endLon", info.getLatLonPoint().getLongitude()+"");
					  intent.putExtra("city_code", cityCode);
					  setResult(5, intent);
					  finish();
			}
		});
		
		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					SetAddressDao info = (SetAddressDao) parent.getItemAtPosition(position);
					// The chosen entry is deleted and added again with the same data, which
					// re-inserts it into the history table.
					System.out.println(db.delete(info.name));
					db.addAddressInfo(new SetAddressDao(info.name, info.lat, info.lon, info.cityCode));
					
					Intent intent = new Intent();
					intent.putExtra("endLoc", info.name);
					intent.putExtra("endLat", info.lat);
					intent.putExtra("endLon", info.lon);
					intent.putExtra("city_code", info.cityCode);
					setResult(5, intent);
					finish();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling down restarts at page 0.
				pages = 0;
				doSearchQuery();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling up asks for the next page; onPoiSearched steps pages back if that
				// request fails.
				pages++;
				doSearchQuery();
			}
		});
		// Hides the pull label and the spinner image; onPullEvent below sets the text labels for
		// each direction.
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		// 根据拉动方向修改提示文字
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView
						.getLoadingLayoutProxy();
				// Labels depend on the current mode, so pull-down and pull-up show different
				// texts.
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
		// 关闭越界滚动效果
		listView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		// With history present, nothing is searched until the user acts. Without history, a search
		// starts with whatever the field holds, normally empty.
		if(addressList.size() > 0){
			historyLl.setVisibility(View.VISIBLE);
		}else{
			doSearchQuery();
		}
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// An empty field gives an empty keyword, so the search runs on type and city alone.
		keyWord = searchEditT.getText().toString().trim();
		if (TextUtils.isEmpty(keyWord)) 
			keyWord = "";

		showProgressDialog();// 显示进度框
		// A latitude of 0 is treated as having no stored location, so a fix is requested first and
		// the search is deferred to the callback.
		if(startLat == 0){
			MapsLocationUtils.onlyOne = true;
			location = new MapsLocationUtils();
			location.init(mContext, true, new MapsLocationUtils.IMapsLocation() {
				@Override
				public void callBack(AMapLocation amapLocation) {
					amapLoc = amapLocation;
					cityName = amapLocation.getCity();
					// The coordinates are read again from the preferences, not taken from
					// amapLocation, so this needs the location utility to have stored the new fix.
					startLat = Double.parseDouble(FbSharedP.getString(mContext, "loc_lat"));
					startLon = Double.parseDouble(FbSharedP.getString(mContext, "loc_lon"));
					searchQuery();
				}
			});
		}else{
			searchQuery();
		}
	}
	
	/**
	 * The query is kept in the field query so onPoiSearched can ignore replies to older queries.
	 */
	private void searchQuery(){
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query(keyWord, "080105", cityName);
		// 设置每页最多返回多少条poiitem
		query.setPageSize(count);
		// 设置查询的页码
		query.setPageNum(pages);
		// The search centre is read from the preferences on every call, separately from startLat
		// and startLon.
		double lat = Double.parseDouble(FbSharedP.getString(mContext, "loc_lat"));
		double lon = Double.parseDouble(FbSharedP.getString(mContext, "loc_lon"));
		poiSearch = new PoiSearch(this, query);
		// SearchBound takes its radius in metres around this centre.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lon), 5000000));
		poiSearch.setOnPoiSearchListener(this);
		// 异步搜索
		poiSearch.searchPOIAsyn();
	}
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// One dialog is reused. Because it can't be cancelled, the user waits until onPoiSearched
		// dismisses it.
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
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Refresh state and the dialog are cleared first, whatever the result.
		listView.onRefreshComplete();
		dissmissProgressDialog();// 隐藏对话框
		// Only 1000 is treated as success; any other code takes the error branch below.
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// A reply to a query that has since been replaced is dropped and poiInfo stays as
				// it was.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的相关城市和关键字
					// Example: a page of 7 items is less than 10, so only pull-down stays allowed;
					// exactly 10 keeps both directions.
					if (poiItems.size() < count) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// Page 0 replaces the list and later pages add to it, so pages 0 and 1 with 10
					// items each leave 20 rows.
					if (pages == 0) {
						poiInfo.clear();
					}
					historyLl.setVisibility(View.GONE);
					poiInfo.addAll(poiItems);
					adapter.reSet(poiInfo);
					// An empty list shows the no-data panel with the keyword, which the add button
					// can save as a typed place.
					if(poiInfo.size() <= 0){
						noDataRl.setVisibility(View.VISIBLE);
						noDataName.setText(keyWord);
					}else{
						// The city code comes from the first item of the current page, looked up
						// by its adcode in the city database.
						cityCode=cityDb.queryCityCode(poiItems.get(0).getAdCode());
						noDataRl.setVisibility(View.GONE);
					}
				}
			} else {
				ToastUtil.makeToast(this, "对不起，没有搜索到相关数据！");
			}
		} else {
			// Rolling back the page means the next pull-up asks for the same page again; page 0
			// stays 0.
			if (pages > 0) {
				pages--;
			}
			ToastUtil.makeToast(this, "errorCode======" + rCode);
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		if (rCode == 1000) {
			// Tip names become the dropdown entries, with a new adapter for each reply.
			List<String> listString = new ArrayList<String>();
			for (int i = 0; i < tipList.size(); i++) {
				listString.add(tipList.get(i).getName());
			}
			ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
					getApplicationContext(), R.layout.text_view_list, listString);
			searchEditT.setAdapter(aAdapter);
			aAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.testToast(this, rCode+"");
		}
	}

	/**
	 * Origin for the distances in each row; 0 triggers a location request in doSearchQuery.
	 */
	private double startLat, startLon;

	class SetAddressAdapter extends BaseLvAdapter {
		private PoiItem info;
		@SuppressWarnings("unchecked")
		public SetAddressAdapter(Context context, List data, View view) {
			super(context, data, view);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_set_address_result, null);
				holder.address_name = (TextView) convertView.findViewById(R.id.address_name);
				holder.address_detail = (TextView) convertView.findViewById(R.id.address_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is read from the activity's poiInfo by its position.
			info = poiInfo.get(position);
			holder.address_name.setText(info.getTitle());
			
			LatLng startLatlng=new LatLng(startLat, startLon);
			LatLng endLatlng=new LatLng(info.getLatLonPoint().getLatitude(), info.getLatLonPoint().getLongitude());
			// The distance is in metres and is divided by 1000 for km, so 2345 m becomes 2.345
			// before formatting.
			float distance= AMapUtils.calculateLineDistance(startLatlng, endLatlng);
			holder.address_detail.setText(FbUtils.setTwoFloat(distance/1000)+"km  "+info.getSnippet());
			
			return convertView;
		}
	}
	
	class SetHistoryAddressAdapter extends BaseLvAdapter {
		SetAddressDao info;
		@SuppressWarnings("unchecked")
		public SetHistoryAddressAdapter(Context context, List data, View view) {
			super(context, data, view);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_set_address_history, null);
				holder.address_name = (TextView) convertView.findViewById(R.id.history_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// History rows come from the base adapter's data, built from the list read in
			// initWidget.
			info = (SetAddressDao) getItem(position);
			holder.address_name.setText(info.name);
			return convertView;
		}
	}

	/**
	 * Shared by both adapters; history rows leave address_detail unset.
	 */
	class ViewHolder {
		TextView address_name;
		TextView address_detail;
	}
	
	/**
	 * Opens the map from amapLoc to the chosen result. amapLoc exists only after doSearchQuery has
	 * had to request a location fix.
	 */
	public void setRoute(int position) {
		PoiItem poiItem= poiInfo.get(position);
		Intent intent=new Intent(mContext, MapsActivity.class);
        intent.putExtra("startLat", amapLoc.getLatitude());
        intent.putExtra("startLon", amapLoc.getLongitude());
		intent.putExtra("endLat", poiItem.getLatLonPoint().getLatitude());
        intent.putExtra("endLon", poiItem.getLatLonPoint().getLongitude());
        startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Dictionary.RESULT_CODE == resultCode){
			// These locals hide the cityCode field, so the field keeps its value and only the
			// stored preference changes.
			String address = "", cityCode = "";
			CityDao city = (CityDao) data.getSerializableExtra("city_key");
			// With no city in the reply, cityName and the stored code both become empty.
			if(city != null){
				cityCode = city.code;
				address = city.city;
			}
			cityName = address;
			pages = 0;
			FbSharedP.setString(mContext, "city_code", cityCode);
			textRight.setText(cityName);
			doSearchQuery();
		}
	}
	
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Shared by every search trigger: it is reset to 0 for new searches, raised on pull-up and
	 * lowered after a failed reply.
	 */
	private int pages;// 当前页面，从0开始计数
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only if doSearchQuery had to request a fix.
		if(location != null)
			location.locationDestory();
	}
}
