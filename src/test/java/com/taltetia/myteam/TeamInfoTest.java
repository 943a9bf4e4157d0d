/*
 * Drives the team profile screen under Robolectric. Each test makes users and a team through
 * TeamFlow, opens TeamInfoActivity for that team, clicks its views, and checks both the screen and
 * the membership the server reports afterwards. One view, team_info_exit_button, changes role with
 * the viewer: it offers to join, quit or dismiss. Its content description is read through button,
 * which waits for outstanding answers first. Tests that need a member post the join application
 * over Flow.http before opening the screen. The dropped-connection test switches
 * TestSupport.dropConnections around each click to show that a failed request leaves the page and
 * the membership as they were.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamInfoTest extends AppTest {

	/**
	 * Gives a TextView's current text. The cast throws ClassCastException if the id names another
	 * kind of view.
	 */
	private static String text(TeamInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for outstanding answers before reading, so the label reflects whatever the screen set
	 * once its requests returned. It reads the content description, not any visible text.
	 */
	private static String button(TeamInfoActivity a) {
		TestSupport.waitForAnswers();
		return a.findViewById(R.id.team_info_exit_button).getContentDescription().toString();
	}

	@Test
	public void viewTeamProfileAndEnlargeLogo() throws Exception {
		String captain = TeamFlow.newUser();
		// The last argument is 0 for the teams that accept a join at once. It is 1 only in the
		// test whose application waits for the captain's review.
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "红星队", 0);

		TeamInfoActivity info = TeamFlow.openTeam(team);

		assertEquals("红星队", text(info, R.id.team_info_teamName));
		// The test passes no address, count or introduction to createTeam, so these are the values
		// a new team shows: one member (the captain) and a default introduction.
		assertEquals("广州市", text(info, R.id.team_info_address_textV));
		assertEquals(team.teamleaderqqid, text(info, R.id.team_info_leader_name_textV));
		assertEquals("1人", text(info, R.id.team_info_count_textV));
		assertEquals("这是一只神秘的足球队", text(info, R.id.team_info_recommend));
		// Tapping the logo shows the enlarged photo overlay. The back key is sent straight to
		// onKeyDown, and the overlay must go back to GONE.
		info.findViewById(R.id.team_info_photo_imageV).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.photo_root).getVisibility());
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, info.findViewById(R.id.photo_root).getVisibility());
	}

	@Test
	public void nonMemberJoinsAnOpenTeam() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "开放队", 0);
		String player = TeamFlow.newUser();

		TeamInfoActivity info = TeamFlow.openTeam(team);
		// The viewer is not a member yet, so the button offers to join. Team type 0 accepts at
		// once, so a success toast, the screen finishing and the player now finding the team all
		// follow the click.
		assertEquals("申请加入", button(info));
		info.findViewById(R.id.team_info_exit_button).performClick();

		Flow.waitForToast("加入球队成功");
		assertTrue(info.isFinishing());
		assertNotNull(TeamFlow.team(player, "开放队"));
	}

	@Test
	public void applyingToAVerifiedTeamWaitsForTheCaptain() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "审核队", 1);
		String player = TeamFlow.newUser();

		TeamInfoActivity info = TeamFlow.openTeam(team);
		info.findViewById(R.id.team_info_exit_button).performClick();

		// With type 1 the click only files an application: the toast says it awaits the captain,
		// and the player still finds no team.
		Flow.waitForToast("申请已提交，等待队长审核");
		assertNull(TeamFlow.team(player, "审核队"));
	}

	@Test
	public void memberQuitsTheTeam() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "退出队", 0);
		String player = TeamFlow.newUser();
		// Joins through the REST endpoint with an empty JSON string body and the current token.
		// The screen is then opened from TeamFlow.team(player, ...), the team as the player sees
		// it.
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());

		TeamInfoActivity info = TeamFlow.openTeam(TeamFlow.team(player, "退出队"));
		// The label is polled rather than asserted once, because the role may not be settled when
		// openTeam returns.
		TestSupport.waitFor(() -> "退出球队".equals(button(info)));
		info.findViewById(R.id.team_info_exit_button).performClick();
		// Quitting asks for confirmation. Only confirmDialog sends the request, after which the
		// player no longer finds the team.
		assertEquals("确认是否退出", Flow.dialogContent());
		Flow.confirmDialog();

		Flow.waitForToast("退出球队成功");
		assertNull(TeamFlow.team(player, "退出队"));
	}

	@Test
	public void soleMemberDismissesTheTeam() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "解散队", 0);

		TeamInfoActivity info = TeamFlow.openTeam(team);
		// The captain is the only member, so the button offers to dismiss the team instead of
		// quitting.
		TestSupport.waitFor(() -> "解散球队".equals(button(info)));
		info.findViewById(R.id.team_info_exit_button).performClick();
		assertEquals("确认是否解散球队", Flow.dialogContent());
		Flow.confirmDialog();

		Flow.waitForToast("球队已解散");
		// After dismissal the team resource itself is gone: the GET answer begins with the 404
		// status.
		assertTrue(TeamFlow.get("/team/teams/" + team.id).startsWith("404"));
	}

	/** Membership decides the button and the member-only rows; a non-member sees neither. */
	@Test
	public void membershipDecidesButtonAndMemberRows() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "成员队", 0);
		String player = TeamFlow.newUser();
		TeamInfoActivity outsider = TeamFlow.openTeam(team);
		assertEquals("申请加入", button(outsider));
		// For an outsider, both the money row and add_team stay GONE.
		assertEquals(View.GONE, outsider.findViewById(R.id.team_info_money_relativeL).getVisibility());
		assertEquals(View.GONE, outsider.findViewById(R.id.add_team).getVisibility());

		// Once the player has joined, a new screen for the same team shows the quit label and
		// makes the money, add and settings rows VISIBLE.
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		TeamInfoActivity member = TeamFlow.openTeam(TeamFlow.team(player, "成员队"));
		assertEquals("退出球队", button(member));
		assertEquals(View.VISIBLE, member.findViewById(R.id.team_info_money_relativeL).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.add_team).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.team_info_set_relativeL).getVisibility());
	}

	@Test
	public void shareTheTeam() throws Exception {
		String captain = TeamFlow.newUser();
		TeamInfoActivity info = TeamFlow.openTeam(TeamFlow.createTeam(captain, "分享队", 0));

		// Nothing is asserted beyond Flow.waitForShareOfServerContent returning after the share
		// click.
		info.findViewById(R.id.share).performClick();

		Flow.waitForShareOfServerContent();
	}

	/** The connection drops while applying or quitting: the page stays open and the membership as it was. */
	@Test
	public void droppedApplyOrQuitKeepsThePageOpen() throws Exception {
		MyTeamResponseDao team = TeamFlow.createTeam(TeamFlow.newUser(), "断线队", 0);
		String player = TeamFlow.newUser();
		TeamInfoActivity outsider = TeamFlow.openTeam(team);
		assertEquals("申请加入", button(outsider));
		// With connections dropped, the apply request fails. Waiting for answers makes sure that
		// failure has been handled before checking that the screen did not finish.
		TestSupport.dropConnections(true);
		outsider.findViewById(R.id.team_info_exit_button).performClick();
		TestSupport.waitForAnswers();
		assertFalse(outsider.isFinishing());

		// Connections come back so this join succeeds, then drop again for the quit. The confirmed
		// quit fails, the screen stays open, and the player is still a member.
		TestSupport.dropConnections(false);
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		TeamInfoActivity member = TeamFlow.openTeam(TeamFlow.team(player, "断线队"));
		assertEquals("退出球队", button(member));
		TestSupport.dropConnections(true);
		member.findViewById(R.id.team_info_exit_button).performClick();
		Flow.confirmDialog();
		TestSupport.waitForAnswers();
		assertFalse(member.isFinishing());
		assertNotNull(TeamFlow.team(player, "断线队"));
	}
}
