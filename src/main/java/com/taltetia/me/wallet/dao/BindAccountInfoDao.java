/*
 * One bound withdrawal account as returned by the BIND_ACCOUNTS query, with record metadata, owner
 * fields and the cash account details.
 */
package com.taltetia.me.wallet.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class BindAccountInfoDao extends FbBaseDao {
    public int id;
    public Date createdate;
    public String creator;
    public Date updatedate;
    public String stat;
    public String flag;
    public String userid;
    public String username;
    public String usernickname;
    public String userquanquanid;
    public String userphone;

    public String cashaccount;
    public String accounttype;
    public String cashaccountname;
    public String cashaccountidcard;
    public String cashorg;
    /**
     * True marks the default account; DrawMoneyActivity calls drawMoney only for entries with this
     * set.
     */
    public boolean isdefualt;
}
