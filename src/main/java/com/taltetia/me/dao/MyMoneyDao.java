/*
 * Holds one user's balance record as public fields: the balance, the system balance, the owner's
 * id, name, phone and quanquanid, and the creation and update dates.
 */
package com.taltetia.me.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class MyMoneyDao extends FbBaseDao{
	public String usernickname;
	public double balance;
	public Date createdate;
	public double sysbalance;
	public Date updatedate;
	public int userid;
	public String username;
	public String userphone;
	public String userquanquanid;
	public int id;
}
