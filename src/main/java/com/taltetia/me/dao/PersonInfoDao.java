/*
 * Holds one user's profile as public fields. MyInfoBaseFragment has its profile response parsed
 * into this type and reads nickname, id, age, province, city, area, quanquanid, autograph and
 * avatar from it.
 */
package com.taltetia.me.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class PersonInfoDao extends FbBaseDao{
	public String salt ;
	public String twobar ;
	public int id ;
	public String province ;
	public Date birthday ;
	public int weight ;
	public Date createdate ;
	public String jpushcode ;
	public Date lastlogintime ;
	public String phone ;
	public String flag ;
	public String avatar ;
	public String bgimage ;
	public Date updatedate ;
	public String email ;
	public String hxid ;
	public String stat ;
	public int sex ;
	public int personalscore ;
	public String password ;
	public String quanquanid ;
	public String city ;
	public String username ;
	public int status ;
	public boolean isleader ;
	public String lastloginip ;
	public int height ;
	public String nickname ;
	public int age ;
	public String area ;
	public String autograph ;
}
