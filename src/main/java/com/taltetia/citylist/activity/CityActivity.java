/*
 * Shows the rows whose parent is the chosen province and passes a tapped row to DistrictActivity
 * together with that province. The selection travels back through activity results. When the
 * district screen returns RESULT_CODE, this screen copies its result data and finishes, so the
 * caller receives the whole chain of chosen rows.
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

public class CityActivity extends FbBaseActivity{

	private ListView listV;
	private CityListAdapter adapter;
	private List<CityDao> cityList;
	private CityDao province;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_city;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		
		 // Expects the launching intent to carry a CityDao under province_key; without it, the _id
		 // access below throws NullPointerException.
		 province = (CityDao) getIntent().getSerializableExtra("province_key");
		
		 DBManager dbManager = new DBManager(mContext);
		 // The province's _id is passed as text because queryCity matches it against the parent
		 // column.
		 cityList = dbManager.queryCity( province._id+"");
		 dbManager.closeDB();
		
		 if (cityList == null) {
			  setResult(Dictionary.RESULT_CODE, getIntent());
			finish();
		}
		
		adapter = new CityListAdapter(mContext, cityList,null,"city_key");		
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
				 Intent intent = new Intent(mContext, DistrictActivity.class);
				 intent.putExtra("province_key", province);
		         intent.putExtra("city_key", city);
		         startActivityForResult(intent, Dictionary.REQUEST_CODE);
			}
		});
	}
	
	@Override
	protected void initData(Bundle onSavedInstance) {
		super.initData(onSavedInstance);
		
		// Depends on listV from initWidget and adapter from initValue already being set.
		listV.setAdapter(adapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave this screen open so another city can be chosen.
		if (resultCode == Dictionary.RESULT_CODE) {
			setResult(Dictionary.RESULT_CODE, data);
			finish();
		}
	}
	

}
