/*
 * Shows a route as text: the start and end coordinates and the straight-line distance between
 * them. The start comes from intent extras when present, otherwise from the last fix
 * MapsLocationUtils saved. With neither, only the end is shown.
 */
package com.taltetia.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.base.FbBaseActivity;
import com.taltetia.util.FbUtils;

/**
 * 路线:起点(startLat, startLon;没有时用保存的定位)到终点(endLat, endLon)。
 * 地图渲染不在本工程内,这里以文字显示起点、终点和直线距离。
 */
public class MapsActivity extends FbBaseActivity {

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_maps;
	}

	@Override
	protected void initValue(Bundle onSavedInstance) {
		super.initValue(onSavedInstance);
		setTitle("路线");
		Intent intent = getIntent();
		// Missing end extras default to 0,0.
		double endLat = intent.getDoubleExtra("endLat", 0);
		double endLon = intent.getDoubleExtra("endLon", 0);
		String end = "终点:" + endLat + "," + endLon;
		TextView map = (TextView) findViewById(R.id.map);

		double startLat, startLon;
		// Only startLat is checked; if startLon is absent it defaults to 0.
		if (intent.hasExtra("startLat")) {
			startLat = intent.getDoubleExtra("startLat", 0);
			startLon = intent.getDoubleExtra("startLon", 0);
		} else if (!TextUtils.isEmpty(FbSharedP.getString(mContext, "loc_lat"))) {
			startLat = Double.parseDouble(FbSharedP.getString(mContext, "loc_lat"));
			startLon = Double.parseDouble(FbSharedP.getString(mContext, "loc_lon"));
		} else {
			map.setText(end);
			return;
		}
		// The distance is in metres, so 2500 becomes 2.5 before setTwoFloat formats it with the km
		// suffix.
		float distance = AMapUtils.calculateLineDistance(new LatLng(startLat, startLon), new LatLng(endLat, endLon));
		map.setText("起点:" + startLat + "," + startLon + "\n" + end + "\n直线距离:"
				+ FbUtils.setTwoFloat(distance / 1000) + "km");
	}
}
