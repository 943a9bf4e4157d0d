/*
 * Tests the withdrawal-account screens: the password gate on the withdraw screen, the account
 * list, adding alipay and bank accounts through a form and a verify screen, and setting a default
 * or deleting an account. Accounts are bound either directly through the server API or through the
 * UI, and each change is checked on the list and against "/order/bindaccounts" on the server.
 * Navigation goes wallet, withdraw screen, password dialog, account list. Tapping a list row opens
 * the per-account screen; its result reaches the list through deliverResult before the test waits
 * for the list to change.
 */
package com.taltetia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.me.wallet.bank.BankInfoVerifyActivity;
import com.taltetia.me.wallet.bank.SettingBankAccountActivity;
import com.taltetia.me.wallet.dao.BindAccountInfoDao;
import com.taltetia.me.wallet.drwamoney.DrawMoneyAccountActivity;
import com.taltetia.me.wallet.drwamoney.DrawMoneyActivity;
import com.taltetia.me.wallet.drwamoney.SettingDefaultAccountActivity;
import com.taltetia.me.wallet.zfb.SettingZFBAccountActivity;
import com.taltetia.me.wallet.zfb.ZfbInfoVerifyActivity;
import com.taltetia.user.Flow;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalAccountTest extends AppTest {
	/**
	 * 18 characters, a length the forms accept; the alipay test expects it back from the server
	 * unchanged.
	 */
	private static final String ID_CARD = "11010519491231002X";

	/** Withdraw screen: the account row asks for the password; confirms it with the text typed. */
	private static void enterPassword(DrawMoneyActivity draw, String pw) {
		// The account row opens a password dialog, taken here as the latest dialog.
		draw.findViewById(R.id.draw_account_relativeL).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.pw_editT)).setText(pw);
		d.findViewById(R.id.textV_dialog_confirm).performClick();
		// An always-true condition, used only to give the password check a turn to run.
		TestSupport.waitFor(() -> true);
	}

	/** The withdrawal accounts screen, reached from the wallet through the password check. */
	private static DrawMoneyAccountActivity openAccounts(int expectedRows) {
		// The wallet is expected at "0.00" because these tests never fund it.
		DrawMoneyActivity draw = WalletTest.openFrom(WalletTest.openWallet("0.00"), R.id.wallet_draw_money_relativeL,
				DrawMoneyActivity.class);
		// The registration password is the one that opens the account list.
		enterPassword(draw, MeFlow.PW);
		DrawMoneyAccountActivity accounts = Flow.open(DrawMoneyAccountActivity.class, Flow.waitForStart(DrawMoneyAccountActivity.class));
		// Waits for exactly expectedRows data rows, so 0 waits for an empty list.
		TestSupport.waitFor(() -> MeFlow.rows(MeFlow.list(accounts, R.id.listview)) == expectedRows);
		return accounts;
	}

	private static JsonNode accounts() throws Exception {
		return MeFlow.get("/order/bindaccounts");
	}

	@Test
	public void accountsScreenIsBehindThePasswordAndListsMyAccounts() throws Exception {
		MeFlow.newUser();
		MeFlow.bindAccount("alipay", "me@example.com");
		DrawMoneyActivity draw = WalletTest.openFrom(WalletTest.openWallet("0.00"), R.id.wallet_draw_money_relativeL,
				DrawMoneyActivity.class);
		enterPassword(draw, "wrong1");
		// A wrong password gives a toast and starts no activity.
		assertEquals("输入密码有误", Flow.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		DrawMoneyAccountActivity accounts = openAccounts(1);
		View row = MeFlow.row(MeFlow.list(accounts, R.id.listview), 0);
		assertEquals("**********.com", ((TextView) row.findViewById(R.id.zfb_bind_title)).getText().toString());
		// The only bound account is the default.
		assertEquals(View.VISIBLE, row.findViewById(R.id.is_default_account).getVisibility());
	}

	@Test
	public void addAnAlipayAccount() throws Exception {
		MeFlow.newUser();
		DrawMoneyAccountActivity accounts = openAccounts(0);
		SettingZFBAccountActivity form = WalletTest.openFrom(accounts, R.id.zfb_relativeL, SettingZFBAccountActivity.class);
		Flow.type(form, R.id.zfb_account_name, "me@example.com");
		Flow.type(form, R.id.zfb_name, "张三");
		Flow.type(form, R.id.id_card, ID_CARD);
		// The form's button opens the verify screen, which shows the typed values again.
		ZfbInfoVerifyActivity verify = WalletTest.openFrom(form, R.id.draw_money_button, ZfbInfoVerifyActivity.class);
		assertEquals("me@example.com", MeFlow.text(verify, R.id.account_name));
		assertEquals("张三", MeFlow.text(verify, R.id.name));

		verify.findViewById(R.id.draw_money_finish).performClick();
		Intent back = Flow.waitForStart(DrawMoneyAccountActivity.class);
		assertEquals("添加成功", Flow.toast());
		// The return to the list carries FLAG_ACTIVITY_CLEAR_TOP, so the form and verify screens
		// above the list are removed.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		JsonNode a = accounts().get(0);
		assertEquals("alipay", a.get("accounttype").getTextValue());
		assertEquals("me@example.com", a.get("cashaccount").getTextValue());
		assertEquals(ID_CARD, a.get("cashaccountidcard").getTextValue());
	}

	@Test
	public void addABankCard() throws Exception {
		MeFlow.newUser();
		DrawMoneyAccountActivity accounts = openAccounts(0);
		SettingBankAccountActivity form = WalletTest.openFrom(accounts, R.id.bank_relativeL, SettingBankAccountActivity.class);
		Flow.type(form, R.id.zfb_account_org, "招商银行");
		Flow.type(form, R.id.zfb_card_num, "6225880012345678");
		Flow.type(form, R.id.id_name, "李四");
		Flow.type(form, R.id.id_card, ID_CARD);
		BankInfoVerifyActivity verify = WalletTest.openFrom(form, R.id.draw_money_button, BankInfoVerifyActivity.class);
		assertEquals("招商银行", MeFlow.text(verify, R.id.bank_name));
		assertEquals("6225880012345678", MeFlow.text(verify, R.id.card_num));

		verify.findViewById(R.id.draw_money_finish).performClick();
		Flow.waitForStart(DrawMoneyAccountActivity.class);
		assertEquals("添加成功", Flow.toast());
		JsonNode a = accounts().get(0);
		// A bank card is stored with type "unionpay" and the bank name in cashorg.
		assertEquals("unionpay", a.get("accounttype").getTextValue());
		assertEquals("招商银行", a.get("cashorg").getTextValue());
		assertEquals("李四", a.get("cashaccountname").getTextValue());
	}

	/** Position of the listed account of the type, and the account itself. */
	private static int find(ListView list, String type) {
		// Returns the data-row index of the first listed account of the type; fails the test if
		// none matches.
		for (int i = 0; i < MeFlow.rows(list); i++) {
			if (type.equals(item(list, i).accounttype)) {
				return i;
			}
		}
		throw new AssertionError("no " + type + " account listed");
	}

	private static BindAccountInfoDao item(ListView list, int row) {
		// getItemAtPosition counts header rows, so the header count turns the data index into a
		// list position.
		return (BindAccountInfoDao) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/** Taps the listed account of the type, sees its masked number on the account screen, presses the action
	 *  there and hands its result back. */
	private static void act(DrawMoneyAccountActivity accounts, String type, String shown, int action) {
		ListView list = MeFlow.list(accounts, R.id.listview);
		int row = find(list, type);
		// performItemClick takes the list position including headers, while MeFlow.row takes the
		// data index.
		list.performItemClick(MeFlow.row(list, row), row + list.getHeaderViewsCount(), 0);
		Intent started = Flow.waitForStart(SettingDefaultAccountActivity.class);
		SettingDefaultAccountActivity one = Flow.open(SettingDefaultAccountActivity.class, started);
		assertEquals(shown, MeFlow.text(one, R.id.zfb_bind_content));
		one.findViewById(action).performClick();
		// The account screen finishes itself after the action; its result is then handed back to
		// the list.
		TestSupport.waitFor(one::isFinishing);
		Flow.deliverResult(accounts, started, one);
	}

	@Test
	public void setAnAccountAsDefaultThenDeleteTheOther() throws Exception {
		MeFlow.newUser();
		MeFlow.bindAccount("alipay", "first@example.com");
		MeFlow.bindAccount("unionpay", "6222000011112222");
		DrawMoneyAccountActivity accounts = openAccounts(2);
		// The first bound account becomes the default.
		assertTrue(item(MeFlow.list(accounts, R.id.listview), find(MeFlow.list(accounts, R.id.listview), "alipay")).isdefualt);

		ListView listed = MeFlow.list(accounts, R.id.listview);
		// "6222000011112222" has 16 digits: twelve are masked and the last four kept.
		assertEquals("************2222", ((TextView) MeFlow.row(listed, find(listed, "unionpay")).findViewById(R.id.zfb_bind_title)).getText().toString());
		act(accounts, "unionpay", "************2222", R.id.default_account);
		// Both flags are checked, so the default must move rather than a second one be added.
		TestSupport.waitFor(() -> {
			ListView l = MeFlow.list(accounts, R.id.listview);
			return item(l, find(l, "unionpay")).isdefualt && !item(l, find(l, "alipay")).isdefualt;
		});

		act(accounts, "alipay", "*************.com", R.id.delete_account);
		TestSupport.waitFor(() -> MeFlow.rows(MeFlow.list(accounts, R.id.listview)) == 1);
		// The server keeps only the account that was not deleted.
		assertEquals(1, accounts().size());
		assertEquals("unionpay", accounts().get(0).get("accounttype").getTextValue());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void alipayFormChecksItsFields() throws Exception {
		MeFlow.newUser();
		SettingZFBAccountActivity form = WalletTest.openFrom(openAccounts(0), R.id.zfb_relativeL, SettingZFBAccountActivity.class);
		// An empty form is refused at the account name first.
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("请填写账户名", Flow.toast());
		Flow.type(form, R.id.zfb_account_name, "me@example.com");
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("请填支付宝认证名", Flow.toast());
		Flow.type(form, R.id.zfb_name, "张三");
		// A 16-character number is refused.
		Flow.type(form, R.id.id_card, "1101051949123100");
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("输入正确的身份证号", Flow.toast());
		// A 15-character number is accepted and the verify screen starts.
		Flow.type(form, R.id.id_card, "110105491231002");
		form.findViewById(R.id.draw_money_button).performClick();
		Flow.waitForStart(ZfbInfoVerifyActivity.class);
	}

	@Test
	public void bankFormChecksItsFields() throws Exception {
		MeFlow.newUser();
		SettingBankAccountActivity form = WalletTest.openFrom(openAccounts(0), R.id.bank_relativeL, SettingBankAccountActivity.class);
		form.findViewById(R.id.draw_money_button).performClick();
		// The bank form checks in order: bank, card number, holder name, then the identity number,
		// where "abc" is refused.
		assertEquals("请填写开户行信息", Flow.toast());
		Flow.type(form, R.id.zfb_account_org, "招商银行");
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("请填写银行卡号", Flow.toast());
		Flow.type(form, R.id.zfb_card_num, "6225880012345678");
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("请填写账户姓名", Flow.toast());
		Flow.type(form, R.id.id_name, "李四");
		Flow.type(form, R.id.id_card, "abc");
		form.findViewById(R.id.draw_money_button).performClick();
		assertEquals("输入正确的身份证号", Flow.toast());
	}
}
