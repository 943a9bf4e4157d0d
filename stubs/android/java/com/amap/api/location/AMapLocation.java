// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): a position fix with the
// city and district (adcode) it lies in. Only the members the app calls (getCity, getAdCode;
// latitude/longitude come from Location).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city = "";
	private String adCode = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
