package com.taltetia.user.dao;

import com.taltetia.base.dao.FbBaseDao;

public class RegistDao extends FbBaseDao {

    public String city;//城市编码
    public String province;//省编码
    public String username;//用户名
    public String password;//密码
    public String verifyCode;//验证码
    public String cid;//云推送用户id
}
