/*
 * Covers the home screen's team tab. It has two pages: manage, with my teams and their activities,
 * and public games in the device's city. The tests check how each list opens its detail screen,
 * the empty states, and paging after dropped or offline loads. Data is made through the REST
 * endpoints with publish and TeamFlow. The city is set through the amap.adcode and amap.city
 * system properties before HomeActivity is built. pull drives a list as a finger would, then waits
 * for answers so the checks that follow see the finished load.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.dao.ActivityResponseDao;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MyTeamActivityFragment;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.myteam.activity.CreateTeamActivity;
import com.taltetia.myteam.activity.SeekTeamActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TeamTabTest extends AppTest {

	/** Setup: the logged-in user publishes an activity (team id 0 and type 1: a public game). */
	static void publish(int teamId, int type, int city, String address) throws Exception {
		// The body is built by string concatenation, so address must not hold quotes or
		// backslashes. actdatetime is now plus 86400000 ms, one day ahead; soccerpersonnum is 7
		// and personmaxlimit 14.
		Flow.http("POST", "/qqzq/rest/activity/activities", "{\"teamid\":" + teamId + ",\"acttype\":" + type
				+ ",\"actcity\":" + city + ",\"actaddress\":\"" + address + "\",\"actsummary\":\"\",\"soccerpersonnum\":7,"
				+ "\"personmaxlimit\":14,\"actdatetime\":" + (System.currentTimeMillis() + 86400000L) + "}", Flow.token());
	}

	/** Pulls the list's start (down) or end as a finger does: the spinner turns and the screen's listener loads. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void pull(PullToRefreshBase list, boolean down) throws Exception {
		// setRefreshing(false) starts the refreshing state without the scroll animation. The
		// spinner is thus turning before the load begins, and a later isRefreshing() of false
		// shows the load stopped it.
		list.setRefreshing(false);
		if (down) {
			// The library keeps the two-way listener in a private field. Reading it by reflection
			// lets onPullDownToRefresh be called just as a real pull down would. If the screen set
			// no such listener, the call throws NullPointerException.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) f.get(list)).onPullDownToRefresh(list);
		} else {
			TestSupport.pullUp(list);
		}
		// Waiting here lets every caller assert straight after pull returns.
		TestSupport.waitForAnswers();
	}

	@Test
	public void switchBetweenManageAndMatches() throws Exception {
		TeamFlow.newUser();
		HomeActivity home = Flow.home();
		ViewPager pager = home.findViewById(R.id.myTeam_viewP);

		// The activity header switches the pager to page 1 and colours its label green. The
		// manager header returns to page 0 and greys that label again.
		home.findViewById(R.id.team_relativeL_activity).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(home.getResources().getColor(R.color.green_6d9c0b),
				((TextView) home.findViewById(R.id.team_textV_activity)).getCurrentTextColor());
		home.findViewById(R.id.team_relativeL_manager).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(home.getResources().getColor(R.color.gray_939393),
				((TextView) home.findViewById(R.id.team_textV_activity)).getCurrentTextColor());
	}

	@Test
	public void myTeamsAndActivitiesOpenTheirScreens() throws Exception {
		String phone = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(phone, "天河队", 0);
		// Type 0 with the team's id publishes a team activity. It is expected in the manage page's
		// activity list alongside the team.
		publish(team.id, 0, 440100, "天河体育场");

		HomeActivity home = Flow.home();
		AdapterView<ListAdapter> grid = home.findViewById(R.id.myteam_gridV);
		AdapterView<ListAdapter> list = home.findViewById(R.id.myteam_activity_listV);
		// The two adapters load separately, so the wait covers both counts.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1 && list.getAdapter().getCount() == 1);
		assertEquals("天河队", TeamFlow.rows(grid.getAdapter(), R.id.team_name));
		assertEquals("我是队长", TeamFlow.rows(grid.getAdapter(), R.id.team_leader));
		assertEquals("天河体育场", TeamFlow.rows(list.getAdapter(), R.id.myteam_activity_address_textV));
		assertEquals(View.GONE, home.findViewById(R.id.not_team_root).getVisibility());

		// Each click must start the detail screen with the clicked row's object under intent_key.
		// The id and the address confirm that the right object was passed.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent toTeam = Flow.waitForStart(TeamInfoActivity.class);
		assertEquals(team.id, ((MyTeamResponseDao) toTeam.getSerializableExtra("intent_key")).id);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toActivity = Flow.waitForStart(ActivityDetailActivity.class);
		assertEquals("天河体育场", ((ActivityResponseDao) toActivity.getSerializableExtra("intent_key")).actaddress);
	}

	/** Another captain's team shows its captain instead of the badge. */
	@Test
	public void captainBadgeOnlyOnMyOwnTeams() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "别人的队", 0);
		// A second user joins and is the viewer, so the leader text names the captain and the
		// badge image is GONE.
		TeamFlow.newUser();
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());

		HomeActivity home = Flow.home();
		AdapterView<ListAdapter> grid = home.findViewById(R.id.myteam_gridV);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("队长:" + team.teamleadernm, TeamFlow.rows(grid.getAdapter(), R.id.team_leader));
		assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.team_leader_imageV).getVisibility());
	}

	@Test
	public void noTeamAndNoActivityOffersCreateAndFind() throws Exception {
		TeamFlow.newUser();
		HomeActivity home = Flow.home();
		// With neither teams nor activities, the no-team panel shows and the manage scroll view is
		// GONE. Its buttons start CreateTeamActivity without intent_key and start
		// SeekTeamActivity.
		TestSupport.waitFor(() -> home.findViewById(R.id.not_team_root).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.team_manage_scrollV).getVisibility());

		home.findViewById(R.id.create_team_button).performClick();
		assertFalse(Flow.waitForStart(CreateTeamActivity.class).hasExtra("intent_key"));
		home.findViewById(R.id.query_team_button).performClick();
		assertNotNull(Flow.waitForStart(SeekTeamActivity.class));
	}

	@Test
	public void publicGamesOfMyCityOpenTheirDetail() throws Exception {
		TeamFlow.newUser();
		// Team id 0 with type 1 makes a public game. The click at position 1 of the underlying
		// ListView must start a detail screen carrying a type 1 activity.
		publish(0, 1, 440100, "越秀公园球场");
		// the device is located in Guangzhou, the game's city
		System.setProperty("amap.adcode", "440104");
		System.setProperty("amap.city", "广州市");
		HomeActivity home = Flow.home();

		home.findViewById(R.id.team_relativeL_activity).performClick();
		PullToRefreshListView games = home.findViewById(R.id.team_activity_listV);
		TestSupport.waitFor(() -> TeamFlow.rows(games.getRefreshableView().getAdapter(), R.id.myteam_activity_address_textV)
				.contains("越秀公园球场"));
		games.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals(1, ((ActivityResponseDao) Flow.waitForStart(ActivityDetailActivity.class)
				.getSerializableExtra("intent_key")).acttype);
	}

	/** A city without games shows the publish panel; a short page ends paging, a full one keeps it. */
	@Test
	public void publicGamesEmptyStateAndPagingEnd() throws Exception {
		TeamFlow.newUser();
		// the device is located in Shenzhen, a city without games
		int city = 440300;
		System.setProperty("amap.adcode", "440305");
		System.setProperty("amap.city", "深圳市");
		HomeActivity home = Flow.home();
		home.findViewById(R.id.team_relativeL_activity).performClick();
		// With no games in this city the promotional panel shows, and its button starts
		// PromotionalActivity.
		TestSupport.waitFor(() -> home.findViewById(R.id.team_promotional_activity_relativeL).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.team_promotional_activity_button).performClick();
		assertNotNull(Flow.waitForStart(com.taltetia.myteam.activity.PromotionalActivity.class));

		for (int i = 0; i < 12; i++) {
			publish(0, 1, city, "球场" + i);
		}
		// A new HomeActivity is built after publishing, so the list loads the twelve games from
		// the start.
		HomeActivity again = Flow.home();
		again.findViewById(R.id.team_relativeL_activity).performClick();
		PullToRefreshListView games = again.findViewById(R.id.team_activity_listV);
		// The counts work out as ten games a page plus two non-game entries. Twelve games first
		// show 10 (count 12) with both pull modes. The pull-up brings the other 2 (count 14), a
		// page shorter than ten, so the mode drops to PULL_FROM_START and pulling up ends.
		TestSupport.waitFor(() -> games.getRefreshableView().getAdapter().getCount() == 12);
		assertEquals(PullToRefreshBase.Mode.BOTH, games.getMode());
		TestSupport.pullUp(games);
		TestSupport.waitFor(() -> games.getRefreshableView().getAdapter().getCount() == 14);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, games.getMode());
	}

	/** The manage page after failed loads: a dropped first load still shows the page to pull; a dropped or offline
	 *  pull stops its spinner, a dropped pull-up is told and loads that page next time; a reload after a change
	 *  starts from the first page. */
	@Test
	public void managePageAfterFailedLoads() throws Exception {
		String phone = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(phone, "分页队", 0);
		// Eleven activities: the first page holds ten and a pull-up brings the eleventh, so counts
		// of 10 and 11 mark each page.
		for (int i = 0; i < 11; i++) {
			publish(team.id, 0, 440100, "分页场" + i);
		}
		// The first load runs with connections dropped, yet the scroll page must stay VISIBLE so
		// the user can pull down to retry.
		TestSupport.dropConnections(true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		TestSupport.waitForAnswers();
		PullToRefreshBase<?> page = c.get().findViewById(R.id.team_manage_scrollV);
		assertEquals(View.VISIBLE, page.getVisibility());
		TestSupport.dropConnections(false);
		pull(page, true);
		AdapterView<ListAdapter> list = c.get().findViewById(R.id.myteam_activity_listV);
		assertEquals(10, list.getAdapter().getCount());

		TestSupport.dropConnections(true);
		// A dropped pull-up stops the spinner and shows the failure toast. The retry then brings
		// the eleventh item, so the failed pull-up did not advance the page.
		pull(page, false);
		assertFalse(page.isRefreshing());
		assertEquals("加载失败", Flow.toast());
		TestSupport.dropConnections(false);
		pull(page, false);
		assertEquals(11, list.getAdapter().getCount());

		// Setting the static refreshManager flag before pause and resume makes the page reload.
		// The count going back from 11 to 10 shows the reload starts at the first page instead of
		// appending.
		MyTeamManagerFragment.refreshManager = true;
		c.pause().resume();
		TestSupport.waitForAnswers();
		assertEquals(10, list.getAdapter().getCount());
		TestSupport.dropConnections(true);
		pull(page, true);
		assertFalse(page.isRefreshing());
		// Both a dropped pull down and one made offline leave the spinner stopped.
		TestSupport.offline();
		pull(page, true);
		assertFalse(page.isRefreshing());
	}

	/** Public games after failed pulls: a dropped pull-up loads that page next time, an offline one stops its
	 *  spinner; a reload after a change starts from the first page. */
	@Test
	public void publicGamesAfterFailedPulls() throws Exception {
		TeamFlow.newUser();
		// Eleven public games give 12 rows on the first load and 13 after the retried pull-up, so
		// the dropped pull-up before it skipped no page.
		for (int i = 0; i < 11; i++) {
			publish(0, 1, 510700, "绵阳场" + i);
		}
		System.setProperty("amap.adcode", "510703");
		System.setProperty("amap.city", "绵阳市");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		c.get().findViewById(R.id.team_relativeL_activity).performClick();
		PullToRefreshListView games = c.get().findViewById(R.id.team_activity_listV);
		TestSupport.waitFor(() -> games.getRefreshableView().getAdapter().getCount() == 12);

		TestSupport.dropConnections(true);
		pull(games, false);
		TestSupport.dropConnections(false);
		pull(games, false);
		assertEquals(13, games.getRefreshableView().getAdapter().getCount());

		// As with refreshManager, the flag makes resume reload from the first page: the count
		// returns from 13 to 12.
		MyTeamActivityFragment.refreshActivity = true;
		c.pause().resume();
		TestSupport.waitForAnswers();
		assertEquals(12, games.getRefreshableView().getAdapter().getCount());
		TestSupport.offline();
		pull(games, false);
		assertFalse(games.isRefreshing());
	}
}
