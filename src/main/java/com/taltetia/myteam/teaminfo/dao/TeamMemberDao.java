/*
 * Team member record made of public fields. Unlike QqzqUserTeamRelDao, it stores dates as
 * java.util.Date and ids and counts as primitive ints, so absent values read as 0 rather than
 * null.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：TeamMemberDao<br>
 */
public class TeamMemberDao  extends FbBaseDao {
	
	public int attendancecount;   //活动参与次数
	public String attendancerate; //活动参与率
	public String flag;
	public String stat;
	public Date jointime;
	public Date createdate;
	public Date updatedate;
	public int id;
	public int userid;
	public String username;
	public String usernickname;
	public String userLogo;
	public int teamid;
	public String teamname;
	
	public double personalbalance;//个人余额 
	public int joinway;//加入方式
	public int personalscore;//个人积分
	public boolean isleader;//是否管理员

}
