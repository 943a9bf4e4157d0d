/*
 * Checks the settings screen. Logging out asks for confirmation, clears the stored password and
 * the in-memory id, and makes the old token fail on the server. The version label and image cache
 * size are shown, and confirming a clear empties the cache. The contact and feedback rows open
 * their screens.
 */
package com.taltetia.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.constant.Constants;
import com.taltetia.user.Flow;
import com.taltetia.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void logOutEndsTheSessionAndOpensLogin() throws Exception {
		String phone = Flow.newUser("secret1");
		Context c = RuntimeEnvironment.getApplication();
		// The token is read before logging out so that it can be replayed against the server
		// afterwards.
		String token = FbSharedP.getString(c, "x_token");
		SettingActivity setting = Flow.open(SettingActivity.class);

		Flow.click(setting, R.id.login_out);
		assertEquals("亲,确定要退出当前账号?", Flow.dialogContent());
		Flow.confirmDialog();
		Flow.waitForStart(LoginActivity.class);
		assertEquals("已退出当前账号", Flow.toast());
		assertEquals("", FbSharedP.getString(c, "user_pw"));
		assertNull(DataManage.qqId);
		// Flow.http replies start with the status code; 401 shows the server itself dropped the
		// session, not just the device.
		assertTrue(Flow.http("GET", "/qqzq/rest/user/users/balance", null, token).startsWith("401 "));
	}

	@Test
	public void showsVersionAndClearsTheImageCache() throws Exception {
		File dir = new File(Constants.CACHE_IMG);
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete(); // images earlier tests loaded
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cached.jpg"))) {
			// Exactly 1048576 bytes, which is 1024 × 1024, so the screen shows 1.00M. After
			// clearing, it shows 0M without decimals.
			out.write(new byte[1048576]);
		}
		SettingActivity setting = Flow.open(SettingActivity.class);
		assertEquals("当前版本1.0", text(setting, R.id.version_name));
		assertEquals("1.00M", text(setting, R.id.setting_clear_content));

		Flow.click(setting, R.id.setting_clear_relativeL);
		assertEquals("确定要清除缓存?", Flow.dialogContent());
		Flow.confirmDialog();
		// The label is refreshed in place after confirming, without reopening the screen, and the
		// file is gone from disk.
		assertEquals("0M", text(setting, R.id.setting_clear_content));
		assertFalse(new File(dir, "cached.jpg").exists());
	}

	@Test
	public void contactUsAndFeedbackOpenFromSettings() {
		SettingActivity setting = Flow.open(SettingActivity.class);
		Flow.click(setting, R.id.setting_phone_relativeL);
		// The contact screen is built from the intent the row started, so it gets the extras that
		// row supplies.
		ContactActivity contact = Flow.open(ContactActivity.class, Flow.waitForStart(ContactActivity.class));
		assertTrue(text(contact, R.id.content).contains("客户服务QQ号:10000000"));
		assertEquals(View.INVISIBLE, contact.findViewById(R.id.title).getVisibility());

		// The settings activity is still alive, so its feedback row can be clicked after the
		// contact screen was opened.
		Flow.click(setting, R.id.setting_report_relativeL);
		ReportActivity report = Flow.open(ReportActivity.class, Flow.waitForStart(ReportActivity.class));
		RelativeLayout right = report.findViewById(R.id.rel_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		// Child index 3 of the right-hand header block is its text; on the feedback screen it
		// carries the send label.
		assertEquals("发送", ((TextView) right.getChildAt(3)).getText().toString());
	}
}
