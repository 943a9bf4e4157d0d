/*
 * Covers the wallet screens reached from the Me tab: balance, statement with paging, recharge
 * through the payment screen, withdrawal and its rules. Money is put in with MeFlow.fund, which
 * creates and settles a charge on the server, and results are checked both on screen and against
 * the server's balance. openWallet and openFrom turn each row click into a started activity built
 * by Flow.open; WithdrawalAccountTest reuses both. A recharge runs the payment screen and hands
 * its result back to the recharge screen, which is where success or cancellation shows.
 */
package com.taltetia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.TestSupport;
import com.taltetia.me.wallet.AddMoneyActivity;
import com.taltetia.me.wallet.MyWalletActivity;
import com.taltetia.me.wallet.MyWalletDetailActivity;
import com.taltetia.me.wallet.drwamoney.DrawMoneyActivity;
import com.taltetia.me.wallet.drwamoney.DrawMoneyRuleActivity;
import com.taltetia.user.Flow;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {

	/** The wallet screen as the Me tab opens it, with the balance loaded. */
	static MyWalletActivity openWallet(String shown) {
		MeFlow.meTab().getView().findViewById(R.id.me_wallet_relativeL).performClick();
		MyWalletActivity wallet = Flow.open(MyWalletActivity.class, Flow.waitForStart(MyWalletActivity.class));
		// Waits until DataManage.walletAmount is set and the label equals shown, the balance with
		// two decimals: fund "12.5" shows "12.50".
		TestSupport.waitFor(() -> DataManage.walletAmount != null && shown.equals(MeFlow.text(wallet, R.id.wallet_money_textV)));
		return wallet;
	}

	/**
	 * Clicks the view with id row on from, waits for the start of cls and builds that activity
	 * from the recorded intent, so the new screen runs with the extras its caller put in.
	 */
	static <T extends Activity> T openFrom(Activity from, int row, Class<T> cls) {
		from.findViewById(row).performClick();
		return Flow.open(cls, Flow.waitForStart(cls));
	}

	@Test
	public void walletShowsMyBalance() throws Exception {
		MeFlow.newUser();
		MeFlow.fund("12.5");
		openWallet("12.50");
	}

	@Test
	public void statementListsMyWalletEntries() throws Exception {
		MeFlow.newUser();
		MeFlow.fund("30");
		MyWalletActivity wallet = openWallet("30.00");
		MyWalletDetailActivity detail = openFrom(wallet, R.id.rel_right, MyWalletDetailActivity.class);
		ListView list = MeFlow.list(detail, R.id.adapter_listview);
		// One charge gives exactly one statement entry.
		TestSupport.waitFor(() -> MeFlow.rows(list) == 1);
		View row = MeFlow.row(list, 0);
		assertEquals("充值", ((TextView) row.findViewById(R.id.detail_type)).getText().toString());
		// A credit shows with a plus sign and two decimals.
		assertEquals("+30.00", ((TextView) row.findViewById(R.id.detail_money)).getText().toString());
	}

	/** A statement page that fails to load stops the spinner and is asked for again by the next pull. */
	@Test
	public void statementPageThatFailsLoadsOnTheNextPull() throws Exception {
		MeFlow.newUser();
		// Charges of 1 through 12 sum to 78 (12 × 13 / 2) and make twelve entries, two more than
		// the first page of 10 shows.
		for (int i = 1; i <= 12; i++) {
			MeFlow.fund(i + "");
		}
		MyWalletDetailActivity detail = openFrom(openWallet("78.00"), R.id.rel_right, MyWalletDetailActivity.class);
		PullToRefreshListView pull = detail.findViewById(R.id.adapter_listview);
		ListView list = MeFlow.list(detail, R.id.adapter_listview);
		TestSupport.waitFor(() -> MeFlow.rows(list) == 10);
		// With connections dropped the pull for the second page fails; waitForAnswers lets it
		// finish before connections are restored.
		TestSupport.dropConnections(true);
		TestSupport.pullUp(pull);
		TestSupport.waitForAnswers();
		TestSupport.dropConnections(false);
		// The next pull asks for the same page again and brings the list to 12 rows.
		TestSupport.pullUp(pull);
		TestSupport.waitFor(() -> MeFlow.rows(list) == 12);

		// With the device offline, a pull must not leave the list refreshing; the flag is cleared
		// first so the assert sees only this pull.
		TestSupport.offline();
		pull.setRefreshing(false);
		TestSupport.pullUp(pull);
		assertFalse(pull.isRefreshing());
	}

	/** Enters the amount on the recharge screen and pays; returns the payment screen's answer handed back. */
	private static AddMoneyActivity recharge(String amount, int channelRow) {
		// Opens the wallet expecting "0.00", so this helper suits only tests starting from an
		// empty wallet.
		AddMoneyActivity add = openFrom(openWallet("0.00"), R.id.wallet_add_money_relativeL, AddMoneyActivity.class);
		add.findViewById(channelRow).performClick();
		Flow.type(add, R.id.add_money_editT, amount);
		add.findViewById(R.id.add_button).performClick();
		Intent started = Flow.waitForStart(PaymentActivity.class);
		PaymentActivity pay = Flow.open(PaymentActivity.class, started);
		// The payment screen finishes on its own; its result is then handed to the recharge
		// screen, which shows the outcome.
		TestSupport.waitFor(pay::isFinishing);
		Flow.deliverResult(add, started, pay);
		return add;
	}

	private static String alert() {
		// Message text of the most recent alert dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void unpaidRechargeSaysCancelledAndTheBalanceStays() throws Exception {
		MeFlow.newUser();
		AddMoneyActivity add = recharge("20", R.id.wallet_zfb_relativeL);
		// An unpaid recharge shows this message, and neither the label nor the server balance
		// moves from zero.
		assertEquals("\n取消充值", alert());
		assertEquals("0.00", MeFlow.text(add, R.id.money));
		assertEquals(0.0, MeFlow.balance(), 0.001);
	}

	@Test
	public void withdrawalGoesOutAndTheBalanceDrops() throws Exception {
		MeFlow.newUser();
		MeFlow.fund("50");
		MeFlow.bindAccount("alipay", "me@example.com");
		DrawMoneyActivity draw = openFrom(openWallet("50.00"), R.id.wallet_draw_money_relativeL, DrawMoneyActivity.class);
		assertEquals("50.00", MeFlow.text(draw, R.id.money));

		Flow.type(draw, R.id.draw_money_editT, "20");
		draw.findViewById(R.id.draw_money_button).performClick();
		TestSupport.waitFor(() -> "30.00".equals(MeFlow.text(draw, R.id.money)));
		assertEquals(30.0, MeFlow.balance(), 0.001);
	}

	@Test
	public void withdrawalRulesOpenFromTheWithdrawScreen() throws Exception {
		MeFlow.newUser();
		DrawMoneyActivity draw = openFrom(openWallet("0.00"), R.id.wallet_draw_money_relativeL, DrawMoneyActivity.class);
		DrawMoneyRuleActivity rules = openFrom(draw, R.id.draw_rule_relativeL, DrawMoneyRuleActivity.class);
		assertEquals("提现规则说明", MeFlow.text(rules, R.id.tv_title));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aPaidRechargeCreditsTheWallet() throws Exception {
		MeFlow.newUser();
		// A static flag that makes the payment screen report a paid result; the finally block
		// resets it so later tests see unpaid payments even when an assert fails.
		PaymentActivity.testPays = true;
		try {
			AddMoneyActivity add = recharge("20", R.id.wallet_zfb_relativeL);
			assertEquals("充值成功", alert());
			assertEquals("20.00", MeFlow.text(add, R.id.money));
		} finally {
			PaymentActivity.testPays = false;
		}
		// The server balance is checked after the reset and must show the 20 paid in.
		assertEquals(20.0, MeFlow.balance(), 0.001);
	}

	@Test
	public void rechargeNeedsAnAmountAndPaysThroughTheChosenChannel() throws Exception {
		MeFlow.newUser();
		AddMoneyActivity add = openFrom(openWallet("0.00"), R.id.wallet_add_money_relativeL, AddMoneyActivity.class);
		// An empty amount is refused; below, 0.001 is refused with the same message.
		add.findViewById(R.id.add_button).performClick();
		assertEquals("请输入充值金额", Flow.toast());
		Flow.type(add, R.id.add_money_editT, "0.001");
		add.findViewById(R.id.add_button).performClick();
		assertEquals("请输入充值金额", Flow.toast());

		// The chosen channel row decides the charge's channel, "wx" here.
		add.findViewById(R.id.wallet_wx_relativeL).performClick();
		Flow.type(add, R.id.add_money_editT, "5");
		add.findViewById(R.id.add_button).performClick();
		// The charge JSON passed to the payment screen under this extra key; its channel must
		// follow the chosen row.
		String charge = Flow.waitForStart(PaymentActivity.class).getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		assertEquals("wx", MeFlow.json(charge).get("channel").getTextValue());
	}

	@Test
	public void withdrawalNeedsADefaultAccountAnAmountAndEnoughBalance() throws Exception {
		MeFlow.newUser();
		MeFlow.fund("10");
		DrawMoneyActivity draw = openFrom(openWallet("10.00"), R.id.wallet_draw_money_relativeL, DrawMoneyActivity.class);
		// With no bound account even a valid amount is refused, before any amount check.
		Flow.type(draw, R.id.draw_money_editT, "5");
		draw.findViewById(R.id.draw_money_button).performClick();
		Flow.waitForToast("请设置默认提现账户");

		MeFlow.bindAccount("alipay", "me@example.com");
		Flow.type(draw, R.id.draw_money_editT, "");
		draw.findViewById(R.id.draw_money_button).performClick();
		Flow.waitForToast("请输入提现金额");
		// 10.01 against a balance of 10.00 is refused as insufficient.
		Flow.type(draw, R.id.draw_money_editT, "10.01");
		draw.findViewById(R.id.draw_money_button).performClick();
		Flow.waitForToast("余额不足");
		// A lone "." counts as no amount.
		Flow.type(draw, R.id.draw_money_editT, ".");
		draw.findViewById(R.id.draw_money_button).performClick();
		Flow.waitForToast("请输入提现金额");
		// None of the refused attempts changed the server balance.
		assertEquals(10.0, MeFlow.balance(), 0.001);
	}

	@Test
	public void withdrawalGoesToTheDefaultAccount() throws Exception {
		MeFlow.newUser();
		MeFlow.fund("10");
		MeFlow.bindAccount("alipay", "first@example.com");
		MeFlow.bindAccount("unionpay", "6222000011112222");
		// Picks the account whose isdefualt is false; with two bound, that is the second one.
		int second = 0;
		for (JsonNode a : MeFlow.get("/order/bindaccounts")) {
			if (!a.get("isdefualt").getBooleanValue()) {
				second = a.get("id").getIntValue();
			}
		}
		// The PUT makes the second account the default on the server before the screen opens.
		Flow.http("PUT", "/qqzq/rest/order/bindaccounts/" + second, "{}", Flow.token());
		DrawMoneyActivity draw = openFrom(openWallet("10.00"), R.id.wallet_draw_money_relativeL, DrawMoneyActivity.class);
		Flow.type(draw, R.id.draw_money_editT, "4");
		draw.findViewById(R.id.draw_money_button).performClick();
		// 10 − 4 leaves 6.00.
		TestSupport.waitFor(() -> "6.00".equals(MeFlow.text(draw, R.id.money)));
		// The first running-account entry must be this withdrawal: its summary names the default
		// account's type and number, and its amount is negative.
		JsonNode out = MeFlow.get("/user/users/balancerunningaccount?offset=0&limit=10").get(0);
		assertEquals("unionpay 6222000011112222", out.get("feesummary").getTextValue());
		assertEquals(-4.0, out.get("amount").getDoubleValue(), 0.001);
	}
}
