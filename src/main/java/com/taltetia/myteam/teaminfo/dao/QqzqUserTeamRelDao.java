/*
 * Record linking a user to a team, made of public fields. Most numbers are nullable Integer
 * wrappers, but personalbalance is a primitive double that defaults to 0.0 and isleader defaults
 * to false.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：QqzqUserTeamRelDao<br>
 */
public class QqzqUserTeamRelDao extends FbBaseDao {

	public String flag;
	public String stat;
	public String createdate;
	public String updatedate;
	public String jointime;
	public String attendancerate;
	
	public Integer id;
	public Integer userid;
	public String username;
	public String usernickname;
	
	public Integer teamid;
	public double personalbalance; 
	public Integer joinway;
	public boolean isleader;
	public Integer personalscore;
	
	public Integer attendancecount;
	
	/**
	 * Jackson 1.x skips userLogo both when writing and when reading this object, so it only holds
	 * values set in code.
	 */
	@JsonIgnore
	public String userLogo;
	
	public String teamname;
	
	
}
