/*
 * Lists the top-level rows, those with a non-empty province value, and opens the next level for
 * the tapped row. A row whose province and city names match has no separate city level, so it
 * opens DistrictActivity directly as the city. Any other row opens CityActivity as the province. A
 * RESULT_CODE answer from either is passed on unchanged to this screen's caller before it
 * finishes.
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

public class ProvinceActivity extends FbBaseActivity{

	private ListView listV;
	private CityListAdapter adapter;
	private List<CityDao> cityList;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_city;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		
		 DBManager dbManager = new DBManager(mContext);
		 cityList = dbManager.queryProvince();
		 dbManager.closeDB();
		
		adapter = new CityListAdapter(mContext, cityList,null,"province_key");		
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
				Intent intent = new Intent();
				// city.province cannot be null here, since queryProvince leaves out rows whose
				// province is NULL.
				if (city.province.equals(city.city)) {
					intent.setClass(mContext, DistrictActivity.class);
					intent.putExtra("city_key", city);
				} else {
					 intent = new Intent(mContext, CityActivity.class);
					 // The tapped row itself becomes the province whose children CityActivity
					 // lists.
					 intent.putExtra("province_key", city);	
				}
				
				startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Dictionary.RESULT_CODE) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		
		// Requires listV from initWidget and adapter from initValue.
		listV.setAdapter(adapter);
	}
	

}
