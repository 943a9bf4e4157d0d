/*
 * Login request fields: user name, password, remember-me flag and push client id.
 */
package com.taltetia.user.dao;

import com.taltetia.base.dao.FbBaseDao;

public class LoginDao extends FbBaseDao {

    public String cid;//云推送用户id
    public String username;//用户名
    public String password;//用户密码
    public boolean rememberme;//是否记住密码
}
