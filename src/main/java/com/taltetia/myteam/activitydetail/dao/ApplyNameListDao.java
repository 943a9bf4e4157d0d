/*
 * Holds one member's sign-up entry for an activity: who signed up, for which team, lateness, cost,
 * attendance and timestamps.
 */
package com.taltetia.myteam.activitydetail.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class ApplyNameListDao extends FbBaseDao {
	public int id;
	public int actid;
	public int teamid;
	public int userid;
	public String username;
	public String usernickname;
	public String userLogo;
	public boolean islate;
	public int cost;
	public String flag;
	public String stat;
	public boolean hasattendance;
	public Date createdate;
	public Date updatedate;
	public Date signuptime;
}
