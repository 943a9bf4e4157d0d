/*
 * Writes a team's chat group id, team name and logo into the chat user cache. Chat type 1
 * separates these entries from friend entries, which FbChatHelper writes with type 0.
 */
package com.taltetia.chat.utils;

import android.content.Context;

import com.hyphenate.easeui.db.UserDBManager;
import com.taltetia.home.dao.MyTeamResponseDao;

/**
 * 把球队(环信群)的名字和队徽存入聊天用户信息缓存,chattype为1
 */
public class CacheUserInfo {
	private UserDBManager db;

	public CacheUserInfo(Context context) {
		db = new UserDBManager(context);
	}

	public void setTeamData(MyTeamResponseDao team) {
		// The team name fills two of the text fields, and no phone is stored.
		db.add(team.huanxinid, team.teamname, team.teamname, team.teamlogo, null, 1);
	}
}
