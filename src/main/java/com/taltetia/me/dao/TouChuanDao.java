/*
 * Carries one team event as public fields: eventType, status and eventDate, plus the team's id,
 * name and logo, and the ids and nicknames of the applying, inviting and quitting users.
 */
package com.taltetia.me.dao;

import com.taltetia.base.dao.FbBaseDao;

public class TouChuanDao extends FbBaseDao{

	public String qqid ;
	public int teamId ;
	public int eventType ;
	public String status ;
	public int applyerId ;
	public String teamLogo ;
	public String eventDate ;
	public String teamName ;
	public String applyerNickName ;
	public int inviterId ;
	public String inviterNickName ;
	public int _id ;
	public int quiterId ;
	public String quiterNickName ;
	public String applyerLogo ;
}
