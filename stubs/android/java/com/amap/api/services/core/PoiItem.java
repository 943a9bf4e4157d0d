// Stand-in for the AMap search SDK (com.amap.api.services.core.PoiItem): one place of a search answer
// (title = name, snippet = address). The city and type code are what the search stand-in filters on.
package com.amap.api.services.core;

public class PoiItem {
	private LatLonPoint point;
	private String title;
	private String snippet;
	private String tel = "";
	private String adCode = "";
	private String cityName = "";
	private String typeCode = "";

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
