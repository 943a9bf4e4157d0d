/*
 * Collects shared string keys, numeric values, on-screen labels and drawable ids in one final
 * class. CityListAdapter compares its type string against the three place keys here to choose
 * which field to show.
 */
package com.taltetia.constant;

import com.taltetia.R;

/**
 * 字典
 */
public final class Dictionary {

	public static final String EMPTY = "";

	public static final String NULL = "null";

	public static final String HTTP = "http";

	public static final String HTTPS = "https";

	/**
	 * Named numbers whose names match their values, e.g. MINUS_TWO is -2 and TEN_THOUSANDS is
	 * 10000; the FF suffix marks double variants and F marks float ones.
	 */
	public static final double ZERO_FF = 0.0;
	public static final float ZERO_F = 0.0f;
	public static final double ZERO_POINT_FIVE_FF = 0.5;
	public static final float ZERO_POINT_FIVE_F = 0.5f;
	public static final double ONE_FF = 1.0;
	public static final float ONE_F = 1.0f;
	public static final int ZERO = 0;
	public static final double MINUS_ONE_FF = -1.0;
	public static final float MINUS_ONE_F = -1f;
	public static final int MINUS_ONE = -1;
	public static final int MINUS_TWO = -2;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	public static final int EIGHT = 8;
	public static final int NINE = 9;
	public static final int TEN = 10;
	public static final int ELEVEN = 11;
	public static final int TWELVE = 12;
	public static final int THIRTEEN = 13;
	public static final int FOURTEEN = 14;
	public static final int FIFTEEN = 15;
	public static final int SIXTEEN = 16;
	public static final int SEVENTEEN = 17;
	public static final int EIGHTTEEN = 18;
	public static final int NINETEEN = 19;
	public static final int TWENTY = 20;
	public static final int THOUSAND = 1000;
	public static final int FOURTY = 40;
	public static final int FIFTY = 50;
	public static final int SIXTY = 60;
	public static final int SEVENTY = 70;
	public static final int EIGHTY = 80;
	public static final int NINETY = 90;
	public static final int HUNDRED = 100;
	public static final int THIRTY = 30;
	public static final int TEN_THOUSANDS = 10000;
	public static final int HUNDRED_THOUSANDS = 100000;
	/**
	 * CityListAdapter picks province, city or district text by matching its type to one of these
	 * three keys; a string matching none leaves the row text unset.
	 */
	public static final String CITY_KEY = "city_key";
	public static final String DISTRICT_KEY = "district_key";
	public static final String PROVINCE_KEY = "province_key";
	public static final String CITY_NAME = "city_name";
	/**
	 * CITY_CODE has the same text as FbIntentKey.END_CITY_CODE, so both constants address the same
	 * key.
	 */
	public static final String CITY_CODE = "city_code";
	public static final String CITY_LIST = "city_list";

	public static final String X_TOKEN = "x_token";

	public static final String USER_NAME = "user_name";
	public static final String USER_PW = "user_pw";
	/**
	 * REQUEST_CODE, RESULT_CODE and, further down, RESULT_SMS are 10001, 1002 and 1003, so the
	 * three differ from one another.
	 */
	public static final int REQUEST_CODE = 10001;
	public static final int RESULT_CODE = 1002;
	public static final String SMS_COUNT = "sms_count";

	/**
	 * Pull-to-refresh and load-more labels are kept as literal Chinese text rather than string
	 * resources, so they do not change with the device locale.
	 */
	public static final String PULL_TO_REFRESH = "下拉刷新";
	public static final String RELEASE_TO_REFRESH = "释放刷新";
	public static final String REFRESHING = "正在刷新...";
	public static final String PULL_TO_LOAD = "上拉加载";
	public static final String RELEASE_TO_LOAD = "释放加载";
	public static final String LOADING = "正在加载...";
	public static final String DATA_LOAD_COMPLETE = "数据已经加载完!";

	public static final String INCOME = "INCOME";
	public static final String EXPEND = "EXPEND";

	/**
	 * Its text differs from FbIntentKey.TEAM_QQ_ID, so the two are not interchangeable as keys.
	 */
	public static final String QUANQUAN_ID = "qq_id";

	/**
	 * Nine drawable ids indexed 0 to 8; final fixes the array reference only, so its elements can
	 * still be overwritten by any caller.
	 */
	public static final int TEAM_MEMBER[] = { R.mipmap.team_member_one, R.mipmap.team_member_two, R.mipmap.team_member_three,
			R.mipmap.team_member_four, R.mipmap.team_member_five, R.mipmap.team_member_six, R.mipmap.team_member_seven, R.mipmap.team_member_eight,
			R.mipmap.team_member_nine };

	public static final String VERSION_CODE = "versionCode";
	public static final String VERSION_NAME = "versionName";
	public static final String GETUI_CLIENT_ID = "cid";
	public static final String LOCATION_LON = "loc_lon";
	public static final String LOCATION_LAT = "loc_lat";
	public static final int RESULT_SMS = 1003;
	/**
	 * SMS_RECEIVER and LOCATION_RECEIVER are 111 and 112, distinct from each other.
	 */
	public static final int SMS_RECEIVER = 111;
	public static final int LOCATION_RECEIVER = 112;
	public static final String APPLY_ING = "报名中";
	public static final String APPLY_ABORT = "报名截止";
	public static final String APPLY_CANCEL = "已取消";
	public static final String APPLY_FINISH = "已结束";
}
