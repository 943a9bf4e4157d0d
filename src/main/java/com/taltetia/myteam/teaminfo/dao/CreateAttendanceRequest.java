/*
 * Holds a list of QqzqAttendance records as its one public field and adds nothing to FbBaseDao.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.ArrayList;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：CreateAttendanceRequest<br>
 */
public class CreateAttendanceRequest extends FbBaseDao{
	
	public ArrayList<QqzqAttendance> attendances;

}
