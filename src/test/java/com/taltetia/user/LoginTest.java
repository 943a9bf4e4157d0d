/*
 * Checks logging in through the login screen. A right password stores a session token the server
 * accepts and prefills the phone on the next visit. An empty password, a wrong one and a dropped
 * connection each show a toast and leave the login button usable.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.FbSharedP;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

	@Test
	public void rightPasswordStoresSessionAndOpensHome() throws Exception {
		String phone = Flow.newAccount("secret1");

		Flow.logIn(phone, "secret1");

		Context c = RuntimeEnvironment.getApplication();
		String token = FbSharedP.getString(c, "x_token");
		assertFalse(token.isEmpty());
		// The four-argument http keeps the status in front of the body, so a leading "200 " proves
		// the server accepts the stored token.
		assertTrue(Flow.http("GET", "/qqzq/rest/user/users/balance", null, token).startsWith("200 "));
		assertTrue(HomeActivity.isFirst);
		// the next start of the login screen is filled in with the phone; the password is kept only as a digest
		assertFalse(FbSharedP.getString(c, "user_pw").contains("secret1"));
		LoginActivity again = Flow.open(LoginActivity.class);
		assertEquals(phone, ((EditText) again.findViewById(R.id.edt_username)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.edt_password)).getText().toString());
	}

	@Test
	public void emptyPasswordWrongPasswordAndADroppedConnectionAreRefused() throws Exception {
		String phone = Flow.newAccount("secret1");
		LoginActivity login = Flow.open(LoginActivity.class);
		Flow.type(login, R.id.edt_username, phone);

		Flow.click(login, R.id.btn_login);
		// The empty-password toast is read at once, without waiting for any answer.
		assertEquals("密码不能为空", Flow.toast());

		Flow.type(login, R.id.edt_password, "wrong99");
		Flow.click(login, R.id.btn_login);
		Flow.waitForToast("用户名或密码错误");
		// After the refusal the button is enabled again and the screen stays open, so the user can
		// try again.
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		assertFalse(login.isFinishing());

		// From here connections fail, so the same click gets the network toast instead of a server
		// answer.
		TestSupport.dropConnections(true);
		Flow.click(login, R.id.btn_login);
		Flow.waitForToast("网络状况不佳，请检查网络连接!");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
	}
}
