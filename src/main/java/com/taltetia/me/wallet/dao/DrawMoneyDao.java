/*
 * Withdrawal request built by DrawMoneyActivity, holding the default account's trimmed cashorg as
 * cashtype plus the amount.
 */
package com.taltetia.me.wallet.dao;

import com.taltetia.base.dao.FbBaseDao;

public class DrawMoneyDao extends FbBaseDao {

    public String cashtype;

    // 取现金额
    public String amount;

}
