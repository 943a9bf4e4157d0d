package com.taltetia.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.application.FbSharedP;
import com.taltetia.constant.HttpConstant;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.activity.LoginActivity;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps the account tests share: walking the app's screens, reading the printed SMS, asking the server stand-in. */
public final class Flow {
	private static final StringBuffer PRINTED = new StringBuffer();
	private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();
	private static final List<ActivityController<?>> RESUMED = new ArrayList<ActivityController<?>>();
	private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 10000000L);

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				PRINTED.append((char) b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				PRINTED.append(new String(b, off, len, StandardCharsets.UTF_8));
			}
		}, true));
	}

	/** A phone number no other test uses (138 + 8 digits). */
	public static String newPhone() {
		return String.format("138%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** The last SMS code printed for the phone, as the tester reads it off the console. */
	public static String smsCode(final String phone) {
		final String[] code = new String[1];
		TestSupport.waitFor(() -> {
			Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(PRINTED);
			while (m.find()) {
				code[0] = m.group(1);
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** A new account on the server stand-in; returns its phone. */
	public static String newAccount(String password) throws Exception {
		String phone = newPhone();
		registerOnServer(phone, password);
		return phone;
	}

	/** A new account, logged in through the login screen; returns its phone. */
	public static String newUser(String password) throws Exception {
		String phone = newAccount(password);
		logIn(phone, password);
		return phone;
	}

	/** The session token the login left on the device. */
	public static String token() {
		return FbSharedP.getString(RuntimeEnvironment.getApplication(), "x_token");
	}

	/** Makes an account on the server stand-in directly (setup for jobs that start logged out or in). */
	public static void registerOnServer(String phone, String password) throws Exception {
		String code = http("POST", "/stub/sms?phone=" + phone, null);
		http("POST", "/qqzq/rest/authc/register", "{\"username\":\"" + phone + "\",\"password\":\"" + password
				+ "\",\"verifyCode\":\"" + code + "\",\"province\":\"440000\",\"city\":\"440100\"}");
	}

	/** The user as the server stand-in holds it. */
	public static JsonNode serverUser(String phone) throws Exception {
		return new ObjectMapper().readTree(http("GET", "/qqzq/rest/user/userinfos/" + phone, null));
	}

	/** Opens the login screen, logs in with the given account and waits for the home screen to be started. */
	public static LoginActivity logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.edt_username, phone);
		type(login, R.id.edt_password, password);
		login.findViewById(R.id.btn_login).performClick();
		waitForStart(HomeActivity.class);
		return login;
	}

	/** The home screen right after logging in (it loads the profile). */
	public static HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.waitFor(() -> DataManage.dao != null);
		return home;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitFor(() -> true);
	}

	/** Waits until the app starts an activity of the class and returns (and consumes) that intent. */
	public static Intent waitForStart(final Class<? extends Activity> cls) {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			found[0] = i;
			return i != null;
		});
		return found[0];
	}

	/** The last intent the app started, whatever it names. */
	public static Intent lastStarted() {
		final Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Opens a screen as the app's launcher or a test's starter would. */
	public static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Opens the screen the intent names in front of the others; the one behind is paused, as Android does. */
	public static <T extends Activity> T open(Class<T> cls, Intent started) {
		pauseAll();
		ActivityController<T> c = Robolectric.buildActivity(cls, started).setup();
		SCREENS.add(c);
		RESUMED.add(c);
		TestSupport.waitFor(() -> true);
		return c.get();
	}

	/** Hands the finished child's result back to the screen that started it, which comes to the front again. */
	public static void deliverResult(Activity parent, Intent started, Activity child) {
		pause(controller(child));
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ActivityController<?> p = controller(parent);
		if (p != null && !parent.isFinishing() && !RESUMED.contains(p)) {
			p.resume();
			RESUMED.add(p);
		}
		TestSupport.waitFor(() -> true);
	}

	/** Pauses the test's screens, as Android does when they go away (call after each test). */
	public static void closeAll() {
		pauseAll();
		SCREENS.clear();
	}

	private static void pauseAll() {
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(RESUMED)) {
			pause(c);
		}
	}

	private static void pause(ActivityController<?> c) {
		if (c != null && RESUMED.remove(c)) {
			c.pause();
		}
	}

	private static ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : SCREENS) {
			if (c.get() == a) {
				return c;
			}
		}
		return null;
	}

	/** Presses the confirm button of the dialog on screen. */
	public static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.textV_dialog_confirm).performClick();
		TestSupport.waitFor(() -> true);
	}

	public static String dialogContent() {
		Dialog d = ShadowDialog.getLatestDialog();
		View content = d.findViewById(R.id.textV_dialog_content);
		View title = d.findViewById(R.id.textV_dialog_title);
		if (content == null) {
			return ""; // another dialog (the loading one) is on top
		}
		return ((android.widget.TextView) (content.getVisibility() == View.VISIBLE ? content : title)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the share panel to report the share content the server stand-in holds for the logged-in user
	 *  (its toast names the title; the content is printed, as the tester reads it off the console). */
	public static void waitForShareOfServerContent() throws Exception {
		JsonNode held = new ObjectMapper().readTree(call("GET", "/offcial/shareinfo", null, token()));
		String link = held.get("linkurl").getTextValue();
		waitForToast("分享成功: " + held.get("title").getTextValue());
		String shared = "Share: title=" + held.get("title").getTextValue() + ", title link=" + link + ", text="
				+ held.get("infomation").getTextValue() + ", link=" + link + ", image=" + HttpConstant.PHOTO_URL
				+ held.get("picurl").getTextValue();
		assertTrue(PRINTED.toString(), PRINTED.toString().contains(shared));
	}

	public static void waitForToast(final String text) {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String http(String method, String path, String json) throws Exception {
		return http(method, path, json, null);
	}

	/** Calls the server stand-in; returns the HTTP status and body as "status body" when token is given. */
	public static String http(String method, String path, String json, String token) throws Exception {
		String answer = exchange(method, path, json, token);
		return token == null ? answer.substring(answer.indexOf(' ') + 1) : answer;
	}

	/** Calls the REST API as the token's user (null: none); fails unless it answers 2xx; returns the body. */
	public static String call(String method, String path, String json, String token) throws Exception {
		String answer = exchange(method, "/qqzq/rest" + path, json, token);
		assertTrue(answer, answer.startsWith("2"));
		return answer.substring(answer.indexOf(' ') + 1);
	}

	private static String exchange(String method, String path, String json, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HttpConstant.PHOTO_URL + path).openConnection();
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("X-Token", token);
		}
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
		return c.getResponseCode() + " " + body;
	}
}
