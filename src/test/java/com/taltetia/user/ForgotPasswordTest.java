/*
 * Drives the forgotten-password screens with the Flow helpers the other account tests share. One
 * test resets the password with the SMS code and then logs in with the new one. Another checks a
 * number that was never registered, including a retry after a dropped connection. The last checks
 * the reset form's local checks before the server refuses a code. Each test makes its own account
 * or phone through Flow, so no two tests share an account on the server.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.activity.LoginActivity;
import com.taltetia.user.activity.ModifyPwActivity;
import com.taltetia.user.activity.ModifyPwVerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTest {

	@Test
	public void resetWithSmsCodeThenLogInWithNewPassword() throws Exception {
		// The account exists only on the server, so the app starts logged out and the login screen
		// opens with no session.
		String phone = Flow.newAccount("oldpass1");
		LoginActivity login = Flow.open(LoginActivity.class);
		Flow.click(login, R.id.tv_forgot_password);
		// Robolectric only records the started intent, so the screen is built from that intent,
		// which lets its extras reach the new screen.
		ModifyPwVerifyCode verify = Flow.open(ModifyPwVerifyCode.class, Flow.waitForStart(ModifyPwVerifyCode.class));
		Flow.type(verify, R.id.edt_phone, phone);
		Flow.click(verify, R.id.btn_next);

		ModifyPwActivity reset = Flow.open(ModifyPwActivity.class, Flow.waitForStart(ModifyPwActivity.class));
		// smsCode polls the console output until the server has printed a code for this phone, and
		// returns the last such code.
		Flow.type(reset, R.id.edt_verify_code, Flow.smsCode(phone));
		Flow.type(reset, R.id.edt_password, "newpass1");
		Flow.type(reset, R.id.edt_password_retype, "newpass1");
		Flow.click(reset, R.id.btn_register);
		Flow.waitForToast("修改密码成功");

		Intent toLogin = Flow.waitForStart(LoginActivity.class);
		// The test requires the login screen to be restarted with FLAG_ACTIVITY_CLEAR_TOP after a
		// successful reset.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		LoginActivity again = Flow.open(LoginActivity.class, toLogin);
		Flow.type(again, R.id.edt_username, phone);
		Flow.type(again, R.id.edt_password, "newpass1");
		Flow.click(again, R.id.btn_login);
		Flow.waitForStart(HomeActivity.class);
	}

	@Test
	public void unregisteredPhoneIsSentToRegister() throws Exception {
		ModifyPwVerifyCode verify = Flow.open(ModifyPwVerifyCode.class);
		// newPhone gives a number no account has, so the server is expected to answer that it is
		// unregistered.
		Flow.type(verify, R.id.edt_phone, Flow.newPhone());
		// the check fails on the way: the screen says so and can be tried again
		TestSupport.dropConnections(true);
		Flow.click(verify, R.id.btn_next);
		Flow.waitForToast("请检查网络是否连接");
		// After the failure the latest dialog must no longer be showing, so the retry below can be
		// made from the same screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.dropConnections(false);

		Flow.click(verify, R.id.btn_next);
		TestSupport.waitFor(() -> "该账号未注册,请前往注册页面".equals(Flow.dialogContent()));
		Flow.confirmDialog();
		// Confirming the dialog finishes the verify screen.
		assertTrue(verify.isFinishing());
	}

	@Test
	public void resetFormChecksInputInOrderAndShowsServerRefusal() throws Exception {
		String phone = Flow.newAccount("oldpass1");
		// Opened directly with the phone_number extra, as the verify step would pass it, which
		// skips the SMS step.
		ModifyPwActivity reset = Flow.open(ModifyPwActivity.class, new Intent().putExtra("phone_number", phone));
		// Each row holds the code, password and retype to enter, and the toast the click must
		// show; every field is typed anew for each row, so earlier rows leave nothing behind.
		String[][] steps = {
				{ "", "", "", "请输入验证码" },
				{ "123456", "newpass1", "newpass2", "请检查密码是否一致" },
				{ "123456", "", "", "请输入密码" },
				{ "123456", "abc", "abc", "密码长度过短" } };
		for (String[] s : steps) {
			Flow.type(reset, R.id.edt_verify_code, s[0]);
			Flow.type(reset, R.id.edt_password, s[1]);
			Flow.type(reset, R.id.edt_password_retype, s[2]);
			Flow.click(reset, R.id.btn_register);
			// The toast is read right after the click, with no wait for a server answer.
			assertEquals(s[3], Flow.toast());
		}
		Flow.type(reset, R.id.edt_password, "newpass1");
		Flow.type(reset, R.id.edt_password_retype, "newpass1");
		Flow.click(reset, R.id.btn_register);
		// The code field still holds 123456 from the last row; the test expects the server to
		// refuse it and the screen to stay open.
		Flow.waitForToast("验证码错误");
		assertFalse(reset.isFinishing());
	}
}
