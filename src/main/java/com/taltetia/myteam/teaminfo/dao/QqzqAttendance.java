/*
 * Attendance record made only of public fields. Dates, cost and signup time are kept as strings,
 * and ids are nullable Integer wrappers. The two flags are primitive booleans, so they default to
 * false when unset.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：QqzqAttendance<br>
 */
public class QqzqAttendance extends FbBaseDao{
	public String flag;
	public String stat;
	public String createdate;
	public String updatedate;
	public String cost;
	
	public boolean islate;
	public boolean hasattendance;
	public String signuptime;
	
	public Integer id;
	public Integer actidl;
	public Integer userid;
	public String username;
	public String usernickname;
	
	public Integer teamid;

}
