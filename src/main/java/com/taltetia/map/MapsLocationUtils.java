/*
 * Wraps an AMap location client. init starts updates, and each fix is written to shared
 * preferences as latitude, longitude, city name and a city code looked up in the local city
 * database. Only after that is the caller's callback run. locationDestory stops and releases the
 * client.
 */
package com.taltetia.map;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.taltetia.application.FbSharedP;
import com.taltetia.citylist.DBManager;

/**
 * 高德定位:定位成功后保存经纬度、城市和城市编码(loc_lat, loc_lon, city_name, city_code),再回调
 */
public class MapsLocationUtils implements AMapLocationListener {

	/** true:第一次定位成功后就停止定位 */
	public static boolean onlyOne;

	private Context context;
	private AMapLocationClient locationClient;
	private IMapsLocation iMapsLocation;

	public interface IMapsLocation {
		void callBack(AMapLocation amapLocation);
	}

	/**
	 * 开始定位,结果在主线程回调
	 */
	public void init(Context context, boolean isNeedAddress, IMapsLocation iMapsLocation) {
		// Only the application context is kept, so neither this object nor the client holds on to
		// the calling activity.
		this.context = context.getApplicationContext();
		this.iMapsLocation = iMapsLocation;
		locationClient = new AMapLocationClient(this.context);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		FbSharedP.setString(context, "loc_lat", amapLocation.getLatitude() + "");
		FbSharedP.setString(context, "loc_lon", amapLocation.getLongitude() + "");
		FbSharedP.setString(context, "city_name", amapLocation.getCity());
		DBManager cityDb = new DBManager(context);
		// The fix's adCode is mapped to the app's own city code, opening and closing the database
		// for each fix.
		FbSharedP.setString(context, "city_code", cityDb.queryCityCode(amapLocation.getAdCode()));
		cityDb.closeDB();
		// onlyOne is static and reset here. It therefore stops only the first instance to get a
		// fix after the flag was set, and it must be set before that fix arrives.
		if (onlyOne) {
			onlyOne = false;
			locationClient.stopLocation();
		}
		iMapsLocation.callBack(amapLocation);
	}

	/**
	 * 停止定位
	 */
	public void locationDestory() {
		// Nulling the client makes repeat calls do nothing.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
