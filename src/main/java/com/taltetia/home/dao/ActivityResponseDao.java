/*
 * Holds one activity record from the server's activity response as public fields, which list
 * adapters such as MyTeamActivityAdapter read directly.
 */
package com.taltetia.home.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/***
 *@Description:活动信息接口返回
 *@ClassName:ActivityResponseDao
 */
public class ActivityResponseDao extends FbBaseDao {

	public String flag;// 失败标识

	public int id;// 活动ID

	public String acttitle;// 活动标题

	public int teamid;

	/**
	 * MyTeamActivityAdapter calls length() on this, so it must be non-null. An empty value hides
	 * the team tag.
	 */
	public String teamname;

	public int acttype;// 活动类型0.约球活动(公开球)1.队内活动

	public int actpaytype;// 活动付款类型0.活动费用由发表人支付1.活动费用由参与者平均分摊

	public double cost;// 活动费用，单人费用

	public int personminlimit;// 活动参与者最少人数限制

	public int personmaxlimit;// 活动参与者最多人数限制

	public int publisherid;// 活动发表人系统ID

	public String publisher;// 活动发表人名字

	public String publishernickname;

	public int actcity;// 活动城市id

	public int actdistrict;// 活动区域id

	public String actaddress;// 活动举行的地址

	public String actlogourl;// 活动LOGO,图片地址

	public String actsummary;// 活动概要

	public double latitude;// 活动地址纬度

	public double longitude;// 活动地址经度

	public Date publishdate;// 活动发表日期

	public String acttime;// 活动举行的时间段

	public String payout;// 活动支出说明

	public Date actdate;// 活动举行日期

	/**
	 * Must be non-null for MyTeamActivityAdapter, which formats it as the row's date and time.
	 */
	public Date actdatetime;// 活动日期及时间

	public String exceptionmessage;// (非正常结束时)异常结束原因

	public boolean isdinner;

	public boolean isend;

	public int soccerpersonnum;

	public int signupcount;

	public int attendancecount;

	public int belatecount;

	/**
	 * Must equal a FbIntentKey.ActivityStatus constant name, because the adapter converts it with
	 * valueOf.
	 */
	public String stat;

	public Date updatedate;

	public boolean isrelatelist;

	public Date createdate;



}
