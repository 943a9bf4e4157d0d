/*
 * Plain data holder for one banner entry, with its visibility flag, picture and link URLs, title
 * and display index, and no logic.
 */
package com.taltetia.find.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.Date;

public class FindBannerDao extends FbBaseDao {
	
	public int id;
	public Date createdate;
	public Date updatedate;
	public String creator;
	public boolean isvisible;
	public String picurl;
	public String infomation;
	public int bannerindex;
	public String title;
	public String linkurl;
}
