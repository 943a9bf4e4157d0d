/*
 * One wallet detail record with owner fields, a title, a summary and a numeric amount.
 */
package com.taltetia.me.wallet.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class MyWalletDetailDao extends FbBaseDao {

    public int id;
    public Date createdate;
    public Date updatedate;
    public String flag;
    public String userid;
    public String username;
    public String usernickname;
    public String userphone;
    public String userquanquanid;

    public String feetitle;
    // 描述
    public String feesummary;
    // 金额
    public double amount;
}
