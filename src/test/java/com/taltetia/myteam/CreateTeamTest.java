/*
 * Tests the team form in its two uses. Opened with no extras, it creates a team; started from the
 * team page's settings row, it edits that team, and its title changes to match. Results are read
 * back from the server through TeamFlow.team. submit() clicks the header's right-hand button and
 * then waits once.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MyTeamManagerFragment;
import com.taltetia.myteam.activity.CreateTeamActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.CityPicking;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest extends AppTest {

	/**
	 * The wait's condition is already true; the caller reads the toast only after this wait has
	 * returned.
	 */
	private static void submit(CreateTeamActivity a) {
		a.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(() -> true);
	}

	@Test
	public void createATeamWithLogoCityAndSize() throws Exception {
		String phone = TeamFlow.newUser();
		// Cleared first so that the assertion after finishing shows this submit set it.
		MyTeamManagerFragment.refreshManager = false;
		CreateTeamActivity create = Flow.open(CreateTeamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateTeamActivity.class));
		assertEquals("创建球队", ((TextView) create.findViewById(R.id.tv_title)).getText().toString());

		// With nothing filled in, the name check fires. Once a name is typed, the city check fires
		// next.
		submit(create);
		assertEquals("请填写球队名", Flow.toast());
		((EditText) create.findViewById(R.id.create_team_name)).setText("珠江队");
		submit(create);
		assertEquals("请选择城市", Flow.toast());

		TeamFlow.pickPhoto(create, create.findViewById(R.id.create_team_photo_relativeL));
		// Choosing Guangzhou in Guangdong is read back below as oftencity 440100.
		CityPicking.pick(create, R.id.create_team_address_relativeL, "广东省", "广州市");
		// The seven-a-side option is read back as oftensoccerpernum 7, and the verify option as
		// joinconfig 1.
		create.findViewById(R.id.create_team_7).performClick();
		create.findViewById(R.id.create_team_verify).performClick();
		((EditText) create.findViewById(R.id.team_description)).setText("周末踢球");
		submit(create);

		TestSupport.waitFor(create::isFinishing);
		assertTrue(MyTeamManagerFragment.refreshManager);
		MyTeamResponseDao team = TeamFlow.team(phone, "珠江队");
		assertEquals(440100, team.oftencity);
		assertEquals(7, team.oftensoccerpernum);
		assertEquals(1, team.joinconfig);
		assertEquals("周末踢球", team.sumary);
		assertFalse(team.teamlogo.isEmpty());
		// The first space-separated token of Flow.http's reply is the status, so 200 shows the
		// uploaded logo is served at the stored path.
		assertEquals(200, Integer.parseInt(Flow.http("GET", team.teamlogo, null, "").split(" ")[0]));
	}

	@Test
	public void captainModifiesTheTeamAndOthersMayNot() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "旧名队", 0);
		Flow.home();
		TeamInfoActivity info = TeamFlow.openTeam(team);
		// The settings row shows only after the page has loaded, so the test waits before tapping
		// it.
		TestSupport.waitFor(() -> info.findViewById(R.id.team_info_set_relativeL).getVisibility() == View.VISIBLE);

		info.findViewById(R.id.team_info_set_relativeL).performClick();
		Intent toModify = Flow.waitForStart(CreateTeamActivity.class);
		// Started from the team page, the form opens in edit mode with the current name filled in.
		CreateTeamActivity modify = Flow.open(CreateTeamActivity.class, toModify);
		assertEquals("球队资料修改", ((TextView) modify.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("旧名队", ((EditText) modify.findViewById(R.id.create_team_name)).getText().toString());
		((EditText) modify.findViewById(R.id.create_team_name)).setText("新名队");
		submit(modify);
		TestSupport.waitFor(modify::isFinishing);
		// Delivering the edit result with the intent that started the form makes the team page
		// show the new name.
		Flow.deliverResult(info, toModify, modify);
		TestSupport.waitFor(() -> "新名队".equals(((TextView) info.findViewById(R.id.team_info_teamName)).getText().toString()));

		String player = TeamFlow.newUser();
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		Flow.home();
		// The player finds the team under its new name, which shows the rename reached the server.
		TeamInfoActivity other = TeamFlow.openTeam(TeamFlow.team(player, "新名队"));
		// A plain member also sees the settings row, but tapping it is refused by toast instead of
		// opening the form.
		TestSupport.waitFor(() -> other.findViewById(R.id.team_info_set_relativeL).getVisibility() == View.VISIBLE);
		other.findViewById(R.id.team_info_set_relativeL).performClick();
		assertEquals("只有队长和管理员可操作", Flow.toast());
	}

	/** The connection drops while the screen loads the captain's profile: the screen stays open. */
	@Test
	public void droppedProfileLoadKeepsTheScreenOpen() throws Exception {
		TeamFlow.newUser();
		// Connections are dropped before the screen opens, so its profile request fails;
		// waitForAnswers lets that failure be handled before the check.
		TestSupport.dropConnections(true);
		CreateTeamActivity create = Flow.open(CreateTeamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateTeamActivity.class));
		TestSupport.waitForAnswers();
		assertFalse(create.isFinishing());
	}
}
