/*
 * Builds every REST endpoint URL from one base host. The host comes from a system property with a
 * default, MAIN_URL adds the service path, and each endpoint appends its own path. Entries
 * containing %s are templates to be filled with String.format before use.
 */
package com.taltetia.constant;

public final class HttpConstant {

	/**
	 * System.getProperty returns the default when qqzq.server is unset; the value is read once at
	 * class initialization, so the property must be set before HttpConstant is first used.
	 */
	public static final String PHOTO_URL = System.getProperty("qqzq.server", "http://203.0.113.10");
	/**
	 * Every endpoint below is concatenated onto this, so changing the host or prefix moves all of
	 * them together.
	 */
	public static final String MAIN_URL = PHOTO_URL + "/qqzq/rest";

	/**
	 * 文件上传
	 */
	public static final String UPLOAD_FILE = MAIN_URL + "/file/fastdfs";

	/**
	 * //user
	 */
	public static final String REGIST = MAIN_URL + "/authc/register";
	public static final String FORGET_PASSWORD_MODIFY = MAIN_URL + "/authc/password";
	/**
	 * Templates take one value, e.g. String.format(CHECK_USER_REGIST_INFO, "abc") yields MAIN_URL
	 * followed by /authc/check/abc; formatting with too few arguments throws
	 * MissingFormatArgumentException.
	 */
	public static final String CHECK_USER_REGIST_INFO = MAIN_URL + "/authc/check/%s";
	public static final String PHONE_GET_PERSON_INFO = MAIN_URL + "/user/userinfos/%s";
	public static final String LOGIN = MAIN_URL + "/authc/login";
	public static final String PERSON_INFO = MAIN_URL + "/user/users/%s";
	public static final String PASSWORD_MODIFY = MAIN_URL + "/authc/password/modification";
	public static final String QUERY_HISTORY_ACTIVITY = MAIN_URL + "/activity/history/activities";
	/**
	 * Holds the same URL as QUERY_CURRENT_ACCOUNT_ACTIVITY below.
	 */
	public static final String CURRENT_USER_ACTIVITY = MAIN_URL + "/activity/activities/user";
	public static final String LOGIN_OUT = MAIN_URL + "/authc/logout";

	/**
	 * //home
	 */
	public static final String HOME_ACTIVITY = MAIN_URL + "/activity/activities";
	/**
	 * The other activity templates below extend this path with a suffix after the %s segment.
	 */
	public static final String GET_ACTIVITY_INFO = MAIN_URL + "/activity/activities/%s";
	public static final String APPLY_JOIN = MAIN_URL + "/activity/activities/%s/application";
	public static final String INVITE_FRIEND_JOIN = MAIN_URL + "/team/teams/%s/invite";
	public static final String USER_AGREE_JOIN = MAIN_URL + "/team/teams/%s/agree";
	public static final String TEAM_MANAGER_AGREE = MAIN_URL + "/team/teams/%s/confirm";
	public static final String QUERY_CURRENT_ACCOUNT_ACTIVITY = MAIN_URL + "/activity/activities/user";
	public static final String GET_ACTIVITY_NAME_LIST = MAIN_URL + "/activity/activities/%s/signup_list";
	public static final String ATTENDANCE_RECORD = MAIN_URL + "/activity/activities/%s/attendance";
	public static final String CANCEL_ACTIVITY = MAIN_URL + "/activity/activities/%s/manalcancel";

	/**
	 * //team
	 */
	public static final String CREATE_TEAM = MAIN_URL + "/team/teams";
	/**
	 * Same path as CREATE_TEAM plus one team segment.
	 */
	public static final String GET_TEAM_INFO = MAIN_URL + "/team/teams/%s";
	public static final String TEAM_MEMBERS = MAIN_URL + "/team/teams/members/%s";
	public static final String MODIFY_TEAM_RULE = MAIN_URL + "/team/teams/%s/rule";
	public static final String APPLY_TEAM = MAIN_URL + "/team/teams/%s/application";
	public static final String QUIT_TEAM = MAIN_URL + "/team/teams/%s/quit";
	public static final String QUIT_TEAM_MEMBERS = MAIN_URL + "/team/teams/%s/members";
	/**
	 * Takes two %s values, filled left to right: first the segment after teams, then the one after
	 * members.
	 */
	public static final String MEMBER_FIRE = MAIN_URL + "/team/teams/%s/members/%s";// 解散匹团和开除成员
	public static final String ALBUM_PHOTO = MAIN_URL + "/teamalbum/albums";
	public static final String QUERY_TEAM_PUBLIC_ACCOUNT = MAIN_URL + "/team/teams/%s/runningaccout";
	public static final String QUERY_TEAM_PERSON_ACCOUNT = MAIN_URL + "/team/teams/%s/memberrunningaccout";
	/**
	 * These four balance endpoints each take one %s, for the segment after teams.
	 */
	public static final String ADD_TEAM_MONEY = MAIN_URL + "/team/teams/%s/teambalance";
	public static final String SUBTRACT_TEAM_MONEY = MAIN_URL + "/team/teams/%s/teambalancededuction";
	public static final String ADD_MEMBER_MONEY = MAIN_URL + "/team/teams/%s/memberbalance";
	public static final String SUBTRACT_MEMBER_MONEY = MAIN_URL + "/team/teams/%s/memberbalancededuction";

	/**
	 * //offical
	 */
	public static final String GET_BANNER = MAIN_URL + "/offcial/banners";
	public static final String GET_APP_VERSION = MAIN_URL + "/offcial/appversion";
	public static final String GET_SHARE_INFO = MAIN_URL + "/offcial/shareinfo";

	/**
	 * //money
	 */
	public static final String QUERY_MONEY = MAIN_URL + "/user/users/balance";
	public static final String BIND_ACCOUNTS = MAIN_URL + "/order/bindaccounts";
	/**
	 * BIND_ACCOUNTS path plus one %s segment.
	 */
	public static final String SET_ACCOUNT = MAIN_URL + "/order/bindaccounts/%s";
	public static final String WALLET_DETAIL = MAIN_URL + "/user/users/balancerunningaccount";
	public static final String GET_DRAWMONEY = MAIN_URL + "/order/cashrequest";
	public static final String GET_CHARGEAPPLY = MAIN_URL + "/order/chargeapply";

	/**
	 * //modify person info
	 */
	public static final String MODIFY_PERSON_INFO = MAIN_URL + "/user/users";
}
