/*
 * Password request body: verification code and its subject, new password and old password.
 */
package com.taltetia.user.dao;

import com.taltetia.base.dao.FbBaseDao;

public class ForgetPassWordDao extends FbBaseDao {

    public String subject;//验证码类型 
    public String verifyCode;//验证码
    public String password;//密码
    public String oldPassword;//原密码
}
