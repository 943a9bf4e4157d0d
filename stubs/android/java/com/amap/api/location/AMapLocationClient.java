// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). The device's
// positioning can't be had here, so the position is a setting: system properties "amap.lat",
// "amap.lon", "amap.city" and "amap.adcode" (default: Tianfu Square, Qingyang district, Chengdu).
// startLocation() reports that fix once on the main thread; a fixed position does not move, so no
// further updates follow.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && listener != null) {
					AMapLocation location = new AMapLocation("lbs");
					location.setLatitude(Double.parseDouble(System.getProperty("amap.lat", "30.657420")));
					location.setLongitude(Double.parseDouble(System.getProperty("amap.lon", "104.065840")));
					location.setCity(System.getProperty("amap.city", "成都市"));
					location.setAdCode(System.getProperty("amap.adcode", "510105"));
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}
}
