/*
 * Walks the team money screens with a MoneyTeam made fresh before each test: a captain, one more
 * member and a team, with the captain signed in. Balances are seeded through the fixture's
 * endpoints. duesBook opens TeamInfoActivity with the parcelled team and follows its money row to
 * TeamDuesActivity. Each further screen is opened by a click and then built from the started
 * intent with opened. When a child screen finishes, returnTo hands its result back to the parent
 * with REQUEST as the request code, and the parent reloads. The server's balances are then read
 * through the fixture to check what was recorded.
 */
package com.taltetia.myteam.teaminfo;

import static com.taltetia.TestSupport.waitFor;
import static com.taltetia.myteam.teaminfo.MoneyTeam.opened;
import static com.taltetia.myteam.teaminfo.MoneyTeam.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.base.adapter.BaseVpAdapter;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.myteam.teaminfo.activity.ExpendActivity;
import com.taltetia.myteam.teaminfo.activity.IncomeActivity;
import com.taltetia.myteam.teaminfo.activity.TeamDuesActivity;
import com.taltetia.myteam.teaminfo.activity.TeamExpendActivity;
import com.taltetia.myteam.teaminfo.activity.TeamIncomeActivity;
import com.taltetia.myteam.teaminfo.activity.TeamPersonWalletDetailActivity;
import com.taltetia.myteam.teaminfo.activity.TeamPublicWalletDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The team money jobs (dues book, income, member dues, expenses, ledgers) through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class TeamMoneyTest extends AppTest {
	/**
	 * Request code passed to onActivityResult when a finished screen's result is returned. The
	 * parent screens are expected to accept this value.
	 */
	private static final int REQUEST = 10001;
	/**
	 * Rebuilt before each test, so each test starts with its own users, its own team and zero
	 * balances.
	 */
	private MoneyTeam t;

	@Before
	public void setUp() throws Exception {
		t = new MoneyTeam();
	}

	// ------------------------------------------------------------------ one test a job

	@Test
	public void duesBookShowsPublicMyAndMembersBalances() {
		// Public 100, captain 20, member 30.5. The book shows the public balance, the signed-in
		// captain's own 20, and the members' sum 20 + 30.5 = 50.50, listed as two rows including
		// the member's 30.50.
		t.teamMoney("teambalance", 100, "");
		t.memberIncome(t.captainId, 20);
		t.memberIncome(t.memberId, 30.5);
		TeamDuesActivity dues = duesBook();
		assertEquals("余额￥100.00", text(dues, R.id.dues_public_textV));
		assertEquals("我的余额￥20.00", text(dues, R.id.dues_member_textV));
		assertEquals("球员队费余额 合计￥50.50", text(dues, R.id.dues_team_list));
		assertEquals(2, rows(dues, R.id.dues_listV, R.id.dues_money).size());
		assertTrue(rows(dues, R.id.dues_listV, R.id.dues_money).contains("余额 ￥30.50"));
	}

	@Test
	public void incomeIntoThePublicFundRaisesTheBalance() {
		TeamDuesActivity dues = duesBook();
		TeamIncomeActivity income = open(dues, R.id.dues_income, TeamIncomeActivity.class);
		// Choosing the public row before typing routes the income to the public fund.
		income.findViewById(R.id.public_rl).performClick();
		type(income, R.id.public_money_editT, "50");
		type(income, R.id.content_editT, "赞助");
		income.findViewById(R.id.button).performClick();
		// Waiting for the screen to finish lets the request complete before the toast is read.
		// After the result is returned, the book reloads to 50.00, matching the server's
		// teambalance.
		waitFor(income::isFinishing);
		assertEquals("收入已入账", ShadowToast.getTextOfLatestToast());
		returnTo(dues, income, REQUEST);
		waitFor(() -> text(dues, R.id.dues_public_textV).equals("余额￥50.00"));
		assertEquals(50.0, t.team().teambalance, 0);
	}

	@Test
	public void duesPaidByMembersRaiseEachBalanceByItsAmount() {
		TeamDuesActivity dues = duesBook();
		TeamIncomeActivity income = open(dues, R.id.dues_income, TeamIncomeActivity.class);
		income.findViewById(R.id.person_rl).performClick();
		IncomeActivity pick = open(income, R.id.chongzhi, IncomeActivity.class);
		// Captain 12.5 and member 30 add to 42.50, shown as the total before submitting. Each
		// row's text formats its amount to two places (30 becomes 30.00).
		amountFor(pick, t.captainId).setText("12.5");
		amountFor(pick, t.memberId).setText("30");
		pick.findViewById(R.id.rel_right).performClick();
		returnTo(income, pick, REQUEST);
		assertEquals("￥42.50", text(income, R.id.amount));
		assertTrue(rows(income, R.id.listView, R.id.money_textV).contains("充值30.00元"));
		income.findViewById(R.id.button).performClick();
		waitFor(income::isFinishing);
		returnTo(dues, income, REQUEST);
		waitFor(() -> text(dues, R.id.dues_team_list).equals("球员队费余额 合计￥42.50"));
		// Each user's balance rises by exactly the amount typed on that user's row.
		assertEquals(30.0, t.balanceOf(t.memberId), 0);
		assertEquals(12.5, t.balanceOf(t.captainId), 0);
	}

	@Test
	public void expenseFromThePublicFundLowersTheBalance() {
		t.teamMoney("teambalance", 100, "");
		TeamDuesActivity dues = duesBook();
		TeamExpendActivity expend = open(dues, R.id.dues_expend, TeamExpendActivity.class);
		// The expense screen shows the public balance it may draw on; 100 − 35.5 leaves 64.50.
		assertEquals("￥100.00", text(expend, R.id.wallet_content));
		expend.findViewById(R.id.public_rl).performClick();
		type(expend, R.id.public_money_editT, "35.5");
		expend.findViewById(R.id.button).performClick();
		waitFor(expend::isFinishing);
		returnTo(dues, expend, REQUEST);
		waitFor(() -> text(dues, R.id.dues_public_textV).equals("余额￥64.50"));
	}

	@Test
	public void expenseSplitAmongChosenMembersLowersTheirBalances() {
		t.memberIncome(t.captainId, 20);
		t.memberIncome(t.memberId, 20);
		TeamDuesActivity dues = duesBook();
		TeamExpendActivity expend = open(dues, R.id.dues_expend, TeamExpendActivity.class);
		expend.findViewById(R.id.person_rl).performClick();
		// The 15 typed here is split among the chosen members. With both chosen each loses 7.5, so
		// the sum is 20 + 20 − 15 = 25.00 and the member keeps 12.5.
		type(expend, R.id.expend_list_editT, "15");
		ExpendActivity pick = open(expend, R.id.team_expend_imageV, ExpendActivity.class);
		// Every row's check box is clicked, choosing both members.
		for (View row : rowViews(pick, R.id.adapter_listview)) row.findViewById(R.id.expend_checkB).performClick();
		pick.findViewById(R.id.rel_right).performClick();
		returnTo(expend, pick, REQUEST);
		assertEquals(2, rows(expend, R.id.listView, R.id.name_textV).size());
		expend.findViewById(R.id.button).performClick();
		waitFor(expend::isFinishing);
		returnTo(dues, expend, REQUEST);
		waitFor(() -> text(dues, R.id.dues_team_list).equals("球员队费余额 合计￥25.00"));
		assertEquals(12.5, t.balanceOf(t.memberId), 0);
	}

	@Test
	public void publicLedgerListsIncomeAndExpenseNewestFirstTenAPullAndAFailedPullLosesNone() throws Exception {
		// Twelve entries are made: 50, then 1 to 10, then a 20 deduction. Ten arrive on the first
		// page. The amounts all differ, so twelve distinct right_top texts after the failed and
		// then good pull show that no entry was lost or repeated. Newest first puts the deduction
		// at row 0 in grey and the opening income of 50 at row 11 in green.
		t.teamMoney("teambalance", 50, "");
		for (int i = 1; i <= 10; i++) t.teamMoney("teambalance", i, "");
		t.teamMoney("teambalancededuction", 20, "买球");
		TeamDuesActivity dues = duesBook();
		dues.findViewById(R.id.dues_public_relativeL).performClick();
		TeamPublicWalletDetailActivity ledger = opened(dues, TeamPublicWalletDetailActivity.class);
		waitFor(() -> rows(ledger, R.id.adapter_listview, R.id.right_top).size() == 10);
		TestSupport.failedPullThenPull(ledger.findViewById(R.id.adapter_listview), () -> rows(ledger, R.id.adapter_listview, R.id.right_top).size() >= 12);
		assertEquals(12, new HashSet<String>(rows(ledger, R.id.adapter_listview, R.id.right_top)).size());
		List<View> rows = rowViews(ledger, R.id.adapter_listview);
		assertRow(rows.get(0), "买球", "-20.00", R.color.gray_303030);
		assertRow(rows.get(11), "公共资金收入", "+50.00", R.color.green_09bb07);
	}

	@Test
	public void duesLedgersShowMineOnOneTabAndEveryMembersOnTheOther() {
		t.memberIncome(t.captainId, 20);
		t.memberIncome(t.memberId, 30);
		TeamDuesActivity dues = duesBook();
		dues.findViewById(R.id.dues_member_relativeL).performClick();
		TeamPersonWalletDetailActivity ledger = opened(dues, TeamPersonWalletDetailActivity.class);
		// Tab 0 holds only the signed-in captain's entries (one of 20). Tab 1, opened from the
		// attendance_count_textV label, holds every member's entries, newest first. The member's
		// 30 is therefore row 0, and its left_top shows the member's user id.
		waitFor(() -> tabRows(ledger, 0).size() == 1);
		assertRow(tabRows(ledger, 0).get(0), "手动录入", "+20.00", R.color.green_09bb07);
		ledger.findViewById(R.id.attendance_count_textV).performClick();
		waitFor(() -> tabRows(ledger, 1).size() == 2);
		View newest = tabRows(ledger, 1).get(0);
		assertEquals(t.memberId + "", ((TextView) newest.findViewById(R.id.left_top)).getText().toString());
		assertRow(newest, "手动录入", "+30.00", R.color.green_09bb07);
	}

	@Test
	public void duesLedgersPullOnAfterAPullWithoutNetworkOrConnection() throws Exception {
		// Eleven captain entries of 1 to 11 give ten on the first page; the eleventh comes only
		// after a failed pull and then a good one.
		for (int i = 1; i <= 11; i++) t.memberIncome(t.captainId, i);
		TeamDuesActivity dues = duesBook();
		dues.findViewById(R.id.dues_member_relativeL).performClick();
		TeamPersonWalletDetailActivity ledger = opened(dues, TeamPersonWalletDetailActivity.class);
		waitFor(() -> tabRows(ledger, 0).size() == 10);
		TestSupport.failedPullThenPull(tabList(ledger, 0), () -> tabRows(ledger, 0).size() == 11);
		ledger.findViewById(R.id.attendance_count_textV).performClick();
		waitFor(() -> tabRows(ledger, 1).size() == 10);
		ConnectivityManager network = (ConnectivityManager) ledger.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved before going offline and restored afterwards, so the
		// retry on tab 1 has a connection again.
		NetworkInfo wifi = network.getActiveNetworkInfo();
		TestSupport.offline();
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) tabList(ledger, 1);
		pull.setRefreshing(false);
		TestSupport.pullUp(pull);
		assertFalse(pull.isRefreshing());
		shadowOf(network).setActiveNetworkInfo(wifi);
		TestSupport.failedPullThenPull(pull, () -> tabRows(ledger, 1).size() == 11);
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	@Test
	public void onlyTheCaptainMayRecordIncomeOrExpense() {
		// The member signs in instead of the captain. Each icon starts no screen and shows the
		// permission dialog, which is dismissed before the next icon.
		t.signInMember();
		TeamDuesActivity dues = duesBook();
		for (int icon : new int[] { R.id.dues_income, R.id.dues_expend }) {
			dues.findViewById(icon).performClick();
			assertNull(shadowOf(dues).getNextStartedActivity());
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("你没有权限录入,队长和管理员可操作", ((TextView) d.findViewById(R.id.textV_dialog_content)).getText().toString());
			d.dismiss();
		}
	}

	@Test
	public void incomeScreenShowsTheSumsAndEnablesOnlyForAnAmountAboveZero() {
		// The members' sum 5 + 7.25 = 12.25 and the public 80 are shown as totals. The button
		// stays off for ".", "0" and the empty string, and turns on at 0.5. Switching to the
		// member option clears the amount to 0.00 and turns the button off again.
		t.teamMoney("teambalance", 80, "");
		t.memberIncome(t.captainId, 5);
		t.memberIncome(t.memberId, 7.25);
		TeamIncomeActivity income = open(duesBook(), R.id.dues_income, TeamIncomeActivity.class);
		assertEquals("￥12.25", text(income, R.id.member_money_content));
		assertEquals("￥80.00", text(income, R.id.wallet_content));
		Button button = income.findViewById(R.id.button);
		assertFalse(button.isEnabled());
		income.findViewById(R.id.public_rl).performClick();
		for (String zero : new String[] { ".", "0", "" }) {
			type(income, R.id.public_money_editT, zero);
			assertFalse(zero, button.isEnabled());
		}
		type(income, R.id.public_money_editT, "0.5");
		assertTrue(button.isEnabled());
		assertEquals("￥0.50", text(income, R.id.amount));
		income.findViewById(R.id.person_rl).performClick();
		assertFalse(button.isEnabled());
		assertEquals("￥0.00", text(income, R.id.amount));
	}

	@Test
	public void memberIncomeKeepsOnlyAmountsAboveZeroRemembersThemAndDeleteRecounts() {
		TeamIncomeActivity income = open(duesBook(), R.id.dues_income, TeamIncomeActivity.class);
		income.findViewById(R.id.person_rl).performClick();
		IncomeActivity pick = open(income, R.id.chongzhi, IncomeActivity.class);
		// An amount of 0 is dropped, so only the member's 8 becomes a row. Reopening the picker
		// shows the kept 8.00 and an empty captain field. Deleting the row brings the total to
		// 0.00 and turns submit off.
		amountFor(pick, t.captainId).setText("0");
		amountFor(pick, t.memberId).setText("8");
		pick.findViewById(R.id.rel_right).performClick();
		returnTo(income, pick, REQUEST);
		assertEquals(1, rows(income, R.id.listView, R.id.money_textV).size());
		assertEquals("￥8.00", text(income, R.id.amount));
		IncomeActivity again = open(income, R.id.chongzhi, IncomeActivity.class);
		assertEquals("8.00", amountFor(again, t.memberId).getText().toString());
		assertEquals("", amountFor(again, t.captainId).getText().toString());
		rowViews(income, R.id.listView).get(0).findViewById(R.id.delete_imageV).performClick();
		assertEquals("￥0.00", text(income, R.id.amount));
		assertFalse(income.findViewById(R.id.button).isEnabled());
	}

	@Test
	public void splitExpenseNeedsAnAmountAndChosenMembersAndRemembersTheChoice() {
		TeamExpendActivity expend = open(duesBook(), R.id.dues_expend, TeamExpendActivity.class);
		View button = expend.findViewById(R.id.button);
		expend.findViewById(R.id.person_rl).performClick();
		assertEquals(View.VISIBLE, expend.findViewById(R.id.expend_list_rule).getVisibility());
		// A positive amount alone leaves the button off. Choosing row 1 turns it on, and typing 0
		// turns it off again. On reopening, only row 1 is still checked. Deleting the chosen
		// member's row turns the button off.
		type(expend, R.id.expend_list_editT, "10");
		assertFalse(button.isEnabled());
		ExpendActivity pick = open(expend, R.id.team_expend_imageV, ExpendActivity.class);
		rowViews(pick, R.id.adapter_listview).get(1).findViewById(R.id.expend_checkB).performClick();
		pick.findViewById(R.id.rel_right).performClick();
		returnTo(expend, pick, REQUEST);
		assertTrue(button.isEnabled());
		type(expend, R.id.expend_list_editT, "0");
		assertFalse(button.isEnabled());
		type(expend, R.id.expend_list_editT, "10");
		ExpendActivity again = open(expend, R.id.team_expend_imageV, ExpendActivity.class);
		List<View> rows = rowViews(again, R.id.adapter_listview);
		assertFalse(((CheckBox) rows.get(0).findViewById(R.id.expend_checkB)).isChecked());
		assertTrue(((CheckBox) rows.get(1).findViewById(R.id.expend_checkB)).isChecked());
		rowViews(expend, R.id.listView).get(0).findViewById(R.id.delete_imageV).performClick();
		assertFalse(button.isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	/** TeamInfoActivity (started with the team, as its starters do) opens the dues book from its money row. */
	private TeamDuesActivity duesBook() {
		// The team is fetched fresh, put under intent_key and parcelled as Android would deliver
		// it. Waiting for the member-sum label's prefix means the book has loaded before any test
		// reads it.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class).putExtra("intent_key", t.team());
		TeamInfoActivity info = Robolectric.buildActivity(TeamInfoActivity.class, MoneyTeam.parcelled(start)).setup().get();
		info.findViewById(R.id.team_info_money_relativeL).performClick();
		TeamDuesActivity dues = opened(info, TeamDuesActivity.class);
		waitFor(() -> text(dues, R.id.dues_team_list).startsWith("球员队费余额"));
		return dues;
	}

	/**
	 * Clicks a view on the given screen and builds the screen that click started. opened fails if
	 * that screen is of another class.
	 */
	private static <T extends Activity> T open(Activity from, int clicked, Class<T> screen) {
		from.findViewById(clicked).performClick();
		return opened(from, screen);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static ListView listOf(View v) {
		// A pull-to-refresh list is unwrapped to its ListView. Anything else must already be a
		// ListView, or the cast fails.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The list's member rows as the screen laid them out (header and footer views left out). */
	private static List<View> rowViews(View listOrPull) {
		TestSupport.waitFor(() -> true);
		ListView lv = listOf(listOrPull);
		// The explicit measure and layout at 480 by 4000 pixels make the ListView create the child
		// rows that getChildCount reads. Rows below 4000 pixels would not be created and so not
		// returned.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Child i sits at adapter position firstVisible + i. Header and footer positions are
			// skipped: with one header, ten rows and one footer (count 12), only positions 1 to 10
			// are kept.
			int pos = lv.getFirstVisiblePosition() + i;
			if (pos >= lv.getHeaderViewsCount() && pos < lv.getCount() - lv.getFooterViewsCount()) out.add(lv.getChildAt(i));
		}
		return out;
	}

	private static List<View> rowViews(Activity a, int listId) {
		return rowViews(a.findViewById(listId));
	}

	private static List<String> rows(Activity a, int listId, int textId) {
		List<String> out = new ArrayList<String>();
		for (View row : rowViews(a, listId)) out.add(((TextView) row.findViewById(textId)).getText().toString());
		return out;
	}

	/** The amount field of a member's row in the income list (rows are named by user id: no nicknames). */
	private static EditText amountFor(IncomeActivity pick, int userId) {
		for (View row : rowViews(pick, R.id.adapter_listview)) {
			// Rows are matched on the user id as text; if no row matches, AssertionError is
			// thrown.
			if (((TextView) row.findViewById(R.id.name_textV)).getText().toString().equals(userId + "")) {
				return (EditText) row.findViewById(R.id.money_textV);
			}
		}
		throw new AssertionError("no row for " + userId);
	}

	private static View tabList(TeamPersonWalletDetailActivity ledger, int tab) {
		// Each tab is a Fragment held in the pager adapter's dataList. Its list exists only once
		// the fragment has a view, so this is called after the ledger screen is set up.
		BaseVpAdapter<?> pages = (BaseVpAdapter<?>) ((android.support.v4.view.ViewPager) ledger.findViewById(R.id.attendance_viewP)).getAdapter();
		return ((Fragment) pages.dataList.get(tab)).getView().findViewById(R.id.adapter_listview);
	}

	private static List<View> tabRows(TeamPersonWalletDetailActivity ledger, int tab) {
		return rowViews(tabList(ledger, tab));
	}

	private static void assertRow(View row, String label, String amount, int colour) {
		assertEquals(label, ((TextView) row.findViewById(R.id.left_bottom)).getText().toString());
		TextView money = (TextView) row.findViewById(R.id.right_top);
		assertEquals(amount, money.getText().toString());
		// The colour is resolved through the app's resources and compared with the amount's text
		// colour: green for income and grey for expense in the tests above.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(colour), money.getCurrentTextColor());
	}
}
