/*
 * Shows the children of the chosen city and ends the selection chain. A tap adds the tapped row to
 * the launching intent under district_key and returns that intent, which still holds the extras it
 * was started with, such as city_key. With no children, the launching intent is returned at once
 * without a district.
 */
package com.taltetia.citylist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetia.R;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.citylist.DBManager;
import com.taltetia.citylist.adapter.CityListAdapter;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.constant.Dictionary;

import java.util.List;

public class DistrictActivity extends FbBaseActivity{

	private ListView listV;
	private CityListAdapter adapter;
	private List<CityDao> cityList;
	private CityDao city;
	private CityDao province;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_city;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		
		 province = (CityDao) getIntent().getSerializableExtra("province_key");
		 city = (CityDao) getIntent().getSerializableExtra("city_key");
		
		 DBManager dbManager = new DBManager(mContext);
		 // Selects rows whose parent equals the city's _id; the city_key extra must be present.
		 cityList = dbManager.queryCity(city._id+"");
		 dbManager.closeDB();
		
		 if (cityList.isEmpty()) {
		  setResult(Dictionary.RESULT_CODE, getIntent());
			// finish does not stop this method, so the adapter is still built from the empty list.
			finish();
		}
		
		adapter = new CityListAdapter(mContext, cityList,null,"district_key");		
	}
	
	@Override
	protected void initWidget(Bundle onSavedInstance) {
		super.initWidget(onSavedInstance);
		
		listV = (ListView) findViewById(R.id.city_listV);
	}
	
	@Override
	protected void initListener(Bundle onSavedInstance) {
		super.initListener(onSavedInstance);
		
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CityDao city = (CityDao) parent.getItemAtPosition(position);
				Intent intent = getIntent();
				intent.putExtra("district_key", city);
				setResult(Dictionary.RESULT_CODE, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		
		// Requires listV from initWidget and adapter from initValue.
		listV.setAdapter(adapter);
	}
	

}
