package com.taltetia.activitydetail;

import android.app.Application;

import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.user.Flow;
import com.taltetia.util.okhttp.JsonUtil;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.RuntimeEnvironment;

/** Steps the match tests share: accounts, teams and activities made on the server stand-in, logging in. */
public final class Match {
	public static final String PW = "abc123";
	private static int serial;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A name no other test uses. */
	public static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000000L + (++serial);
	}

	public static String newUser() throws Exception {
		return Flow.newAccount(PW);
	}

	/** Logs in through the login screen and loads the profile as the home screen does; returns the session token. */
	public static String logIn(String phone) {
		Flow.logIn(phone, PW);
		DataManage.getPersonInfo(app(), null);
		TestSupport.waitFor(() -> DataManage.dao != null && DataManage.userId > 0);
		return Flow.token();
	}


	public static JsonNode get(String path, String token) throws Exception {
		return new ObjectMapper().readTree(Flow.call("GET", path, null, token));
	}

	/** The captain's new team (open to join); returns its id. */
	public static int createTeam(String phone, String token) throws Exception {
		String name = unique("队");
		Flow.call("POST", "/team/teams", "{\"teamname\":\"" + name + "\",\"joinconfig\":0,\"oftencity\":440100}", token);
		for (JsonNode t : get("/team/teams/members/" + phone, token)) {
			if (name.equals(t.path("teamname").asText())) {
				return t.path("id").asInt();
			}
		}
		throw new AssertionError("team not made");
	}

	public static void join(int teamId, String token) throws Exception {
		Flow.call("POST", "/team/teams/" + teamId + "/application", "null", token);
	}

	/** Publishes an activity at the address (unique per test) as the token's user; returns its id. */
	public static int publish(String token, int teamId, int payType, String cost, int min, long time, String address)
			throws Exception {
		Flow.call("POST", "/activity/activities", "{\"teamid\":" + teamId + ",\"acttype\":" + (teamId > 0 ? 0 : 1)
				+ ",\"actpaytype\":" + payType + ",\"cost\":\"" + cost + "\",\"personminlimit\":" + min
				+ ",\"personmaxlimit\":20,\"soccerpersonnum\":7,\"actaddress\":\"" + address + "\",\"acttitle\":\""
				+ address + "\",\"latitude\":\"30.6663\",\"longitude\":\"104.0753\",\"actsummary\":\"\",\"actdatetime\":\""
				+ time + "\",\"actcity\":440100}", token);
		for (JsonNode a : get("/activity/activities/user?offset=0&limit=100", token)) {
			if (address.equals(a.path("actaddress").asText())) {
				return a.path("id").asInt();
			}
		}
		throw new AssertionError("activity not published");
	}

	/** The activity as a list screen hands it to the detail screen. */
	public static ActivityResponseDao activity(int id, String token) throws Exception {
		return JsonUtil.parse(Flow.call("GET", "/activity/activities/" + id, null, token), ActivityResponseDao.class);
	}

	public static void signUp(int actId, String token) throws Exception {
		Flow.call("POST", "/activity/activities/" + actId + "/application", "null", token);
	}

	/** Tops up the wallet the way a paid charge does (the test's own payment). */
	public static void topUp(String amount, String token) throws Exception {
		String charge = Flow.call("POST", "/order/chargeapply", "{\"amount\":\"" + amount + "\",\"channel\":\"alipay\"}", token);
		Flow.http("POST", "/stub/pay?charge=" + new ObjectMapper().readTree(charge).path("id").asText(), null, null);
	}

	public static double balance(String token) throws Exception {
		return get("/user/users/balance", token).path("balance").asDouble();
	}

	public static final long DAY = 24L * 3600 * 1000;
}
