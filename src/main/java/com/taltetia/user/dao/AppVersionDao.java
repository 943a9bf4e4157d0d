/*
 * Data holder for one app release record: version number, title, notes, link, client type, index,
 * current-version flag, creator and create/update times.
 */
package com.taltetia.user.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class AppVersionDao extends FbBaseDao {
    public Date createdate;//创建时间
    public int clienttype;//客户端 
    public Date updatedate;//更新时间
    public boolean iscurrent;//是否当前使用版本
    public int versionindex;//版本索引 
    public int id;
    public String title;
    public String infomation;
    public String versionno;
    public String creator;
    public String linkurl;
}
