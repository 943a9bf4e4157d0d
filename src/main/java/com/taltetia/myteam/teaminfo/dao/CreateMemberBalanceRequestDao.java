/*
 * Groups a list of QqzqUserTeamRelDao member entries with a summary string and an untyped
 * totalReduction value, as public fields with no methods.
 */
package com.taltetia.myteam.teaminfo.dao;

import com.taltetia.base.dao.FbBaseDao;

import java.util.ArrayList;

/**
 * Package : com.taltetia.myteam.teaminfo.dao<br>
 * ClassName：CreateMemberBalanceRequestDao<br>
 */
public class CreateMemberBalanceRequestDao extends FbBaseDao{

	public ArrayList<QqzqUserTeamRelDao> memberBalances;
	
	public String summary;
	
	public Object totalReduction;
}
