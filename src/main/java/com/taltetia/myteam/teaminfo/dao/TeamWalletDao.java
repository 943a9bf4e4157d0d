/*
 * One team wallet ledger entry. TeamWalletMyDetailFragment requests this type for the signed-in
 * user's records. The amount is a primitive double and all three timestamps are java.util.Date.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：TeamWalletDao<br>
 */
public class TeamWalletDao extends FbBaseDao{
	public double amount;//流水金额
	public String flag;//标识
	public String stat;
	public String creator;//创建人
	public Date createdate;
	public Date updatedate;
	public Date recodetime;//流水日期
	public String recordsummary;//流水信息
	public int teamid;  //团id
	public String teamname;
	
	public int id;
	public int userid; //用户id
	public String username;
	public String usernickname;
}
