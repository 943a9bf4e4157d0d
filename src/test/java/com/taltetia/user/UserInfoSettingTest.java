/*
 * Exercises the profile screen. Values are edited through the value screen, sex and avatar are
 * chosen in dialogs, and a city is chosen in the picker; the test then checks what reaches the
 * server on back. openProfile registers and logs in, loads the profile into DataManage.dao and
 * passes it to the screen, and enter drives one value screen and hands its result back. Each save
 * is confirmed through Flow.serverUser, which reads the user as the server holds it.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.user.activity.ModifyUserNameActivity;
import com.taltetia.user.activity.UserInfoSettingActivity;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingTest extends AppTest {

	/** Logs in and opens the profile screen with the profile the Me tab holds. */
	private UserInfoSettingActivity openProfile(String phone) throws Exception {
		// Registers with the fixed city codes registerOnServer sends, which the profile shows as
		// its starting address.
		Flow.registerOnServer(phone, "secret1");
		Flow.logIn(phone, "secret1");
		// Loads the profile into DataManage.dao. The wait below holds until it is set, because the
		// screen is opened with that object.
		DataManage.getPersonInfo(RuntimeEnvironment.getApplication(), null);
		TestSupport.waitFor(() -> DataManage.dao != null);
		return Flow.open(UserInfoSettingActivity.class, new Intent().putExtra("intent_key", DataManage.dao));
	}

	private static void enter(Activity profile, int row, String value) {
		Flow.click(profile, row);
		// Each row tapped through enter is expected to start the same value screen.
		Intent started = Flow.waitForStart(ModifyUserNameActivity.class);
		ModifyUserNameActivity m = Flow.open(ModifyUserNameActivity.class, started);
		Flow.type(m, R.id.modify_info_editT, value);
		Flow.click(m, R.id.modify_info_btn);
		// The value screen's result goes back to the profile, which shows the new value before
		// back is pressed.
		Flow.deliverResult(profile, started, m);
	}

	private static void chooseInDialog(int index) {
		((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_linearL)).getChildAt(index).performClick();
		TestSupport.waitFor(() -> true);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editedValuesAndCityAreSavedOnBack() throws Exception {
		String phone = Flow.newPhone();
		UserInfoSettingActivity profile = openProfile(phone);
		// The address starts from the codes sent at registration.
		assertEquals("广东省 广州市", text(profile, R.id.user_address));

		enter(profile, R.id.nickname_relativeL, "老王");
		enter(profile, R.id.age_relativeL, "28");
		enter(profile, R.id.skilled_relativeL, "前锋");
		Flow.click(profile, R.id.sex_relativeL);
		// Index 1 in the sex dialog, which the server is expected to store as sex 1.
		chooseInDialog(1);
		CityPicking.pick(profile, R.id.address_relativeL, "四川省", "成都市");
		// The signature is typed on the profile screen itself, not through a value screen.
		Flow.type(profile, R.id.signature_editT, "周末约球");
		assertEquals("老王", text(profile, R.id.user_name));
		assertEquals("女", text(profile, R.id.user_sex));
		assertEquals("四川省 成都市", text(profile, R.id.user_address));

		profile.onBackPressed();
		Flow.waitForToast("资料已保存");
		// 999 is the result code the screen sets after the profile has been saved.
		assertEquals(999, shadowOf(profile).getResultCode());
		assertTrue(profile.isFinishing());
		JsonNode user = Flow.serverUser(phone);
		assertEquals("老王", user.get("nickname").asText());
		// Age was typed as text, but the server is expected to hold it as a number.
		assertEquals(28, user.get("age").asInt());
		assertEquals(1, user.get("sex").asInt());
		assertEquals("前锋", user.get("area").asText());
		// The picked province and city names reach the server as codes.
		assertEquals("510000", user.get("province").asText());
		assertEquals("510100", user.get("city").asText());
		assertEquals("周末约球", user.get("autograph").asText());
	}

	/** Back while the save fails on the way, or with no network: the screen says so and closes without a saved result. */
	@Test
	public void backLeavesWhenTheSaveCannotReachTheServer() throws Exception {
		UserInfoSettingActivity profile = openProfile(Flow.newPhone());
		TestSupport.dropConnections(true);
		// Back is pressed with connections dropped, so the save fails, a toast shows, and the
		// screen finishes with RESULT_CANCELED.
		profile.onBackPressed();
		Flow.waitForToast("网络状况不佳，请检查网络连接!");
		assertTrue(profile.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());

		UserInfoSettingActivity again = Flow.open(UserInfoSettingActivity.class, new Intent().putExtra("intent_key", DataManage.dao));
		// offline() covers a second failure, no network at all; the screen still finishes.
		TestSupport.offline();
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void pickedAvatarIsUploadedAndSaved() throws Exception {
		String phone = Flow.newPhone();
		UserInfoSettingActivity profile = openProfile(phone);
		// A real 120×80 JPEG is written to the cache directory so that the picked URI points at an
		// existing image file.
		File picture = new File(profile.getCacheDir(), "me.jpg");
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		Flow.click(profile, R.id.user_photo);
		chooseInDialog(1);
		// waitForStart matches on the component class, while the pick intent is checked by its
		// action, so lastStarted takes whatever was started.
		Intent pick = Flow.lastStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picture's file URI is fed back as the pick result, and the screen is expected to
		// upload and save without back being pressed.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Flow.waitForToast("资料已保存");
		assertEquals(999, shadowOf(profile).getResultCode());
		String avatar = Flow.serverUser(phone).get("avatar").asText();
		assertTrue(avatar, avatar.startsWith("/"));
		// The same server serves the stored avatar path. Passing "" as the token is not null, so
		// the status stays in the answer.
		assertTrue(Flow.http("GET", avatar, null, "").startsWith("200 "));
	}

	@Test
	public void valueScreenSetsItsInputAndGivesNothingBackWhenEmpty() {
		ModifyUserNameActivity m = Flow.open(ModifyUserNameActivity.class, new Intent()
				.putExtra("intent_key", "28").putExtra("reuqestCode", UserInfoSettingActivity.PERSON_INFO_AGE));
		EditText edit = m.findViewById(R.id.modify_info_editT);
		assertEquals("28", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		// Tapped with nothing typed, the screen finishes with RESULT_CANCELED, so the caller gets
		// no value.
		Flow.click(m, R.id.modify_info_btn);
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());
	}
}
