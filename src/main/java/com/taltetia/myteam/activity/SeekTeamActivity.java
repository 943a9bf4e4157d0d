/*
 * Searches teams by name within one city and shows the results in a pull-to-refresh list that
 * pages by offset. The city code comes from shared preferences, or from the cached or fetched
 * person info when no code is stored. Picking a city on the province screen replaces it and
 * restarts the search. The search box, the search icon, pull-down and a new city all reset the
 * offset to 0 and call seekTeam. Pull-up advances the offset by 10 before calling it. seekTeam
 * replaces the list when the offset is 0 and appends otherwise, and it turns pull-up off when a
 * page comes back short.
 */
package com.taltetia.myteam.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.adapter.MyInfoBaseAdapter;
import com.taltetia.me.dao.PersonInfoDao;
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
 * 查找球队
 */
public class SeekTeamActivity extends FbBaseActivity{
	private EditText searchEditT;
	private ImageView searchImg;
	private ImageView searchImg2;
	private PullToRefreshListView listView;
	private RelativeLayout relativeRight;
	private TextView textRight;
	private List<MyTeamResponseDao> data;
	private MyInfoBaseAdapter adapter;
	private CityDao city;
	/**
	 * Offset of the next request; it moves in steps of 10 to match count and is rolled back by 10
	 * when a request fails.
	 */
	private int pages;
	/**
	 * Page size sent as limit; a response with fewer items than this is taken as the last page.
	 */
	private int count = 10;
	private String cityCode;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_seek_team;
	}
	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("查找球队");
		
		relativeRight = getRelativeLayout(R.id.rel_right);
		relativeRight.setVisibility(View.VISIBLE);
		
		// Child indexes 2 and 3 follow the order of the shared title bar layout: index 2 is the
		// icon, index 3 the city label.
		ImageView imgRight = (ImageView)relativeRight.getChildAt(2);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setScaleType(ImageView.ScaleType.CENTER);
		imgRight.setImageResource(R.mipmap.seek_team_map_marker);
		
		textRight = (TextView)relativeRight.getChildAt(3);
		// Cuts the city name to at most 4 characters so it fits in the title bar.
		textRight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		textRight.setTextColor(getResources().getColor(R.color.white));
		textRight.setText(FbSharedP.getString(mContext, "city_name"));
		textRight.setVisibility(View.VISIBLE);
		
		data = new ArrayList<MyTeamResponseDao>();
		adapter = new MyInfoBaseAdapter(mContext, data, null);
	}

	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		searchEditT = (EditText)findViewById(R.id.seek_team_search);
		searchImg = (ImageView)findViewById(R.id.seek_team_search_imageV);
		searchImg2 = (ImageView)findViewById(R.id.seek_team_search_imageV2);
		listView = (PullToRefreshListView)findViewById(R.id.seek_team_listV);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		relativeRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ProvinceActivity.class);
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
		
		searchEditT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					pages = 0;
					seekTeam();
				}
				// Returning false leaves the keyboard's default handling of the action in place.
				return false;
			}
		});
		
		searchImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pages = 0;
				seekTeam();
			}
		});
		
		searchEditT.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clickable search icon only when there is text, otherwise the second
				// image; only searchImg has a click listener.
				if (s.length() > 0) {
					searchImg.setVisibility(View.VISIBLE);
					searchImg2.setVisibility(View.GONE);
				}else {
					searchImg.setVisibility(View.GONE);
					searchImg2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyTeamResponseDao dao = (MyTeamResponseDao) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,TeamInfoActivity.class);
				intent.putExtra("intent_key", dao);
				startActivity(intent);
				
			}});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pages =0;
				seekTeam();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances by one page: the first pull-up sends offset=10 and the next sends 20.
				pages+=10;
				seekTeam();
			}
		});
		
		// Empties the pull label and removes the loading drawable for both directions, before the
		// pull event listener sets direction-specific labels.
		listView.getLoadingLayoutProxy().setPullLabel("");
		listView.getLoadingLayoutProxy().setLoadingDrawable(null);
		listView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				LoadingLayoutProxy mLoadingLayoutProxy = (LoadingLayoutProxy) listView.getLoadingLayoutProxy();
				// Sets the labels each time a pull happens, because the same proxy serves both the
				// top and bottom loading views.
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
					mLoadingLayoutProxy.setPullLabel("");
					mLoadingLayoutProxy.setReleaseLabel("下拉刷新");
					mLoadingLayoutProxy.setRefreshingLabel("正在刷新...");
				}else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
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
		cityCode = FbSharedP.getString(mContext, "city_code");
		// Three cases: with no stored code and no cached person info, the info is fetched and the
		// search runs in its callback; with no stored code but cached info, its city is used right
		// away; otherwise the stored code is used.
		if (TextUtils.isEmpty(cityCode) && DataManage.dao == null) {
			DataManage.getPersonInfo(mContext,new DataManage.IUserInfo() {
				@Override
				public void callBack(PersonInfoDao dao) {
					cityCode = dao.city;
					seekTeam();
				}
			});
		}else if(TextUtils.isEmpty(cityCode) && DataManage.dao != null) {
			cityCode = DataManage.dao.city;
			System.out.println("----"+cityCode);
			seekTeam();
		}else {
			seekTeam();
		}
	}
	
	private void seekTeam(){
		String teamName = searchEditT.getText().toString().trim();
		Map<String, String> param = new HashMap<String, String>();
		param.put("offset", pages+"");
		param.put("limit", count+"");
		// An empty or whitespace-only box sends an empty teamName, which the request treats like
		// any other value.
		param.put("teamName", TextUtils.isEmpty(teamName) ? "" : teamName);
		param.put("oftenCity", cityCode);
		
		HttpControl http = new HttpControl(mContext);
		http.httpGet(true,OkHttpRequest.Method.METHOD_GET, HttpConstant.CREATE_TEAM, param,true,MyTeamResponseDao.class, new HttpControl.IRequestCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void isSuccess(boolean isSuccess, Object message) {
				// The refresh indicator is stopped first, so it ends on every outcome, including
				// an error reply.
				listView.onRefreshComplete();
				if (isSuccess) {
					// Offset 0 means a fresh search, so old rows are dropped before the new ones
					// are added.
					if(pages == 0){
						data.clear();
					}
					List<MyTeamResponseDao> info = (List<MyTeamResponseDao>)message;
	        		data.addAll(info);
					adapter.reSet(data);
					// A full page of 10 keeps pull-up on; 7 items, for example, means no more
					// pages, so only pull-down stays on.
					if(data != null && info.size() >= count){
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}else{
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}else{
					ToastUtil.makeToast(mContext, "加载失败");
					// Steps the offset back so the next pull-up asks for the same page again; it
					// never goes below 0.
					if(pages > 0){
						pages-=10;
					}
				}
			}

			@Override
			public void isFailure(String requestBody) {
				listView.onRefreshComplete();
				if(pages > 0){
					pages-=10;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code.
		if (resultCode == Dictionary.RESULT_CODE) {
			String address = "";
			city = (CityDao) data.getSerializableExtra("city_key");
			// With no city in the result, cityCode keeps its previous value while the label is set
			// to an empty string.
			if (city != null) {
				cityCode = city.code;
				address = city.city;
			}
			pages = 0;
			seekTeam();
			textRight.setText(address);
		}
	}
}
