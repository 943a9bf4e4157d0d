/*
 * Holds string keys named for intents, bundles and broadcasts, one integer code and an activity
 * status enum.
 */
package com.taltetia.constant;

public class FbIntentKey {
	public static final String FRAGMENT_KEY = "FRAGMENT_KEY";
	public static final String INTENT_KEY = "intent_key";
	public static final String BUNDLE_KEY = "bundle_key";
	/**
	 * Same text as Dictionary.CITY_CODE, so either constant reads the same entry.
	 */
	public static final String END_CITY_CODE = "city_code";
	public static final String BROADCAST_INTENT = "broad_cast";
	public static final String TEAM_QQ_ID = "quanquan_id";

	public static final String INTENT_REQUEST_CODE = "reuqestCode";
	/**
	 * The only int among these keys; 999 differs from the request and result codes in Dictionary.
	 */
	public static final int REFRESH_FRAGMENT = 999;
	public static final String MOB_SMS_VERIFY = "mob_sms_verify";
	public static final String PHONE_NUMBER = "phone_number";

	public static final String START_LOC = "startLoc";
	public static final String END_LOC = "endLoc";
	public static final String START_LONGITUDE = "startLon";
	public static final String START_LATITUDE = "startLat";
	public static final String END_LONGITUDE = "endLon";
	public static final String END_LATITUDE = "endLat";

	public static final String TEAM_NOTICE = "team_notice";
	public static final String IS_TEAM_MEMBER = "team_member";

	/**
	 * Five statuses; ordinal() follows declaration order, so reordering them changes each value's
	 * ordinal.
	 */
	public static enum ActivityStatus {
		SIGNING_UP, AUTO_CANCEL, MANAL_CANCEL, NORMAL_END, EXCEPTION_END
	};
}
