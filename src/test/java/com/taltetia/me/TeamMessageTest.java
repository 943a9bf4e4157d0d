/*
 * Exercises the team message list fed by push messages: server events such as a join application
 * or an invitation, and payloads injected straight into the app as push broadcasts. Messages are
 * stored in the local database per account id (the "qq_id" preference) and counted in "sms_count".
 * openMessages waits for the stored rows, checks the Me tab's unread flag and opens the list from
 * its row. Row actions call the server, after which the tests check team membership through the
 * API and the row's button text in a freshly laid-out list.
 */
package com.taltetia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.FbSharedP;
import com.taltetia.db.DBSmsManaber;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.me.activity.TouChuanSmsActivity;
import com.taltetia.user.Flow;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TeamMessageTest extends AppTest {
	/**
	 * Application context shared by the preference reads, the database helper and the push
	 * broadcasts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Creates a team for the logged-in account and returns its server id from a search by name;
	 * the first hit is taken, so tests make names unique by appending a phone number.
	 */
	private static int createTeam(String name) throws Exception {
		Flow.http("POST", "/qqzq/rest/team/teams", "{\"teamname\":\"" + name + "\",\"oftencity\":440100,"
				+ "\"oftensoccerpernum\":7,\"joinconfig\":1}", Flow.token());
		// The name is URL-encoded because it is non-ASCII text in a query parameter.
		for (JsonNode t : MeFlow.get("/team/teams?teamName=" + java.net.URLEncoder.encode(name, "UTF-8"))) {
			return t.get("id").getIntValue();
		}
		// Reached only when the search returns no team.
		throw new AssertionError("no team");
	}

	/**
	 * Scans the team's members for one whose username is the phone; an empty member list gives
	 * false.
	 */
	private static boolean isMember(int team, String phone) throws Exception {
		for (JsonNode m : MeFlow.get("/team/teams/" + team + "/members")) {
			if (phone.equals(m.get("username").getTextValue())) {
				return true;
			}
		}
		return false;
	}

	/** Logs a new user in and opens the home screen, which loads the profile and so the account's id, as after a
	 *  login on the device. */
	private static String signIn() throws Exception {
		String phone = MeFlow.newUser();
		Flow.home();
		return phone;
	}

	/** Opens the team messages from the Me tab, once the pushed messages have arrived. */
	private TouChuanSmsActivity openMessages(int expected) {
		// Rows are queried for the current "qq_id", so messages stored for an earlier account do
		// not count toward expected.
		TestSupport.waitFor(() -> new DBSmsManaber(app).queryTouChuanInfo(FbSharedP.getString(app, "qq_id")).size() >= expected);
		MeFragment me = MeFlow.meTab();
		// Stored messages make the Me tab show its unread flag.
		assertEquals(View.VISIBLE, me.unreadFlag.getVisibility());
		me.getView().findViewById(R.id.me_chat_relativeL).performClick();
		return Robolectric.buildActivity(TouChuanSmsActivity.class, Flow.waitForStart(TouChuanSmsActivity.class)).setup().get();
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void captainApprovesAJoinApplicationPushedToHisDevice() throws Exception {
		String player = MeFlow.newUser();
		// The player's token is kept because signIn below switches the login to the captain, and
		// the application must still be sent as the player.
		String playerToken = Flow.token();
		String playerId = MeFlow.get("/user/userinfos/" + player).get("quanquanid").getTextValue();
		signIn();
		// Appending the player's phone keeps the name unique, so createTeam's name search finds
		// this team.
		int team = createTeam("申请测试队" + player);
		// The player applies to join; the captain, now logged in on the device, should receive the
		// pushed message.
		Flow.http("POST", "/qqzq/rest/team/teams/" + team + "/application", "{}", playerToken);

		TouChuanSmsActivity sms = openMessages(1);
		// One pushed message gives a count of "1".
		assertEquals("1", FbSharedP.getString(app, "sms_count"));
		ListView list = MeFlow.list(sms, R.id.adapter_listview);
		View row = MeFlow.row(list, 0);
		// Row text is the applicant's id followed by the team name.
		assertEquals(playerId + "申请加入申请测试队" + player, rowText(row, R.id.content));
		assertEquals("同意", rowText(row, R.id.button));

		// Approving goes to the server; the toast confirms it and membership is then checked
		// through the API.
		row.findViewById(R.id.button).performClick();
		Flow.waitForToast("已同意加入");
		assertTrue(isMember(team, player));
		// the oldest row (the application) is the last; the applicant's own notice may have arrived on top
		ListView now = MeFlow.list(sms, R.id.adapter_listview);
		// rows(now) - 1 is the last data row, since row() adds the header count itself; with the
		// applicant's notice on top, rows is 2 and index 1 is the application.
		assertEquals("已同意", rowText(MeFlow.row(now, MeFlow.rows(now) - 1), R.id.button));
	}

	@Test
	public void inviteeAcceptsAnInvitationPushedToHerDevice() throws Exception {
		String captain = MeFlow.newUser();
		String captainId = MeFlow.get("/user/userinfos/" + captain).get("quanquanid").getTextValue();
		int team = createTeam("邀请测试队" + captain);
		// The captain's token is kept before signIn switches the login to the player, who must
		// receive the invitation.
		String captainToken = Flow.token();
		String player = signIn();
		String playerId = MeFlow.get("/user/userinfos/" + player).get("quanquanid").getTextValue();
		// Sent as the captain, naming the player by id in the query.
		Flow.http("POST", "/qqzq/rest/team/teams/" + team + "/invite?invitedQqids=" + playerId, "{}", captainToken);

		TouChuanSmsActivity sms = openMessages(1);
		View row = MeFlow.row(MeFlow.list(sms, R.id.adapter_listview), 0);
		assertEquals(captainId + "邀请你加入邀请测试队" + captain, rowText(row, R.id.content));

		row.findViewById(R.id.button).performClick();
		// The accept toast includes the team name.
		Flow.waitForToast("已加入球队邀请测试队" + captain);
		assertTrue(isMember(team, player));
		ListView now = MeFlow.list(sms, R.id.adapter_listview);
		assertEquals("已同意", rowText(MeFlow.row(now, MeFlow.rows(now) - 1), R.id.button));
	}

	/**
	 * Simulates a push by broadcasting, within this package, the intent the push receiver handles:
	 * action 10001 and the JSON as UTF-8 bytes under "payload".
	 */
	private void push(String payload) {
		Bundle b = new Bundle();
		b.putInt("action", 10001);
		b.putByteArray("payload", payload.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(new Intent("com.igexin.sdk.action").setPackage(app.getPackageName()).putExtras(b));
		// An always-true condition, so this call only gives the broadcast a turn to be handled
		// before the test goes on.
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void eachMessageTypeIsStoredCountedAndShownItsOwnWay() throws Exception {
		signIn();
		// A type 4 payload opens a dialog at once; with an empty nickname the dialog names the
		// quitter by quiterId, here 7.
		push("{\"eventType\":4,\"quiterId\":7,\"eventDate\":\"2024-05-01 10:00\",\"quiterNickName\":\"\",\"teamName\":\"老男孩\"}");
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textV_dialog_content)).getText().toString()
				.contains("用户\"7\"已经退出您的球队\"老男孩\""));
		push("{\"eventType\":5,\"pushContent\":\"活动已取消\"}");
		push("{\"eventType\":9}");
		push("{\"eventType\":2,\"teamId\":1}");
		// All four pushes are counted, although only the type 4 and type 5 ones become rows below;
		// types 9 and 2 are counted but not listed.
		assertEquals("4", FbSharedP.getString(app, "sms_count"));

		// Waits for the two stored rows.
		TouChuanSmsActivity sms = openMessages(2);
		ListView list = MeFlow.list(sms, R.id.adapter_listview);
		assertEquals(2, MeFlow.rows(list));
		// Newest first: the type 5 notice is row 0 and the earlier quit message row 1.
		View notice = MeFlow.row(list, 0);
		assertEquals(View.VISIBLE, notice.findViewById(R.id.touchuan_2).getVisibility());
		assertEquals("活动已取消", rowText(notice, R.id.hint_content));
		View quit = MeFlow.row(list, 1);
		assertEquals("7退出了老男孩", rowText(quit, R.id.content));
		// A quit message has no action button.
		assertEquals(View.GONE, quit.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void aMessageArrivingWhileTheListIsOpenShowsAtOnce() throws Exception {
		signIn();
		push("{\"eventType\":5,\"pushContent\":\"第一条\"}");
		TouChuanSmsActivity sms = openMessages(1);
		push("{\"eventType\":5,\"pushContent\":\"第二条\"}");
		// Row 0 holds the message pushed while the list was open, without reopening it.
		assertEquals("第二条", rowText(MeFlow.row(MeFlow.list(sms, R.id.adapter_listview), 0), R.id.hint_content));
	}

	@Test
	public void theListShowsOnlyTheLoggedInAccountsMessages() throws Exception {
		signIn();
		push("{\"eventType\":5,\"pushContent\":\"给上一位\"}");
		// A second signIn switches to a new account; the first message stays stored under the
		// earlier account's id.
		signIn();
		push("{\"eventType\":5,\"pushContent\":\"给我\"}");
		ListView list = MeFlow.list(openMessages(1), R.id.adapter_listview);
		// Only the current account's message is listed.
		assertEquals(1, MeFlow.rows(list));
		assertEquals("给我", rowText(MeFlow.row(list, 0), R.id.hint_content));
	}
}
