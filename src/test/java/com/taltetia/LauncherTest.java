/*
 * Robolectric test that starts whichever activity the manifest marks as launcher, resolving a
 * MAIN/LAUNCHER intent against the app's own package. It then checks that a login with an empty
 * user name is refused with a toast. Start reuses launch() to open the same first screen.
 */
package com.taltetia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/** Opens the manifest's launcher activity as the home screen would. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first resolved match is taken; if the manifest declares no launcher activity, get(0)
		// throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the views exist before the test touches them.
		return Robolectric.buildActivity(cls, main).setup().get();
	}

	@Test
	public void loginWithEmptyUserNameIsRefused() throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.edt_username)).setText("");
		login.findViewById(R.id.btn_login).performClick();
		// No request is needed for this refusal; the toast is checked straight after the click.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
	}
}
