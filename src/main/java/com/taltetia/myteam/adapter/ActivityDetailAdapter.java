/*
 * List adapter that shows the string form of each item in a single text row.
 */
package com.taltetia.myteam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.base.adapter.BaseLvAdapter;

import java.util.List;

/**
 * 活动详情页下方的列表适配器(活动详情传入的列表为空)
 */
public class ActivityDetailAdapter extends BaseLvAdapter {

	public ActivityDetailAdapter(Context context, List list, View emptyView) {
		super(context, list, emptyView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below needs the layout's root view to be a TextView. A null item displays
			// as the text null.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_activity_detail, null);
		}
		((TextView) convertView).setText(getItem(position) + "");
		return convertView;
	}
}
