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
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.teaminfo.dao.TeamMemberDao;
import com.taltetia.user.Flow;
import com.taltetia.util.okhttp.JsonUtil;
import com.taltetia.util.rsaCheck.MyRSA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A captain with a team and one more member on the server stand-in, made through its endpoints as the app
 *  calls them; the captain is signed in on the device the way LoginActivity and HomeActivity leave it. */
final class MoneyTeam {
	private static final String PW = "secret66";

	final String captain = Flow.newPhone(), member = Flow.newPhone();
	final String captainToken, memberToken;
	final int teamId, captainId, memberId;

	MoneyTeam() throws Exception {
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

	/** Registers on the server stand-in and logs in; gives the session token. */
	static String account(String phone) throws Exception {
		Flow.registerOnServer(phone, PW);
		Map<String, String> form = new HashMap<String, String>();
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
		try {
			return Flow.call(method, path, json, token);
		} catch (Exception e) {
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
