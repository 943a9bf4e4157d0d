/*
 * An empty data object extending FbBaseDao that declares no fields or behavior of its own.
 */
package com.taltetia.find.dao;

import com.taltetia.base.dao.FbBaseDao;

/**
 * 球场信息对象
 */
public class FootballFieldDao extends FbBaseDao{

	public  FootballFieldDao(){
		
	}
}
