/*
 * Covers team search. Before each test, system properties set the device location; the screen then
 * lists that city's teams, a typed name filters them, and the header picker changes city. The pull
 * list loads ten teams per page. Team names carry a tag derived from the clock, so each test's
 * searches match only the teams it created.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.SeekTeamActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.CityPicking;
import com.taltetia.user.Flow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekTeamTest extends AppTest {

	/** The device is located in Guangzhou, the city of the users and their teams. */
	@Before
	public void locatedInGuangzhou() {
		// Set before every test so that each open() sees the same location. Teams from
		// TeamFlow.createTeam carry city 440100.
		System.setProperty("amap.adcode", "440106");
		System.setProperty("amap.city", "广州市");
	}

	private static SeekTeamActivity open() {
		Flow.home();
		SeekTeamActivity seek = Flow.open(SeekTeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeekTeamActivity.class));
		TestSupport.waitForAnswers(); // the city's list has come before the user types a name
		return seek;
	}

	private static void search(SeekTeamActivity seek, String name) {
		((EditText) seek.findViewById(R.id.seek_team_search)).setText(name);
		seek.findViewById(R.id.seek_team_search_imageV).performClick();
		// The wait's condition is already true; callers still wait on the list's names themselves.
		TestSupport.waitFor(() -> true);
	}

	/**
	 * Names of rows that have a team-name view, comma-joined; empty when there are none.
	 */
	private static String names(SeekTeamActivity seek) {
		ListAdapter a = ((PullToRefreshListView) seek.findViewById(R.id.seek_team_listV)).getRefreshableView().getAdapter();
		return TeamFlow.rows(a, R.id.my_info_base_adapter_team_name);
	}

	@Test
	public void findATeamByNameAndOpenIt() throws Exception {
		// A nanoTime of 1234567 gives 1234567 % 100000 = 34567, so the tag is the prefix character
		// followed by 34567.
		String tag = "寻" + System.nanoTime() % 100000;
		String phone = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(phone, tag + "猛虎队", 0);
		// This name holds the tag's digits but not its first character, so a search for the whole
		// tag must exclude it.
		TeamFlow.createTeam(phone, "别的队" + tag.substring(1), 0);

		SeekTeamActivity seek = open();
		search(seek, tag);
		TestSupport.waitFor(() -> names(seek).equals(tag + "猛虎队"));

		PullToRefreshListView list = seek.findViewById(R.id.seek_team_listV);
		// Position 1 is the first team row; the started page's intent must carry that team's id.
		list.getRefreshableView().performItemClick(null, 1, 0);
		assertEquals(team.id, ((MyTeamResponseDao) Flow.waitForStart(TeamInfoActivity.class)
				.getSerializableExtra("intent_key")).id);
	}

	@Test
	public void anotherCityHasOtherTeams() throws Exception {
		String tag = "城" + System.nanoTime() % 100000;
		String phone = TeamFlow.newUser();
		TeamFlow.createTeam(phone, tag + "队", 0);
		SeekTeamActivity seek = open();
		search(seek, tag);
		TestSupport.waitFor(() -> names(seek).equals(tag + "队"));

		RelativeLayout right = seek.findViewById(R.id.rel_right);
		// Choosing Chengdu relabels the header and reloads the list, which no longer holds the
		// Guangzhou team.
		CityPicking.pick(seek, R.id.rel_right, "四川省", "成都市");

		assertEquals("成都市", ((TextView) right.getChildAt(3)).getText().toString());
		TestSupport.waitFor(() -> names(seek).isEmpty());
	}

	/** A full page of ten keeps pull-up on; the short page after it turns it off. A dropped pull-up is told and
	 *  loads that page next time; a search after paging starts from the first page; an offline pull-up stops its
	 *  spinner. */
	@Test
	public void pagingEndsWithAShortPage() throws Exception {
		String tag = "页" + System.nanoTime() % 100000;
		String phone = TeamFlow.newUser();
		// Eleven matching teams give a full first page of ten and a second page of one.
		for (int i = 0; i < 11; i++) {
			TeamFlow.createTeam(phone, tag + "队" + i, 0);
		}
		SeekTeamActivity seek = open();
		search(seek, tag);
		PullToRefreshListView list = seek.findViewById(R.id.seek_team_listV);
		TestSupport.waitFor(() -> names(seek).split(",").length == 10);
		// After a full page, pull-up stays enabled alongside pull-down.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

		// The first pull-up fails and must be reported; the next one loads the same second page,
		// giving 11 rows. Because that page is short, the list then allows only pull-down.
		TestSupport.failedPullThenPull(list, () -> names(seek).split(",").length == 11);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		assertTrue(names(seek).contains(tag + "队10"));
		assertFalse(names(seek).contains("别的"));

		// The search for tag plus 队1 matches 队1 and 队10, giving two rows. This shows a new search
		// starts from page one rather than appending to the earlier pages.
		search(seek, tag + "队1");
		TestSupport.waitFor(() -> names(seek).split(",").length == 2);
		TestSupport.offline();
		// Any spinner left over from earlier is cleared first, so the assertion below concerns
		// only the offline pull-up.
		list.setRefreshing(false);
		TestSupport.pullUp(list);
		assertFalse(list.isRefreshing());
	}
}
