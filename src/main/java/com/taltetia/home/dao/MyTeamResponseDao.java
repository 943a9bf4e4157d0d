package com.taltetia.home.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/***
**@Description:我的球队响应接口
**@ClassName:MyTeamResponseDao
*/
public class MyTeamResponseDao extends FbBaseDao{
	
	public String flag;//响应结果SUCCESS或FAIL
	public int id;//球队ID
	public String teamno;//球队编号
	public String teamname;//球队名
	public String teamrule;//球队规则
	public double teambalance;//球队余额
	public int oftencity;
	public int oftensoccerpernum;
	public String stat;//球队状态
	public Date establishdate;
	/**
	 * Compared with the stored "qq_id" to decide whether the current user is shown as leader.
	 */
	public String teamleaderqqid;//队长QQID
	public String teamleadernm;//队长名
	public String teamleaderusrrnm;//队长用户名
	/**
	 * Path appended to a fixed host prefix to form the image URL.
	 */
	public String teamlogo;//球队LOGO
	public String teamscore;//球队得分
	public String sumary;//球队简述
	public String huanxinid;//球队环信id
	public int membernum;
	public int joinconfig;
	public int actcount;//球队参与的活动数
	public Date updatedate;
	public Date createdate;
	
}
