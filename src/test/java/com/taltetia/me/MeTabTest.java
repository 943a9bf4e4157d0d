/*
 * Drives the Me tab of the home screen after a real registration and login, checking the summary
 * it shows, the screen each of its rows starts, and the unread-message marks. Each test starts a
 * fresh account with MeFlow.newUser and reaches the fragment with MeFlow.meTab, which waits for
 * the summary data before returning. Unread state is seeded through the "sms_count" preference
 * before the tab is opened. The team-message test hands the message screen's result back to the
 * home activity, and that result is what clears the marks.
 */
package com.taltetia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.album.activity.MyAlbumActivity;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.me.activity.TouChuanSmsActivity;
import com.taltetia.me.setting.SettingActivity;
import com.taltetia.me.wallet.MyWalletActivity;
import com.taltetia.myteam.activity.HistoryActivity;
import com.taltetia.user.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTest {

	@Test
	public void meTabShowsMySummaryAndOpensItsRows() throws Exception {
		String phone = MeFlow.newUser();
		// Written before meTab so the tab finds a count of 2 when it loads its summary.
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "sms_count", "2");
		MeFragment me = MeFlow.meTab();
		View root = me.getView();

		assertEquals(phone, ((android.widget.TextView) root.findViewById(R.id.me_userinfo_textV)).getText().toString());
		assertEquals("圈圈号: " + DataManage.qqId,
				((android.widget.TextView) root.findViewById(R.id.me_account_number)).getText().toString());
		// A nonzero stored count is what makes the tab show its unread flag.
		assertEquals(View.VISIBLE, me.unreadFlag.getVisibility());

		// Each row click is checked against the activity it starts before the next row is clicked.
		root.findViewById(R.id.me_userinfo_relativeL).performClick();
		Intent info = Flow.waitForStart(MyInfoActivity.class);
		// The profile screen gets the account's id under "intent_key" and the phone under
		// "phone_number", the same extras ProfileTest builds by hand for another user's profile.
		assertEquals(DataManage.qqId, info.getStringExtra("intent_key"));
		assertEquals(phone, info.getStringExtra("phone_number"));
		root.findViewById(R.id.me_wallet_relativeL).performClick();
		Flow.waitForStart(MyWalletActivity.class);
		root.findViewById(R.id.me_album_relativeL).performClick();
		assertEquals(DataManage.qqId, Flow.waitForStart(MyAlbumActivity.class).getStringExtra("quanquan_id"));
		root.findViewById(R.id.me_history_relativeL).performClick();
		Flow.waitForStart(HistoryActivity.class);
		root.findViewById(R.id.me_setting_relativeL).performClick();
		Flow.waitForStart(SettingActivity.class);
	}

	@Test
	public void inviteFetchesTheShareContentAndOpensTheSharePanel() throws Exception {
		MeFlow.newUser();
		MeFragment me = MeFlow.meTab();
		me.getView().findViewById(R.id.me_invite_relativeL).performClick();
		// The invite row asks the server for the share content first; the helper waits for the
		// share panel built from that answer.
		Flow.waitForShareOfServerContent();
	}

	@Test
	public void leavingTeamMessagesClearsTheUnreadMarks() throws Exception {
		MeFlow.newUser();
		FbSharedP.setString(RuntimeEnvironment.getApplication(), "sms_count", "3");
		MeFragment me = MeFlow.meTab();
		HomeActivity home = (HomeActivity) me.getActivity();
		assertEquals(View.VISIBLE, home.unreadSms.getVisibility());

		me.getView().findViewById(R.id.me_chat_relativeL).performClick();
		Intent started = Flow.waitForStart(TouChuanSmsActivity.class);
		// Under Robolectric the fragment's click only records the start, so the recorded intent is
		// built into a real activity to let its back handling run.
		TouChuanSmsActivity sms = Robolectric.buildActivity(TouChuanSmsActivity.class, started).setup().get();
		sms.onBackPressed();
		// Back press leaves result code 1003; deliverResult then passes that result to the home
		// activity as if the message screen had returned to it.
		assertEquals(1003, shadowOf(sms).getResultCode());
		Flow.deliverResult(home, started, sms);

		assertEquals(View.INVISIBLE, me.unreadFlag.getVisibility());
		assertEquals(View.INVISIBLE, home.unreadSms.getVisibility());
		// The stored count is emptied rather than set to "0", which is why isEmpty is the check.
		assertTrue(FbSharedP.getString(RuntimeEnvironment.getApplication(), "sms_count").isEmpty());
	}
}
