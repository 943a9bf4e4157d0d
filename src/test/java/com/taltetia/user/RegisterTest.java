/*
 * Walks registration from end to end: the phone check, then the form with the SMS code, the
 * password and a city from the picker. It then follows the results back to the login screen and on
 * to home. It also covers the phone check's refusals, the form's local checks in order, and the
 * agreement link. Each finished screen hands its result to the screen that started it through
 * Flow.deliverResult, in the order the screens were stacked.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.activity.LoginActivity;
import com.taltetia.user.activity.RegisterActivity;
import com.taltetia.user.activity.SMSVerifyCode;
import com.taltetia.user.activity.UserAgreementActivity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

	@Test
	public void registerWithSmsCodeAndCityThenLogsIn() throws Exception {
		// A fresh number with no account, so the phone check lets it through to the form.
		String phone = Flow.newPhone();
		LoginActivity login = Flow.open(LoginActivity.class);
		Flow.click(login, R.id.btn_register);
		Intent toVerify = Flow.waitForStart(SMSVerifyCode.class);
		SMSVerifyCode verify = Flow.open(SMSVerifyCode.class, toVerify);
		Flow.type(verify, R.id.edt_phone, phone);
		Flow.click(verify, R.id.btn_next);

		Intent toRegister = Flow.waitForStart(RegisterActivity.class);
		RegisterActivity register = Flow.open(RegisterActivity.class, toRegister);
		// The form shows the phone split 3-4-4; for example 13800000042 reads "138 0000 0042".
		assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
				((TextView) register.findViewById(R.id.register_phone)).getText().toString());
		Flow.type(register, R.id.edt_verify_code, Flow.smsCode(phone));
		Flow.type(register, R.id.edt_password, "secret1");
		Flow.type(register, R.id.edt_password_retype, "secret1");
		// pick walks the province and city screens and the first district, then hands each result
		// back, so the location field is filled before the register button is tapped.
		CityPicking.pick(register, R.id.textV_select_location, "广东省", "广州市");
		assertEquals("广东省 广州市", ((TextView) register.findViewById(R.id.textV_select_location)).getText().toString());

		Flow.click(register, R.id.btn_register);
		// The form finishes once the server accepts the registration. Its result then goes to the
		// verify screen, which must finish in turn so the result can reach the login screen.
		TestSupport.waitFor(register::isFinishing);
		Flow.deliverResult(verify, toRegister, register);
		assertTrue(verify.isFinishing());
		Flow.deliverResult(login, toVerify, verify);

		// Only after the whole chain of results is the home screen expected to start.
		Flow.waitForStart(HomeActivity.class);
		JsonNode user = Flow.serverUser(phone);
		// The server holds codes for the picked names, which shows the picker's choice reached the
		// registration request.
		assertEquals("440000", user.get("province").asText());
		assertEquals("440100", user.get("city").asText());
	}

	@Test
	public void phoneCheckRefusesBadAndRegisteredNumbers() throws Exception {
		String phone = Flow.newAccount("secret1");
		SMSVerifyCode verify = Flow.open(SMSVerifyCode.class);

		// Ten digits, so the local check refuses the number with a toast that is read at once.
		Flow.type(verify, R.id.edt_phone, "1661234567");
		Flow.click(verify, R.id.btn_next);
		assertEquals("输入的手机号码有误", Flow.toast());

		// the check fails on the way: the screen says so and can be tried again
		Flow.type(verify, R.id.edt_phone, phone);
		TestSupport.dropConnections(true);
		Flow.click(verify, R.id.btn_next);
		Flow.waitForToast("请检查网络是否连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.dropConnections(false);

		// The retry is made with connections restored. The number already has an account, so the
		// dialog text sends the user to log in or recover the password.
		Flow.click(verify, R.id.btn_next);
		TestSupport.waitFor(() -> "你已在圈圈足球注册,请直接登陆或者找回密码".equals(Flow.dialogContent()));
		Flow.confirmDialog();
		assertTrue(verify.isFinishing());
	}

	@Test
	public void registerFormChecksInputInOrderAndShowsServerRefusal() throws Exception {
		String phone = Flow.newPhone();
		RegisterActivity register = Flow.open(RegisterActivity.class, new Intent().putExtra("phone_number", phone));
		// Each row holds the code, password and retype, and the toast that is expected. The last
		// row passes every field check and fails only because no city has been chosen yet.
		String[][] steps = {
				{ "", "", "", "请输入验证码" },
				{ "123456", "", "", "请输入密码" },
				{ "123456", "secret1", "secret2", "密码输入不一致" },
				{ "123456", "abc", "abc", "密码长度过短" },
				{ "123456", "secret1", "secret1", "请选择注册城市" } };
		for (String[] s : steps) {
			Flow.type(register, R.id.edt_verify_code, s[0]);
			Flow.type(register, R.id.edt_password, s[1]);
			Flow.type(register, R.id.edt_password_retype, s[2]);
			Flow.click(register, R.id.btn_register);
			assertEquals(s[3], Flow.toast());
		}

		// a municipality comes back from the picker as its own city
		CityPicking.pick(register, R.id.textV_select_location, "北京市", null);
		// For a municipality the part before the space is empty, so the text starts with a space
		// followed by the city name.
		assertEquals(" 北京市", ((TextView) register.findViewById(R.id.textV_select_location)).getText().toString());

		Flow.click(register, R.id.btn_register);
		// The code 123456 is still in the field; the test expects the server to refuse it and the
		// form to stay open.
		Flow.waitForToast("验证码错误");
		assertFalse(register.isFinishing());
	}

	@Test
	public void agreementOpensFromRegisterForm() {
		RegisterActivity register = Flow.open(RegisterActivity.class, new Intent().putExtra("phone_number", Flow.newPhone()));
		Flow.click(register, R.id.tv_qqzq_agreement);
		UserAgreementActivity agreement = Flow.open(UserAgreementActivity.class, Flow.waitForStart(UserAgreementActivity.class));
		// The agreement screen's content view is expected to hold the full agreement text, checked
		// here by a fixed phrase.
		assertTrue(((TextView) agreement.findViewById(R.id.content)).getText().toString().contains("圈圈足球"));
	}
}
