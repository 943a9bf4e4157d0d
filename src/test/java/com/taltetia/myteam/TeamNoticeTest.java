/*
 * Checks the team rules screen from both sides. The captain edits and saves the rules, the closed
 * screen's result is delivered back to the profile, and the server's team then carries the new
 * text. A player who joins later sees the same text in a disabled field with no save button.
 * openRules hands the started intent back through started so the result can be delivered with it.
 */
package com.taltetia.myteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.myteam.activity.TeamNoticeActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamNoticeTest extends AppTest {

	private static TeamNoticeActivity openRules(TeamInfoActivity info, Intent[] started) {
		info.findViewById(R.id.team_info_notice_relativeL).performClick();
		started[0] = Flow.waitForStart(TeamNoticeActivity.class);
		return Flow.open(TeamNoticeActivity.class, started[0]);
	}

	@Test
	public void captainPublishesRulesMembersReadThem() throws Exception {
		String captain = TeamFlow.newUser();
		MyTeamResponseDao team = TeamFlow.createTeam(captain, "章程队", 0);
		Flow.home();
		TeamInfoActivity info = TeamFlow.openTeam(team);
		Intent[] started = new Intent[1];
		TeamNoticeActivity rules = openRules(info, started);
		// For the captain the save button, rel_right, is VISIBLE.
		assertEquals(View.VISIBLE, rules.findViewById(R.id.rel_right).getVisibility());

		((EditText) rules.findViewById(R.id.team_notice)).setText("准时到场");
		rules.findViewById(R.id.rel_right).performClick();
		Flow.waitForToast("修改成功");
		rules.onBackPressed();
		// The closed rules screen's result goes to the profile together with the intent that
		// started it.
		Flow.deliverResult(info, started[0], rules);
		assertTrue(TeamFlow.get("/team/teams/" + team.id).contains("\"teamrule\":\"准时到场\""));

		String player = TeamFlow.newUser();
		Flow.http("POST", "/qqzq/rest/team/teams/" + team.id + "/application", "\"\"", Flow.token());
		Flow.home();
		TeamNoticeActivity read = openRules(TeamFlow.openTeam(TeamFlow.team(player, "章程队")), started);
		EditText text = read.findViewById(R.id.team_notice);
		assertEquals("准时到场", text.getText().toString());
		// For a plain member the text is read-only and the save button is GONE.
		assertFalse(text.isEnabled());
		assertEquals(View.GONE, read.findViewById(R.id.rel_right).getVisibility());
	}
}
