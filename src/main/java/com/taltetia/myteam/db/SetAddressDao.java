/*
 * Holds one saved address: its name, latitude, longitude and city code, all kept as strings.
 */
package com.taltetia.myteam.db;

import com.taltetia.base.dao.FbBaseDao;

public class SetAddressDao extends FbBaseDao {
	public String name;
	public String lat;
	public String lon;
	public String cityCode;
	public SetAddressDao(String name,String lat,String lon,String cityCode){
		this.name=name;
		this.lat=lat;
		this.lon=lon;
		this.cityCode=cityCode;
	}
	public SetAddressDao(){
		
	}
}
