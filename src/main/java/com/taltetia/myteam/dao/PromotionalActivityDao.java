/*
 * Carries one published team activity as received: title, summary, schedule, place, payment type,
 * player limits, attendance, publisher and coordinates. Several counts and dates are strings here,
 * such as signupcount, cost and createdate, while actdate and publishdate are Date values.
 */
package com.taltetia.myteam.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class PromotionalActivityDao extends FbBaseDao {
	public int  id;
	public String  acttitle;
	public String  actsummary;
	public Date  actdate;
	public int  acttype;/*活动类型*/
	public int  actcity;
	public int  actdistrict;
	public String  actaddress;
	public String  acttime;
	public String  actdatetime;
	public int  actpaytype;/*支付方式*/
	public String  actlogourl;
	public boolean  isrelatelist;
	public boolean  isend;
	public boolean  isdinner;
	public int  belatecount;
	public String  payout;
	public int  soccerpersonnum;/*足球人数*/
	public int  personmaxlimit;
	public int  personminlimit;
	public int  attendancecount;
	public String  cost;
	public int  teamid;
	public String  teamname;
    /**
     * Kept as a string, unlike the other counts in this class.
     */
    public String signupcount;
	public String  publisher;/*发布人*/
	public String  publishernickname;
	public String  publisherid;
	public String  longitude;
	public String  latitude;
	public String  flag;
	public String  stat;
	public String  createdate;
	public String  updatedate;
	public Date  publishdate;
 	public String  exceptionmessage;
}
