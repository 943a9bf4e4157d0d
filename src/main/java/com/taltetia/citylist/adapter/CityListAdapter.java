/*
 * Binds CityDao records to list rows, one name per row; the type key given at construction decides
 * whether each row shows the province, city or district field. Row views are reused through a
 * ViewHolder kept in each view's tag.
 */
package com.taltetia.citylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;
import com.taltetia.citylist.dao.CityDao;
import com.taltetia.constant.Dictionary;

import java.util.List;

public class CityListAdapter extends BaseLvAdapter {

	private String type = "";

	public CityListAdapter(Context context, List listData, View headerView, String type) {
		super(context, listData, headerView);
		this.type = type;
	}

	/**
	 * Each item from getItem is cast to CityDao, so the list must hold only CityDao objects. A
	 * null type makes the equals checks throw, and a key matching none of the three sets no text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_city_list, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.adapter_city_name_textV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityDao data = (CityDao) getItem(position);
		if (type.equals(Dictionary.PROVINCE_KEY)) {
			holder.cityName.setText(data.province);
		}
		if (type.equals(Dictionary.CITY_KEY)) {
			holder.cityName.setText(data.city);
		}
		if (type.equals(Dictionary.DISTRICT_KEY)) {
			holder.cityName.setText(data.district);
		}
		return convertView;
	}

	class ViewHolder {
		TextView cityName;
	}
}
