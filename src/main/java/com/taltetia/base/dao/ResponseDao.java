/*
 * Reply envelope shared by server responses, serializable through FbBaseDao.
 */
package com.taltetia.base.dao;

/**
 * 服务器数据统一格式
 *
 */
public class ResponseDao extends FbBaseDao {

	public int code; // 0为正常数据
	public String moreInfo;
	public String customMessage; // 返回信息,显示给用户
	public String innerMessage; // 错误信息，记录日志使用
}
