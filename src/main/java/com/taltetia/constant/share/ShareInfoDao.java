package com.taltetia.constant.share;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

/**
 * Share content returned by the server; picurl is a path that ShareUtils appends to the server
 * host.
 */
public class ShareInfoDao extends FbBaseDao{
	
	public String title; //标题
	public String linkurl; //连接URL
	public String infomation; //简介
	public String picurl; //分享图片URL
	public String creator; //创建人
	public int id; //ID
	public boolean isvisible; //是否可见
	public Date createdate; //创建时间
	public Date updatedate; //修改时间
	

}
