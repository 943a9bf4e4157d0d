/*
 * Member entry with attendance and lateness statistics. TeamAttendanceCountFragment requests this
 * type for its paged member list and casts each response to it. Counts are primitive ints and
 * rates primitive doubles, so missing values default to zero instead of null.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：TeamMemberListDao<br>
 */
public class TeamMemberListDao extends FbBaseDao {
	
	public int attendancecount;
	public double attendancerate;
	public int signupcount;
	public int latecount; //迟到次数
	public double laterate;//迟到率
	public String flag;//标识
	public String stat;//状态
	
	public Date createdate;
	public Date updatedate;
	public Date jointime;
	public String userLogo;
	
	public int id;
	public int userid;
	public String usernickname;
	public String username;
	public int teamid;
	public String teamname;
	
	public double personalbalance;//个人余额 
	public int joinway;//加入方式    
	public int personalscore;//个人积分
	public boolean isleader;//是否管理员

}
