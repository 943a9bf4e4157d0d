/*
 * Checks the home screen reached through Flow.newUser and Flow.home: after login it loads the
 * profile into DataManage, stores a location and logs into chat; its footer tabs move the
 * ViewPager between three pages while the find tab starts a screen; header entries and the plus
 * menu start their screens; team-message broadcasts and a stored count drive the unread badge; and
 * the me tab's settings result sets MeFragment.refreshActivity. Values kept in FbSharedP are
 * cleared first wherever a leftover could satisfy a check.
 */
package com.taltetia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.chat.activity.AddContactActivity;
import com.taltetia.chat.activity.ContactListActivity;
import com.taltetia.find.activity.FootballFieldSearchActivity;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.me.dao.PersonInfoDao;
import com.taltetia.myteam.activity.CreateTeamActivity;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SeekTeamActivity;
import com.taltetia.user.Flow;
import com.taltetia.user.activity.UserInfoSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	@Test
	public void afterLoginHomeLoadsProfileLocatesAndLogsIntoChat() throws Exception {
		String phone = Flow.newUser("secret1");
		// Clearing loc_lat means the later wait can pass only on a value this login's location
		// step stores.
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "loc_lat", "");

		Flow.home();

		assertFalse(HomeActivity.isFirst);
		assertEquals(phone, DataManage.dao.phone);
		TestSupport.waitFor(() -> !FbSharedP.getString(RuntimeEnvironment.getApplication(), "loc_lat").isEmpty());
		// Chat login is done when the chat client's current user equals the profile's quanquanid.
		TestSupport.waitFor(() -> DataManage.dao.quanquanid.equals(EMClient.getInstance().getCurrentUser()));
	}

	@Test
	public void tabsSwitchPagesAndHeaderEntriesOpenTheirScreens() throws Exception {
		Flow.newUser("secret1");
		HomeActivity home = Flow.home();
		ViewPager pager = home.findViewById(R.id.home_viewP);

		home.findViewById(R.id.foot_relativeL_chat).performClick();
		// The chat tab is page 1; the find tab starts the pitch search screen without changing the
		// page, so the pager is still on 1 afterwards.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("微聊", ((TextView) home.findViewById(R.id.header_left_textV)).getText().toString());
		home.findViewById(R.id.header_right_img).performClick();
		Flow.waitForStart(ContactListActivity.class);
		home.findViewById(R.id.header_right_img2).performClick();
		Flow.waitForStart(AddContactActivity.class);

		home.findViewById(R.id.foot_relativeL_find).performClick();
		Flow.waitForStart(FootballFieldSearchActivity.class);
		assertEquals(1, pager.getCurrentItem());

		home.findViewById(R.id.foot_relativeL_me).performClick();
		assertEquals(2, pager.getCurrentItem());
		// On the me tab the header image is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.header_right_img).getVisibility());
		home.findViewById(R.id.foot_relativeL_myteam).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void plusOpensTheQuickMenu() throws Exception {
		Flow.newUser("secret1");
		HomeActivity home = Flow.home();
		String[] items = {"menu_linearL1", "menu_linearL2", "menu_linearL3"};
		Class<?>[] screens = {PromotionalActivity.class, CreateTeamActivity.class, SeekTeamActivity.class};
		// Each pass reopens the menu, because choosing an item closes it, which the isShowing
		// check after the click asserts.
		for (int i = 0; i < 3; i++) {
			home.findViewById(R.id.header_right_img).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			// Menu item ids are looked up by resource name at run time.
			int id = home.getResources().getIdentifier(items[i], "id", home.getPackageName());
			menu.getContentView().findViewById(id).performClick();
			Intent started = Flow.waitForStart(screens[i].asSubclass(android.app.Activity.class));
			assertFalse(menu.isShowing());
			// Only the second item, which starts team creation, must pass a true intent_key extra.
			if (i == 1) {
				assertTrue(started.getBooleanExtra("intent_key", false));
			}
		}
	}

	@Test
	public void newTeamMessageShowsTheUnreadBadge() throws Exception {
		Flow.newUser("secret1");
		// Clearing sms_count makes the badge start hidden.
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "sms_count", "");
		HomeActivity home = Flow.home();
		View badge = home.findViewById(R.id.unread_sms_number);
		assertEquals(View.INVISIBLE, badge.getVisibility());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("HomeActivity.broadIntent").putExtra("broad_cast", 112));
		// Waiting on a condition that is already true just lets the broadcast be handled; code 112
		// leaves the badge hidden, while code 111 makes it visible.
		TestSupport.waitFor(() -> true);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("HomeActivity.broadIntent").putExtra("broad_cast", 111));
		TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE);

		// A new home screen reads the stored count, so a count of 2 shows the badge at once; the
		// count is cleared afterwards so it does not carry over to other tests.
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "sms_count", "2");
		assertEquals(View.VISIBLE, Flow.home().findViewById(R.id.unread_sms_number).getVisibility());
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "sms_count", "");
	}

	@Test
	public void meTabOpensProfileSettingsAndItsResultRefreshesMe() throws Exception {
		String phone = Flow.newUser("secret1");
		HomeActivity home = Flow.home();
		home.findViewById(R.id.foot_relativeL_me).performClick();
		TestSupport.waitFor(() -> ((TextView) home.findViewById(R.id.me_userinfo_textV)).getText().length() > 0);
		// Resetting the flag first means the check after the result proves that the result set it.
		MeFragment.refreshActivity = false;

		home.findViewById(R.id.header_right_textV).performClick();
		Intent settings = Flow.waitForStart(UserInfoSettingActivity.class);
		assertEquals(phone, ((PersonInfoDao) settings.getSerializableExtra("intent_key")).phone);
		// A result for request code 999 with no data is enough to set the flag.
		shadowOf(home).receiveResult(settings, 999, null);
		assertTrue(MeFragment.refreshActivity);
	}
}
