package com.taltetia.myteam.teaminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.constant.HttpConstant;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.rsaCheck.MyRSA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** A captain with a team and one more member on the server stand-in, made through its endpoints as the app
 *  calls them; the captain is signed in on the device the way LoginActivity and HomeActivity leave it. */
final class MoneyTeam {
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));
	private static final String PW = "secret66";

	final String captain = phone(), member = phone();
	final String captainToken, memberToken;
	final int teamId, captainId, memberId;

	MoneyTeam() {
		TestSupport.server();
		captainToken = account(captain);
		memberToken = account(member);
		call("POST", "/team/teams", "{\"teamname\":\"队" + captain.substring(7) + "\"}", captainToken);
		teamId = ((Number) JsonUtil.parseList(call("GET", "/team/teams/members/" + captain, null, captainToken), Map.class)
				.get(0).get("id")).intValue();
		call("POST", "/team/teams/" + teamId + "/application", "{}", memberToken);
		captainId = userId(captain);
		memberId = userId(member);
		signIn(captain, captainToken);
	}

	static String phone() {
		return "137" + String.format("%08d", SEQ.incrementAndGet());
	}

	/** Registers with an SMS code and logs in; gives the session token. */
	static String account(String phone) {
		String code = http("POST", HttpConstant.PHOTO_URL + "/stub/sms?phone=" + phone, "", null).trim();
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", phone);
		form.put("password", PW);
		form.put("verifyCode", code);
		call("POST", "/authc/register", JsonUtil.writeMapJSON(form), null);
		form.clear();
		form.put("username", phone);
		form.put("password", MyRSA.main(RuntimeEnvironment.getApplication(), PW));
		form.put("cid", "c" + phone);
		Map<?, ?> login = JsonUtil.parse(call("POST", "/authc/login", JsonUtil.writeMapJSON(form), null), Map.class);
		return (String) login.get("moreInfo");
	}

	/** What the login leaves (token, user name) and the profile the home screen loads into DataManage. */
	static void signIn(String phone, String token) {
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "x_token", token);
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "user_name", phone);
		DataManage.clear();
		DataManage.getPersonInfo(RuntimeEnvironment.getApplication(), null);
		TestSupport.waitFor(() -> DataManage.userId > 0);
	}

	void signInMember() {
		signIn(member, memberToken);
	}

	MyTeamResponseDao team() {
		return JsonUtil.parse(call("GET", "/team/teams/" + teamId, null, captainToken), MyTeamResponseDao.class);
	}

	double balanceOf(int userId) {
		List<TeamMemberDao> ms = JsonUtil.parseList(call("GET", "/team/teams/" + teamId + "/members", null, captainToken), TeamMemberDao.class);
		for (TeamMemberDao m : ms) if (m.userid == userId) return m.personalbalance;
		throw new AssertionError("no member " + userId);
	}

	/** Captain's income into the public fund and into members' dues, straight through the endpoints. */
	void teamMoney(String endpoint, double amount, String summary) {
		call("POST", "/team/teams/" + teamId + "/" + endpoint, "{\"teambalance\":\"" + amount + "\",\"sumary\":\"" + summary + "\"}", captainToken);
	}

	void memberIncome(int userId, double amount) {
		call("POST", "/team/teams/" + teamId + "/memberbalance", "{\"memberBalances\":[{\"userid\":" + userId + ",\"personalbalance\":" + amount + "}],\"summary\":\"\"}", captainToken);
	}

	private int userId(String phone) {
		return ((Number) JsonUtil.parse(call("GET", "/user/userinfos/" + phone, null, captainToken), Map.class).get("id")).intValue();
	}

	static String call(String method, String path, String json, String token) {
		return http(method, HttpConstant.MAIN_URL + path, json, token);
	}

	private static String http(String method, String url, String body, String token) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (token != null) c.setRequestProperty("X-Token", token);
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			}
			String text = buf.toString("UTF-8");
			if (code >= 300) throw new AssertionError(method + " " + url + " -> " + code + " " + text);
			return text;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------------ screens as the app joins them

	/** Android hands a started screen a parcelled copy of the intent: so do we. */
	static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Opens the screen the activity just started (with or without a request code). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T opened(Activity from, Class<T> expected) {
		ShadowActivity s = shadowOf(from);
		Intent started = s.getNextStartedActivity();
		assertNotNull("no screen started", started);
		s.getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		T next = Robolectric.buildActivity(expected, parcelled(started)).setup().get();
		TestSupport.waitFor(() -> true);
		return next;
	}

	/** Delivers the finished screen's result to the screen that started it for a result. */
	static void returnTo(Activity parent, Activity child, int requestCode) {
		assertEquals(true, child.isFinishing());
		ShadowActivity c = shadowOf(child);
		shadowOf(parent).callOnActivityResult(requestCode, c.getResultCode(), parcelled(c.getResultIntent()));
	}
}
