/*
 * Drives the password-change screen under Robolectric. Each test registers and logs in a fresh
 * account, opens the screen from the settings row, fills the three password fields and submits. It
 * then checks the toast, whether the screen finishes, and what the device keeps under user_pw.
 */
package com.taltetia.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.application.FbSharedP;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.Flow;
import com.taltetia.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModifyPassWordTest extends AppTest {

	/**
	 * The phone must be new because it is registered on the server before logging in. The screen
	 * is built from the intent the settings row actually started, not from a hand-made one.
	 */
	private static ModifyPassWordActivity openFromSettings(String phone, String password) throws Exception {
		Flow.registerOnServer(phone, password);
		Flow.logIn(phone, password);
		SettingActivity setting = Flow.open(SettingActivity.class);
		Flow.click(setting, R.id.setting_pw_relativeL);
		return Flow.open(ModifyPassWordActivity.class, Flow.waitForStart(ModifyPassWordActivity.class));
	}

	/**
	 * Each call overwrites all three fields before clicking, so consecutive calls test independent
	 * inputs on the same screen.
	 */
	private static void fill(ModifyPassWordActivity m, String old, String neu, String again) {
		Flow.type(m, R.id.modify_pw_old, old);
		Flow.type(m, R.id.modify_pw_new, neu);
		Flow.type(m, R.id.modify_pw_new_again, again);
		Flow.click(m, R.id.modify_pw_button);
	}

	@Test
	public void changedPasswordIsStoredAndLogsIn() throws Exception {
		String phone = Flow.newPhone();
		ModifyPassWordActivity m = openFromSettings(phone, "secret1");
		fill(m, "secret1", "secret2", "secret2");
		Flow.waitForToast("修改密码成功");
		assertTrue(m.isFinishing());
		String kept = FbSharedP.getString(RuntimeEnvironment.getApplication(), "user_pw");
		// The kept value must not contain the new password as plain text; it is saved so that it
		// can be compared after the next login.
		assertFalse(kept.contains("secret2"));

		// the server takes the new password; what the device keeps for the withdrawal check matches it
		LoginActivity login = Flow.open(LoginActivity.class);
		Flow.type(login, R.id.edt_password, "secret2");
		Flow.click(login, R.id.btn_login);
		Flow.waitForStart(HomeActivity.class);
		// Logging in again writes user_pw anew, so equality shows that the value saved after the
		// change matches what login saves for the same password.
		assertEquals(kept, FbSharedP.getString(RuntimeEnvironment.getApplication(), "user_pw"));
	}

	@Test
	public void formChecksInputAndShowsServerRefusal() throws Exception {
		ModifyPassWordActivity m = openFromSettings(Flow.newPhone(), "secret1");
		// The first three cases each get exactly one thing wrong and are refused locally by toast.
		// The fourth passes those checks, and the server refuses it.
		fill(m, "secret1", "", "");
		assertEquals("请输入密码", Flow.toast());
		fill(m, "secret1", "secret2", "secret3");
		assertEquals("请检查密码是否一致", Flow.toast());
		fill(m, "", "secret2", "secret2");
		assertEquals("请输入原始密码", Flow.toast());
		fill(m, "nottheold", "secret2", "secret2");
		Flow.waitForToast("原密码错误");
		// A refused change leaves the screen open for another try.
		assertFalse(m.isFinishing());

		((CheckBox) m.findViewById(R.id.modify_pw_visiable_checkB)).setChecked(true);
		// Checking the visibility box switches the old-password field to a transformation that
		// shows its characters.
		assertTrue(((EditText) m.findViewById(R.id.modify_pw_old)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
	}
}
