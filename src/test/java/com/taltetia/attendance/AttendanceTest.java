/*
 * Robolectric tests of team attendance and activity history, run against the back end from
 * AppTest. Before each test, a captain and a member are made and the member joins the captain's
 * new team. The captain logs in last, so the app's session and token are the captain's.
 * finishedActivity makes an activity both users signed up for and then waits until it has started.
 * rows waits for an exact count of data rows, and row builds the view of one data row, both
 * skipping header views. attendance() reaches the attendance screen the way a user does, through
 * the team's page.
 */
package com.taltetia.attendance;

import static com.taltetia.activitydetail.Match.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.TestSupport;
import com.taltetia.activitydetail.Match;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.HistoryActivity;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.myteam.teaminfo.activity.AttendanceDetailActivity;
import com.taltetia.myteam.teaminfo.activity.TeamAttendanceActivity;
import com.taltetia.myteam.teaminfo.dao.TeamMemberListDao;
import com.taltetia.user.Flow;
import com.taltetia.util.okhttp.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Attendance (the captain's finished activities, recording who came and who was late, the counts) and history. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTest {
	/**
	 * Phone numbers double as user names; token is the captain's and memberToken the member's,
	 * both set by setUp.
	 */
	private String captain, member, token, memberToken;
	private int team;

	@Before
	public void setUp() throws Exception {
		captain = Match.newUser();
		member = Match.newUser();
		// The member logs in first and the captain second, so the session left in the app is the
		// captain's.
		memberToken = Match.logIn(member);
		token = Match.logIn(captain);
		team = Match.createTeam(captain, token);
		Match.join(team, memberToken);
	}

	/** A team activity both signed up for, which has just ended. */
	private int finishedActivity(String address) throws Exception {
		// Four seconds ahead leaves time for both sign-ups while the activity has not started yet.
		long time = System.currentTimeMillis() + 4000;
		// Payment type 4, cost 0 and minimum 2, so both can sign up without paying.
		int id = Match.publish(token, team, 4, "0", 2, time, address);
		Match.signUp(id, token);
		Match.signUp(id, memberToken);
		// Sleeps until 100 ms past the start time; Math.max avoids a negative sleep, which
		// Thread.sleep rejects, if the calls took longer than four seconds.
		Thread.sleep(Math.max(0, time - System.currentTimeMillis()) + 100);
		return id;
	}

	private static ListView rows(android.app.Activity a, int id, final int count) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		// The adapter is null until the screen sets it; worked example: count 10 with one header
		// and one footer waits for an adapter count of 12.
		TestSupport.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	private static View row(ListView list, int i) {
		// Data row i sits after the header views, so its adapter position is offset by their
		// count.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** J30–J32: the captain picks the finished activity, ticks who came and who was late and saves; the list
	 *  comes back reloaded with the actual attendance, and the rate page counts it per member. */
	@Test
	public void captainRecordsAttendanceAndTheCountsFollow() throws Exception {
		String address = Match.unique("体育场");
		int id = finishedActivity(address);
		TeamAttendanceActivity attendance = attendance();

		// The one finished activity lists 2 signed up and nobody recorded yet.
		ListView admin = rows(attendance, R.id.attendance_admin_listV, 1);
		assertEquals("报名人数: 2人", text(row(admin, 0), R.id.attendance_admin_apply_count));
		assertEquals("实际出勤人数: 0人", text(row(admin, 0), R.id.attendance_admin_now_count));
		// Positions passed to the click include the header views, matching row().
		admin.performItemClick(row(admin, 0), admin.getHeaderViewsCount(), 0);
		Intent started = Flow.waitForStart(AttendanceDetailActivity.class);
		AttendanceDetailActivity detail = Flow.open(AttendanceDetailActivity.class, started);

		ListView members = rows(detail, R.id.attendance_count_listV, 2);
		for (int i = 0; i < 2; i++) {
			// Row order is not fixed, so each row's user decides which box is ticked.
			TeamMemberListDao m = (TeamMemberListDao) members.getAdapter().getItem(members.getHeaderViewsCount() + i);
			// the member came; the captain is marked late only
			row(members, i).findViewById(member.equals(m.username) ? R.id.checkbox1_checkB : R.id.checkbox2_checkB).performClick();
		}
		// The right title button saves the marks; the screen finishes with result 1002 once the
		// server accepts them.
		detail.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(detail::isFinishing);
		assertEquals(1002, shadowOf(detail).getResultCode());

		// Handing the result back makes the list reload; only the member came, so the actual count
		// becomes 1.
		Flow.deliverResult(attendance, started, detail);
		TestSupport.waitFor(() -> text(row(admin, 0), R.id.attendance_admin_now_count).equals("实际出勤人数: 1人"));

		// The counts tab lists how often each member came and was late.
		attendance.findViewById(R.id.attendance_count_textV).performClick();
		ListView counts = rows(attendance, R.id.attendance_count_listV, 2);
		for (int i = 0; i < 2; i++) {
			TeamMemberListDao m = (TeamMemberListDao) counts.getAdapter().getItem(counts.getHeaderViewsCount() + i);
			// Worked example: the member came once and was never late, giving 1/0; the captain was
			// late once and never counted as came, giving 0/1.
			String expected = member.equals(m.username) ? "1/0" : "0/1";
			assertEquals(expected, text(row(counts, i), R.id.attendance_count_amount) + "/" + text(row(counts, i), R.id.attendance_count_late));
		}
		// The server's sign-up list must also carry the late mark.
		assertTrue(Match.get("/activity/activities/" + id + "/signup_list?offset=0&limit=10", token).toString().contains("\"islate\":true"));
	}

	/** A team of twelve and eleven ended activities: the activities, the members to mark and the counts come ten
	 *  a pull, each once; a pull whose connection drops stops its spinner, says so and loses no rows. */
	@Test
	public void attendanceListsPageByTenAndAFailedPullLosesNoRows() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten more members joining, together with the captain and the member, make twelve in
			// the team.
			Match.join(team, Match.logIn(Match.newUser()));
		}
		// Each new user's login replaced the session, so the captain logs in again before
		// publishing.
		token = Match.logIn(captain);
		for (int i = 0; i < 11; i++) {
			// Eleven activities with minimum 0 that started a day ago count as ended; with ten a
			// page, the eleventh needs a second page.
			Match.publish(token, team, 4, "0", 0, System.currentTimeMillis() - DAY, Match.unique("体育场"));
		}
		TeamAttendanceActivity attendance = attendance();
		ListView admin = rows(attendance, R.id.attendance_admin_listV, 10);
		// The failed pull must keep the first ten, and the next pull adds exactly the one that
		// remains.
		failedPullThenPull(attendance, R.id.attendance_admin_listV, 11);
		attendance.findViewById(R.id.attendance_count_textV).performClick();
		rows(attendance, R.id.attendance_count_listV, 10);
		failedPullThenPull(attendance, R.id.attendance_count_listV, 12);

		admin.performItemClick(row(admin, 0), admin.getHeaderViewsCount(), 0);
		AttendanceDetailActivity detail = Flow.open(AttendanceDetailActivity.class, Flow.waitForStart(AttendanceDetailActivity.class));
		rows(detail, R.id.attendance_count_listV, 10);
		// Twelve members at ten a page: the second page brings the last two.
		failedPullThenPull(detail, R.id.attendance_count_listV, 12);
		ListView members = rows(detail, R.id.attendance_count_listV, 12);
		// A set of user names shows that no member appears twice across the pages.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			names.add(((TeamMemberListDao) members.getAdapter().getItem(members.getHeaderViewsCount() + i)).username);
		}
		assertEquals(12, names.size());
	}

	private static void failedPullThenPull(android.app.Activity a, int id, int count) throws Exception {
		// The follow-up condition is trivially true; the row count is awaited by rows() right
		// after instead.
		TestSupport.failedPullThenPull(a.findViewById(id), () -> true);
		rows(a, id, count);
	}

	/** The team's page opens attendance for its captain. */
	private TeamAttendanceActivity attendance() throws Exception {
		// The team as the server returns it becomes the team page's intent extra.
		MyTeamResponseDao teamInfo = JsonUtil.parse(Flow.call("GET", "/team/teams/" + team, null, token), MyTeamResponseDao.class);
		TeamInfoActivity info = Flow.open(TeamInfoActivity.class,
				new Intent(Match.app(), TeamInfoActivity.class).putExtra("intent_key", teamInfo));
		// The calendar row on the team's page starts the attendance screen for its captain.
		info.findViewById(R.id.team_info_calendar_relativeL).performClick();
		return Flow.open(TeamAttendanceActivity.class, Flow.waitForStart(TeamAttendanceActivity.class));
	}

	/** J18: a team's history lists its activities and opens one; my own history holds only the finished ones. */
	@Test
	public void historyListsTeamActivitiesAndMyFinishedOnes() throws Exception {
		String ended = Match.unique("老球场");
		finishedActivity(ended);
		// A future activity: it belongs in the team's history but not in my own history of
		// finished ones.
		Match.publish(token, team, 4, "0", 2, System.currentTimeMillis() + DAY, Match.unique("新球场"));

		HistoryActivity teamHistory = Flow.open(HistoryActivity.class,
				new Intent(Match.app(), HistoryActivity.class).putExtra("intent_key", team));
		// The team history holds both activities, the ended one and the future one.
		ListView list = rows(teamHistory, R.id.adapter_listview, 2);
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		assertEquals(ActivityDetailActivity.class.getName(), shadowOf(teamHistory).getNextStartedActivity().getComponent().getClassName());

		HistoryActivity mine = Flow.open(HistoryActivity.class, new Intent(Match.app(), HistoryActivity.class));
		// My history holds only the ended activity, recognised by its unique address.
		ListView all = rows(mine, R.id.adapter_listview, 1);
		assertEquals(ended, text(row(all, 0), R.id.myteam_activity_address_textV));
	}

	/** History after failed pulls: a dropped pull-up is told and loads that page next time; an offline pull-up
	 *  stops its spinner; for a team's history and for mine. */
	@Test
	public void historyAfterFailedPulls() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Eleven activities, so the team history's first page holds ten and a pull-up brings
			// the eleventh.
			Match.publish(token, team, 4, "0", 2, System.currentTimeMillis() + DAY, Match.unique("页"));
		}
		HistoryActivity teamHistory = Flow.open(HistoryActivity.class,
				new Intent(Match.app(), HistoryActivity.class).putExtra("intent_key", team));
		PullToRefreshListView list = teamHistory.findViewById(R.id.adapter_listview);
		rows(teamHistory, R.id.adapter_listview, 10);
		failedPullThenPull(teamHistory, R.id.adapter_listview, 11);

		HistoryActivity mine = Flow.open(HistoryActivity.class, new Intent(Match.app(), HistoryActivity.class));
		PullToRefreshListView all = mine.findViewById(R.id.adapter_listview);
		ShadowToast.reset();
		TestSupport.dropConnections(true);
		TestSupport.pullUp(all);
		TestSupport.waitForAnswers();
		// The dropped pull-up on my own history reports the failure with a toast.
		assertEquals("加载失败", Flow.toast());
		// With no network at all, each pull-up must end its spinner at once; no answers are
		// awaited before the check.
		TestSupport.offline();
		for (PullToRefreshListView l : new PullToRefreshListView[] { list, all }) {
			l.setRefreshing(false);
			TestSupport.pullUp(l);
			assertFalse(l.isRefreshing());
		}
	}
}
