/*
 * Carries a team activity's details with the same field names as PromotionalActivityDao, but every
 * date field is a plain string and signupcount and publisherid are ints. It has no payout, cost or
 * coordinate fields.
 */
package com.taltetia.myteam.dao;

import com.taltetia.base.dao.FbBaseDao;

public class TeamInfoDao extends FbBaseDao {

    public int id;
    public String acttitle;
    public String actsummary;
    public String actdate;
    public int acttype;
    public int actcity;
    public int actdistrict;
    public String actaddress;
    public String acttime;
    public String actdatetime;
    public int actpaytype;
    public String actlogourl;
    public boolean isrelatelist;
    public boolean isend;
    public boolean isdinner;
    public int belatecount;
    public int soccerpersonnum;
    public int personmaxlimit;
    public int personminlimit;
    public int attendancecount;
    public int signupcount;
    public int teamid;
    public String teamname;
    public String publisher;
    public String publishernickname;
    public int publisherid;
    public String flag;
    public String stat;
    public String createdate;
    public String updatedate;
    public String publishdate;
    public String exceptionmessage;
}
