/*
 * Tests the team member list reached from the team profile. members opens it as a user would: it
 * taps the person row and builds TeamMemberActivity from the intent that tap started. rows reads
 * the adapter behind the pull-to-refresh list. teamWithPlayer makes a captain and one joined
 * player and logs back in as the captain, so the captain's menu (menu clicks rel_right and takes
 * the latest popup) can be used. The tests check captain marking, profile opening, kick rules,
 * captain-only management, and paging after a failed pull-up.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.myteam.activity.TeamMemberActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TeamMemberTest extends AppTest {

	/**
	 * Goes through the home screen and the profile the way the app does. Flow.open builds the
	 * member screen from the intent that waitForStart captured.
	 */
	private static TeamMemberActivity members(MyTeamResponseDao team) {
		Flow.home();
		TeamInfoActivity info = TeamFlow.openTeam(team);
		info.findViewById(R.id.team_info_person_relativeL).performClick();
		return Flow.open(TeamMemberActivity.class, Flow.waitForStart(TeamMemberActivity.class));
	}

	private static ListAdapter rows(TeamMemberActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.team_member_listV)).getRefreshableView().getAdapter();
	}

	/**
	 * Each call clicks the menu button again and returns the popup Robolectric saw last, so a
	 * popup from an earlier call is never reused.
	 */
	private static PopupWindow menu(TeamMemberActivity a) {
		a.findViewById(R.id.rel_right).performClick();
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Setup: a captain and one player who joined; ends logged in as the captain. */
	private static MyTeamResponseDao teamWithPlayer(String name, String[] player) throws Exception {
		// The player's phone comes back through player[0], since the return value is the team.
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, name, 0);
		player[0] = TeamFlow.newUser();
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		TeamFlow.logIn(captain);
		// The team is fetched again from the captain's side after logging back in.
		return TeamFlow.team(captain, name);
	}

	@Test
	public void membersListedCaptainMarkedProfileOpens() throws Exception {
		String[] player = new String[1];
		MyTeamResponseDao team = teamWithPlayer("名单队", player);
		TeamMemberActivity list = members(team);
		// Two members give four rows, so the adapter holds two entries besides the members. Rows 1
		// and 2 are the captain and the player.
		TestSupport.waitFor(() -> rows(list).getCount() == 4);

		// Only the captain's row shows the status mark. The player's is INVISIBLE, so it keeps its
		// space.
		assertEquals(View.VISIBLE, rows(list).getView(1, null, null)
				.findViewById(R.id.adapter_team_member_right_status).getVisibility());
		assertEquals(View.INVISIBLE, rows(list).getView(2, null, null)
				.findViewById(R.id.adapter_team_member_right_status).getVisibility());
		((PullToRefreshListView) list.findViewById(R.id.team_member_listV)).getRefreshableView().performItemClick(null, 2, 0);
		// Clicking position 2 opens MyInfoActivity for the player, identified by phone number in
		// the extra.
		Intent profile = Flow.waitForStart(MyInfoActivity.class);
		assertEquals(player[0], profile.getStringExtra("phone_number"));
	}

	@Test
	public void captainKicksAPlayerButNotHimself() throws Exception {
		String[] player = new String[1];
		MyTeamResponseDao team = teamWithPlayer("踢人队", player);
		TeamMemberActivity list = members(team);
		TestSupport.waitFor(() -> rows(list).getCount() == 4);

		// The first menu entry only shows a not-yet-available toast. The third entry switches the
		// rows into kick mode with check boxes.
		menu(list).getContentView().findViewById(R.id.menu_linearL1).performClick();
		assertEquals("暂未开通", Flow.toast());
		menu(list).getContentView().findViewById(R.id.menu_linearL3).performClick();
		// The captain's box is shown like any other, but clicking it is refused with a toast
		// instead of a confirmation dialog.
		View captainBox = rows(list).getView(1, null, null).findViewById(R.id.member_checkbox);
		assertEquals(View.VISIBLE, captainBox.getVisibility());
		captainBox.performClick();
		assertEquals("不能踢出队长", Flow.toast());

		// Kick mode is entered again before the player's box is clicked. The confirmed dialog then
		// takes the row count from 4 to 3 and ends the player's membership.
		menu(list).getContentView().findViewById(R.id.menu_linearL3).performClick();
		rows(list).getView(2, null, null).findViewById(R.id.member_checkbox).performClick();
		assertTrue(Flow.dialogContent().startsWith("是否踢出球员"));
		Flow.confirmDialog();
		TestSupport.waitFor(() -> rows(list).getCount() == 3);
		assertNull(TeamFlow.team(player[0], "踢人队"));
	}

	@Test
	public void onlyTheCaptainManagesMembers() throws Exception {
		String[] player = new String[1];
		MyTeamResponseDao team = teamWithPlayer("管理队", player);
		// The player signs in and opens the same list. The menu button is GONE for anyone but the
		// captain.
		TeamFlow.logIn(player[0]);
		TeamMemberActivity list = members(team);
		TestSupport.waitFor(() -> rows(list).getCount() == 4);
		assertEquals(View.GONE, list.findViewById(R.id.rel_right).getVisibility());
	}

	/** Eleven members: a dropped pull-up loads those members next time; an offline pull-up stops its spinner. */
	@Test
	public void pullUpAfterAFailedOneLoadsThoseMembers() throws Exception {
		MyTeamResponseDao team = TeamFlow.createTeam(TeamFlow.newUser(), "满员队", 0);
		// Ten users join after the captain, making eleven members. The first load shows ten of
		// them plus the two extra entries (12), and the eleventh member makes 13.
		for (int i = 0; i < 10; i++) {
			TeamFlow.newUser();
			Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		}
		TeamMemberActivity members = members(team);
		PullToRefreshListView list = members.findViewById(R.id.team_member_listV);
		TestSupport.waitFor(() -> rows(members).getCount() == 12);
		// The first pull-up runs with connections dropped and must not advance the page: the
		// successful pull-up after it is expected to bring exactly the eleventh member.
		TestSupport.dropConnections(true);
		TestSupport.pullUp(list);
		TestSupport.waitForAnswers();
		TestSupport.dropConnections(false);
		TestSupport.pullUp(list);
		TestSupport.waitFor(() -> rows(members).getCount() == 13);
		TestSupport.offline();
		// setRefreshing(false) puts the list into its refreshing state without scrolling, so
		// isRefreshing being false afterwards shows that the offline pull-up ended it.
		list.setRefreshing(false);
		TestSupport.pullUp(list);
		assertFalse(list.isRefreshing());
	}
}
