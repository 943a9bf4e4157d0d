/*
 * Carries a new withdrawal account from SettingBankAccountActivity to BankInfoVerifyActivity,
 * which posts it as the bind request.
 */
package com.taltetia.me.wallet.dao;

import com.taltetia.base.dao.FbBaseDao;

public class BindAccountDao extends FbBaseDao {
    public String accountType;
    public String account;
    public String accountOrg;
    public String accountName;
    public String accountIdCard;
}
