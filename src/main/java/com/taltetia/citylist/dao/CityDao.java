/*
 * Plain data record for one place row: province, city, district, code and parent.
 */
package com.taltetia.citylist.dao;

import com.taltetia.base.dao.FbBaseDao;

/**
 * 城市列表Dao
 * 
 */
public class CityDao extends FbBaseDao {
	public int _id;
	public String city;
	public String province;
	public String code;
	public String parent;
	public String district;
}
