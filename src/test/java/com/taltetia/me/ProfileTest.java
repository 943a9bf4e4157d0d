/*
 * Checks the profile screen both for the logged-in user, reached from the Me tab, and for another
 * user, opened with the extras the team member list passes. Tests first create their data through
 * the server API (a team, a second account), then build the activity from the intent and wait in
 * open until the account line is filled, since the profile arrives asynchronously. The last test
 * drops connections so the profile never loads, then checks that the avatar and message taps do
 * nothing.
 */
package com.taltetia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

	/**
	 * Creates a team owned by the logged-in user through the REST API, so the profile's team list
	 * holds one entry whose only member is the creator.
	 */
	private static void createTeam(String name) throws Exception {
		Flow.http("POST", "/qqzq/rest/team/teams", "{\"teamname\":\"" + name + "\",\"oftencity\":440100,"
				+ "\"oftensoccerpernum\":7,\"joinconfig\":1}", Flow.token());
	}

	/**
	 * The account line stays empty until the profile answer is applied, so non-empty text signals
	 * that the screen has its data.
	 */
	private static MyInfoActivity open(Intent started) {
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, started).setup().get();
		TestSupport.waitFor(() -> MeFlow.text(info, R.id.my_info_base_account).length() > 0);
		return info;
	}

	@Test
	public void myProfileShowsMeAndMyTeamsAndOpensATeam() throws Exception {
		MeFlow.newUser();
		createTeam("周末联队");
		MeFragment me = MeFlow.meTab();
		me.getView().findViewById(R.id.me_userinfo_relativeL).performClick();
		MyInfoActivity info = open(Flow.waitForStart(MyInfoActivity.class));

		assertEquals(DataManage.dao.id + "", MeFlow.text(info, R.id.my_info_base_name));
		assertEquals("圈圈号: " + DataManage.qqId, MeFlow.text(info, R.id.my_info_base_account));
		assertEquals("广东省 广州市", MeFlow.text(info, R.id.my_info_base_place));
		ListView teams = (ListView) info.findViewById(R.id.my_info_base_listV);
		// The team list fills from its own request, so its count is waited for rather than read at
		// once.
		TestSupport.waitFor(() -> teams.getAdapter().getCount() == 1);
		View row = teams.getAdapter().getView(0, null, teams);
		assertEquals("周末联队", ((android.widget.TextView) row.findViewById(R.id.my_info_base_adapter_team_name)).getText().toString());
		// "1人" because the creator is the team's only member.
		assertEquals("1人", ((android.widget.TextView) row.findViewById(R.id.my_info_base_adapter_people)).getText().toString());
		// On one's own profile the message row is hidden; the other-user test expects it visible.
		assertEquals(View.GONE, info.findViewById(R.id.send_msg_ll).getVisibility());

		// Tapping the first team row starts the team screen with the team object as a Serializable
		// "intent_key" extra.
		teams.performItemClick(row, 0, 0);
		MyTeamResponseDao team = (MyTeamResponseDao) Flow.waitForStart(TeamInfoActivity.class).getSerializableExtra("intent_key");
		assertEquals("周末联队", team.teamname);
	}

	@Test
	public void tappingTheAvatarEnlargesItAndTappingAgainCloses() throws Exception {
		MeFlow.newUser();
		MeFlow.meTab().getView().findViewById(R.id.me_userinfo_relativeL).performClick();
		MyInfoActivity info = open(Flow.waitForStart(MyInfoActivity.class));

		info.findViewById(R.id.fragment_my_info_base_photo).performClick();
		// The avatar tap shows the enlarged photo overlay; a tap on the overlay itself hides it
		// with GONE.
		assertEquals(View.VISIBLE, info.findViewById(R.id.photo_root).getVisibility());
		info.findViewById(R.id.photo_root).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.photo_root).getVisibility());
	}

	@Test
	public void anotherUsersProfileOffersMessageAndFriendRequest() throws Exception {
		String other = MeFlow.newUser();
		// Read with the first account's token, before the next registration replaces the login.
		String otherId = MeFlow.get("/user/userinfos/" + other).get("quanquanid").getTextValue();
		// A second registration logs in as a different account, so the profile opened below
		// belongs to someone else.
		MeFlow.newUser();
		// Loads the home screen and the viewer's Me summary before the other person's profile is
		// opened.
		MeFlow.meTab();
		// as the team member list starts it: the member's id and phone
		Intent started = new Intent().putExtra("intent_key", otherId).putExtra("phone_number", other);
		MyInfoActivity info = open(started);

		assertEquals("圈圈号: " + otherId, MeFlow.text(info, R.id.my_info_base_account));
		assertEquals(View.VISIBLE, info.findViewById(R.id.send_msg_ll).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.my_info_add_friend).getVisibility());
	}

	/** While the person's profile failed to load, the avatar and the message button do nothing. */
	@Test
	public void tapsOnAProfileThatFailedToLoadDoNothing() throws Exception {
		String other = MeFlow.newUser();
		String otherId = MeFlow.get("/user/userinfos/" + other).get("quanquanid").getTextValue();
		// With connections dropped the profile request fails and the screen never receives the
		// person's data.
		TestSupport.dropConnections(true);
		Intent started = new Intent().putExtra("intent_key", otherId).putExtra("phone_number", other);
		MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, started).setup().get();
		// Lets the failed request finish, so the taps below hit the failed state rather than a
		// pending one.
		TestSupport.waitForAnswers();

		info.findViewById(R.id.fragment_my_info_base_photo).performClick();
		info.findViewById(R.id.my_info_send_msg).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.photo_root).getVisibility());
		// No started activity shows the message button did nothing.
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
