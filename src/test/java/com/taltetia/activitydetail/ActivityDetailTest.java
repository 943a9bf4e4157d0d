/*
 * Robolectric tests of the activity detail screen, the sign-up payment screen, pitch search and
 * the sign-up list, run against the back end that AppTest starts before each test. Each test first
 * builds its users, teams and activities through Match's HTTP calls. It then drives the screens
 * and checks both what they show and what the server holds afterwards, via Match.get. Match.logIn
 * also makes that user the app's session, so the acting user is always logged in last before their
 * screens open. dropConnections makes requests fail in transport to test that failures change
 * nothing.
 */
package com.taltetia.activitydetail;

import static com.taltetia.activitydetail.Match.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;
import com.pingplusplus.android.PaymentActivity;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.map.MapsActivity;
import com.taltetia.me.activity.MyInfoActivity;
import com.taltetia.myteam.activitydetail.activity.ActivityDetailActivity;
import com.taltetia.myteam.activitydetail.activity.ApplyNameListActivity;
import com.taltetia.myteam.activitydetail.activity.ApplyPayActivity;
import com.taltetia.myteam.activitydetail.activity.SearchActivityFieldActivity;
import com.taltetia.user.Flow;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Viewing an activity, signing up (team fee, wallet deposit, top-up), cancelling, sharing, the sign-up list. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDetailTest extends AppTest {

	/**
	 * The extra carries the activity as the server returns it, the same object a list screen
	 * passes on. waitFor with a condition that is already true just idles the main looper once. So
	 * the screen's first requests may still be running when this returns.
	 */
	static ActivityDetailActivity openDetail(int id, String token) throws Exception {
		Intent intent = new Intent(Match.app(), ActivityDetailActivity.class).putExtra("intent_key", Match.activity(id, token));
		ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> true);
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the server's sign-up list directly, not the screen's copy; the limit of 100 caps the
	 * count these tests can see.
	 */
	static JsonNode signups(int actId, String token) throws Exception {
		return Match.get("/activity/activities/" + actId + "/signup_list?offset=0&limit=100", token);
	}

	/** J23: the detail shows the activity's terms; call, map and sign-up list lead on. */
	@Test
	public void detailShowsTheTermsAndLeadsToCallMapAndNameList() throws Exception {
		String captain = Match.newUser();
		String token = Match.logIn(captain);
		int team = Match.createTeam(captain, token);
		String address = Match.unique("体育中心");
		// Published with team fee 300, minimum 6 and a start one day ahead, so the activity is
		// still open for sign-up.
		int id = Match.publish(token, team, 4, "300", 6, System.currentTimeMillis() + DAY, address);

		ActivityDetailActivity detail = openDetail(id, token);
		assertEquals(address, text(detail, R.id.activity_detail_place_textV));
		// The player count shown comes from soccerpersonnum, which Match.publish always sends as
		// 7.
		assertEquals("7人制", text(detail, R.id.activity_detail_system_textV));
		// No one has signed up yet; the limit of 20 is the personmaxlimit that Match.publish
		// always sends.
		assertEquals("已报0人,限报20人", text(detail, R.id.activity_detail_namelist_content_textV));
		// The cost string "300" is shown with two decimals.
		assertEquals("球队公共资金支付￥300.00/场", text(detail, R.id.activity_detail_money_content_textV));
		// Match.publish sends an empty actsummary, so the screen shows its placeholder text.
		assertEquals("暂无活动概要", text(detail, R.id.activity_detail_notice_textV));
		// Date and time format: four-digit year, two-digit month and day, one non-space token,
		// then HH:mm.
		assertTrue(text(detail, R.id.activity_detail_clock_textV).matches("\\d{4}年\\d{2}月\\d{2}日 \\S+ \\d{2}:\\d{2}"));
		assertTrue(detail.findViewById(R.id.activity_detail_button).isEnabled());

		detail.findViewById(R.id.activity_detail_phone_relativeL).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial target is the publisher's phone number, which is also the user name that
		// newUser returns.
		assertEquals("tel:" + captain, dial.getData().toString());

		detail.findViewById(R.id.activity_detail_system_relativeL).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the latitude fixed in Match.publish, compared within 1e-6.
		assertEquals(30.6663, map.getDoubleExtra("endLat", 0), 1e-6);

		detail.findViewById(R.id.activity_detail_namelist_relativeL).performClick();
		Intent names = shadowOf(detail).getNextStartedActivity();
		assertEquals(ApplyNameListActivity.class.getName(), names.getComponent().getClassName());
		// The sign-up list screen gets the activity id as a string, not an int.
		assertEquals(id + "", names.getStringExtra("intent_key"));
	}

	/** J24: a team-fee activity is signed up for directly; afterwards the button shows "signed up". While the
	 *  connection drops, the detail, its sign-up and the sign-up list stay open and no sign-up is made. */
	@Test
	public void memberSignsUpForTeamFeeActivity() throws Exception {
		String captain = Match.newUser(), member = Match.newUser();
		String memberToken = Match.logIn(member);
		String token = Match.logIn(captain);
		int team = Match.createTeam(captain, token);
		Match.join(team, memberToken);
		int id = Match.publish(token, team, 3, "200", 2, System.currentTimeMillis() + DAY, Match.unique("球场"));

		// The captain's login replaced the member's session, so the member logs in again before
		// opening screens as the member.
		Match.logIn(member);
		// With connections dropped, loading the detail, clicking sign-up and loading the name list
		// all fail in transport; the asserts below check that nothing reached the server.
		TestSupport.dropConnections(true);
		ActivityDetailActivity detail = openDetail(id, memberToken);
		TestSupport.waitForAnswers();
		detail.findViewById(R.id.activity_detail_button).performClick();
		TestSupport.waitForAnswers();
		ApplyNameListActivity names = Flow.open(ApplyNameListActivity.class,
				new Intent(Match.app(), ApplyNameListActivity.class).putExtra("intent_key", id + ""));
		TestSupport.waitForAnswers();
		assertEquals(0, ((ListView) names.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(0, signups(id, token).size());

		TestSupport.dropConnections(false);
		detail.findViewById(R.id.activity_detail_button).performClick();
		// The sign-up is made only once the connection is back; its result appears as a dialog,
		// which is awaited before its text is read.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("报名成功", Flow.dialogContent());
		Flow.confirmDialog();
		// After confirming, the screen reloads the activity; the count moves from 0 to 1.
		TestSupport.waitFor(() -> text(detail, R.id.activity_detail_namelist_content_textV).startsWith("已报1人"));
		// A signed-up user cannot sign up twice, so the button becomes disabled.
		TestSupport.waitFor(() -> !detail.findViewById(R.id.activity_detail_button).isEnabled());

		assertEquals(1, signups(id, token).size());
		assertEquals(member, signups(id, token).get(0).path("username").asText());
	}

	/** J26: an AA activity freezes the share of the field cost by the minimum head count from the wallet. */
	@Test
	public void aaSignUpFreezesTheDepositFromTheWallet() throws Exception {
		String captain = Match.newUser(), member = Match.newUser();
		String memberToken = Match.logIn(member);
		Match.topUp("50", memberToken);
		String token = Match.logIn(captain);
		// Team id 0 makes this a non-team activity (acttype 1) with payment type 1, cost 100 and
		// minimum 6.
		int id = Match.publish(token, 0, 1, "100", 6, System.currentTimeMillis() + DAY, Match.unique("公园"));

		Match.logIn(member);
		ActivityDetailActivity detail = openDetail(id, memberToken);
		detail.findViewById(R.id.activity_detail_button).performClick();
		// This kind of activity is not signed up directly: the click opens the payment screen with
		// the activity.
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals(ApplyPayActivity.class.getName(), started.getComponent().getClassName());
		ApplyPayActivity pay = Flow.open(ApplyPayActivity.class, started);
		// The wallet balance arrives asynchronously; the 50 topped up above must be shown before
		// confirm is pressed.
		TestSupport.waitFor(() -> text(pay, R.id.wallet_money).equals("￥50.00"));
		assertEquals("￥16.68", text(pay, R.id.cash_money));
		assertEquals("冻结16.68元,确认报名", text(pay, R.id.confirm));
		assertEquals("在线支付-AA制", text(pay, R.id.cash_mode));

		pay.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("报名成功，已冻结16.68元", Flow.dialogContent());
		Flow.confirmDialog();
		// Result code 1002 tells the detail screen the sign-up happened, and the static isRefresh
		// flag makes it reload.
		assertEquals(1002, shadowOf(pay).getResultCode());
		assertTrue(pay.isFinishing());
		assertTrue(ActivityDetailActivity.isRefresh);

		// Worked example: 50 topped up minus the 16.68 frozen leaves 33.32 in the wallet.
		assertEquals(33.32, Match.balance(memberToken), 0.001);
		assertEquals(1, signups(id, token).size());
	}

	/** J27: with too little in the wallet, confirm offers a top-up, which goes to payment and stays unpaid. A paid
	 *  top-up is told and reloads the balance, so the sign-up then goes through (a first try whose connection drops
	 *  makes none). Confirm before the wallet has come fetches it. */
	@Test
	public void shortWalletOffersTopUpThatStaysUnpaidUntilPaid() throws Exception {
		String captain = Match.newUser(), member = Match.newUser();
		String memberToken = Match.logIn(member);
		String token = Match.logIn(captain);
		// Cost 30 with minimum 2 against an empty wallet, so confirm always runs short and offers
		// a top-up.
		int id = Match.publish(token, 0, 2, "30", 2, System.currentTimeMillis() + DAY, Match.unique("公园"));

		Match.logIn(member);
		// The payment screen opens while requests fail, so its wallet fetch fails and the balance
		// is not yet known.
		TestSupport.dropConnections(true);
		ApplyPayActivity pay = Flow.open(ApplyPayActivity.class,
				new Intent(Match.app(), ApplyPayActivity.class).putExtra("intent_key", Match.activity(id, memberToken)));
		TestSupport.waitForAnswers();
		TestSupport.dropConnections(false);
		// Pressed before any balance has arrived, confirm fetches the wallet instead of offering
		// the top-up.
		pay.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(() -> text(pay, R.id.wallet_money).equals("￥0.00"));

		Intent payment = topUp(pay);
		// The charge string names the Alipay channel because the Alipay box was ticked in the
		// top-up dialog.
		assertTrue(payment.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("alipay"));
		PaymentActivity provider = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
		// Left alone, the payment screen reports the payment as cancelled, so nothing is paid.
		assertEquals("cancel", shadowOf(provider).getResultIntent().getStringExtra("pay_result"));
		Flow.deliverResult(pay, payment, provider);
		// A cancelled top-up changes neither the balance nor the sign-ups.
		assertEquals(0, Match.balance(memberToken), 0.001);
		assertEquals(0, signups(id, token).size());

		payment = topUp(pay);
		// testPays makes the payment screen pay and finish; finally resets it so later tests again
		// see a cancel.
		PaymentActivity.testPays = true;
		try {
			PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
			TestSupport.waitFor(paid::isFinishing);
			Flow.deliverResult(pay, payment, paid);
		} finally {
			PaymentActivity.testPays = false;
		}
		assertEquals("success", Flow.toast());
		// A paid top-up makes the screen reload the wallet, which now holds the 30 just paid.
		TestSupport.waitFor(() -> text(pay, R.id.wallet_money).equals("￥30.00"));

		TestSupport.dropConnections(true);
		pay.findViewById(R.id.confirm).performClick();
		TestSupport.waitForAnswers();
		// The first confirm fails in transport and must leave the server without a sign-up.
		assertEquals(0, signups(id, token).size());
		TestSupport.dropConnections(false);
		pay.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && Flow.dialogContent().startsWith("报名成功"));
		assertEquals(1, signups(id, token).size());
	}

	/** Confirm with too little in the wallet offers a top-up; 30 by Alipay goes to the payment screen. */
	private static Intent topUp(ApplyPayActivity pay) {
		// The wallet is short, so confirm opens the top-up dialog instead of signing up; it is the
		// latest dialog shown.
		pay.findViewById(R.id.confirm).performClick();
		android.app.Dialog topUp = ShadowDialog.getLatestDialog();
		assertEquals("本次报名需冻结报名保证金30.0元,圈圈钱包余额不足,请充值并完成报名",
				((TextView) topUp.findViewById(R.id.textV_dialog_title)).getText().toString());
		((TextView) topUp.findViewById(R.id.money_editT)).setText("30");
		topUp.findViewById(R.id.zfb_checkB).performClick();
		topUp.findViewById(R.id.textV_dialog_confirm).performClick();
		return Flow.waitForStart(PaymentActivity.class);
	}

	/** The activity's pitch search: a new keyword after a pull-up lists that keyword's pitches from its first page. */
	@Test
	public void pitchSearchListsANewKeywordFromItsFirstPage() throws Exception {
		SearchActivityFieldActivity search = Flow.open(SearchActivityFieldActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.seek_team_listV);
		ListView list = pull.getRefreshableView();
		// Header and footer views are counted by the adapter but are not data rows, so they are
		// subtracted.
		Callable<Integer> rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// The first page with no keyword holds 7 pitches.
		TestSupport.waitFor(() -> rows.call() == 7);
		// A pull-up asks for the next page; the keyword search that follows must start again from
		// the first page, not append to that page.
		TestSupport.pullUp(pull);
		((TextView) search.findViewById(R.id.seek_team_search)).setText("体育中心");
		search.findViewById(R.id.seek_team_search_imageV).performClick();
		// Only 2 pitches match the keyword, so the list is replaced rather than extended.
		TestSupport.waitFor(() -> rows.call() == 2);
	}

	/** J25: the publisher's menu cancels the activity; the server refunds and the detail shows it ended. */
	@Test
	public void publisherCancelsTheActivity() throws Exception {
		String captain = Match.newUser();
		String token = Match.logIn(captain);
		// Published by the logged-in user, who then opens the detail as its publisher.
		int id = Match.publish(token, 0, 2, "30", 2, System.currentTimeMillis() + DAY, Match.unique("公园"));

		ActivityDetailActivity detail = openDetail(id, token);
		detail.findViewById(R.id.rel_right).performClick();
		View menu = shadowOf(Match.app()).getLatestPopupWindow().getContentView();
		// The publisher's menu shows the item that the other user's menu hides.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.pop_1).getVisibility());
		menu.findViewById(R.id.menu_linearL2).performClick();

		// After cancelling, the screen reloads and disables the sign-up button; the server reports
		// the manually cancelled status.
		TestSupport.waitFor(() -> !detail.findViewById(R.id.activity_detail_button).isEnabled());
		assertEquals("MANAL_CANCEL", Match.get("/activity/activities/" + id, token).path("stat").asText());
	}

	/** Who may cancel: others get only the share item (which shares); an ended activity can't be cancelled. */
	@Test
	public void othersOnlyShareAndEndedActivitiesStay() throws Exception {
		String captain = Match.newUser(), other = Match.newUser();
		String otherToken = Match.logIn(other);
		String token = Match.logIn(captain);
		int open = Match.publish(token, 0, 2, "30", 2, System.currentTimeMillis() + DAY, Match.unique("公园"));
		// Minimum 0 and a start one day ago, so the server reports it as ended normally.
		int ended = Match.publish(token, 0, 2, "30", 0, System.currentTimeMillis() - DAY, Match.unique("公园"));

		ActivityDetailActivity mine = openDetail(ended, token);
		mine.findViewById(R.id.rel_right).performClick();
		shadowOf(Match.app()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_linearL2).performClick();
		// Cancelling an ended activity is refused with a toast, and the server status stays
		// unchanged.
		Flow.waitForToast("点击无效,活动已完成");
		assertEquals("NORMAL_END", Match.get("/activity/activities/" + ended, token).path("stat").asText());

		// The other user logs in again, so the second detail opens under that user's session.
		Match.logIn(other);
		ActivityDetailActivity theirs = openDetail(open, otherToken);
		theirs.findViewById(R.id.rel_right).performClick();
		PopupWindow pop = shadowOf(Match.app()).getLatestPopupWindow();
		assertEquals(View.GONE, pop.getContentView().findViewById(R.id.pop_1).getVisibility());
		pop.getContentView().findViewById(R.id.menu_linearL3).performClick();
		Flow.waitForShareOfServerContent();
		// Choosing share closes the menu; the open activity stays in sign-up.
		assertFalse(pop.isShowing());
		assertEquals("SIGNING_UP", Match.get("/activity/activities/" + open, token).path("stat").asText());
	}

	/** J28: the sign-up list names who signed up; a row opens that user's profile, with the user's teams. */
	@Test
	public void signUpListOpensAProfile() throws Exception {
		String captain = Match.newUser(), member = Match.newUser();
		String memberToken = Match.logIn(member);
		String token = Match.logIn(captain);
		// Cost 0, so the member's sign-up by direct API call needs no payment.
		int id = Match.publish(token, 0, 2, "0", 2, System.currentTimeMillis() + DAY, Match.unique("公园"));
		Match.signUp(id, memberToken);
		// The member's own team is what the profile's team list must show at the end.
		int team = Match.createTeam(member, memberToken);
		int memberId = Match.get("/user/userinfos/" + member, token).path("id").asInt();
		Flow.home(); // it logs in to chat, as before any screen the user reaches from it
		// The home screen logs in to chat asynchronously; the list is opened only once the chat
		// user matches the app's id.
		TestSupport.waitFor(() -> DataManage.qqId.equals(EMClient.getInstance().getCurrentUser()));

		ApplyNameListActivity names = Flow.open(ApplyNameListActivity.class,
				new Intent(Match.app(), ApplyNameListActivity.class).putExtra("intent_key", id + ""));
		ListView list = (ListView) names.findViewById(R.id.listView);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		// The adapter builds the row view directly, so its text can be read without laying out the
		// list.
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the member's numeric id from the server, not the phone number.
		assertEquals(memberId + "", ((TextView) row.findViewById(R.id.apply_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent profile = shadowOf(names).getNextStartedActivity();
		assertEquals(MyInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen receives the user id as a string.
		assertEquals(memberId + "", profile.getStringExtra("intent_key"));
		MyInfoActivity info = Flow.open(MyInfoActivity.class, profile);
		// The profile loads its team list asynchronously; the wait ends when it holds exactly the
		// member's one team.
		TestSupport.waitFor(() -> {
			ListView teams = (ListView) info.findViewById(R.id.my_info_base_listV);
			return teams != null && teams.getAdapter() != null && teams.getAdapter().getCount() == 1
					&& team == ((MyTeamResponseDao) teams.getAdapter().getItem(0)).id;
		});
	}
}
