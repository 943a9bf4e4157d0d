package com.taltetia.myteam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.dao.MyTeamResponseDao;
import com.taltetia.myteam.activity.TeamInfoActivity;
import com.taltetia.user.Flow;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

/** Steps the team tests share: users, teams made on the server stand-in as setup, the city picker */
final class TeamFlow {
	static final String PW = "secret1";
	private static final ObjectMapper JSON = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** Registers a new account and logs in with it through the login screen; returns its phone. */
	static String newUser() throws Exception {
		return Flow.newUser(PW);
	}

	static void logIn(String phone) {
		Flow.logIn(phone, PW);
	}

	/** Setup: the logged-in user makes a team in Guangzhou on the server stand-in. */
	static MyTeamResponseDao createTeam(String phone, String name, int joinconfig) throws Exception {
		Flow.http("POST", "/qqzq/rest/team/teams", "{\"teamname\":\"" + name + "\",\"oftencity\":440100,"
				+ "\"oftensoccerpernum\":7,\"joinconfig\":" + joinconfig + "}", Flow.token());
		return team(phone, name);
	}

	/** The user's team of that name as the server stand-in holds it (null: not a member). */
	static MyTeamResponseDao team(String phone, String name) throws Exception {
		List<MyTeamResponseDao> teams = JSON.readValue(Flow.call("GET", "/team/teams/members/" + phone, null, Flow.token()),
				new TypeReference<List<MyTeamResponseDao>>() {
				});
		for (MyTeamResponseDao t : teams) {
			if (name.equals(t.teamname)) {
				return t;
			}
		}
		return null;
	}

	static String get(String path) throws Exception {
		return Flow.http("GET", "/qqzq/rest" + path, null, Flow.token());
	}

	/** Opens the team's page as the team grid does. */
	static TeamInfoActivity openTeam(MyTeamResponseDao team) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
		i.putExtra("intent_key", team);
		return Flow.open(TeamInfoActivity.class, i);
	}

	/** Taps the view that asks for a photo, chooses "from album" and hands back a picture file. */
	static void pickPhoto(Activity screen, View tapped) throws Exception {
		tapped.performClick();
		LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_linearL);
		items.getChildAt(1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick_" + System.nanoTime() + ".jpg");
		FileOutputStream out = new FileOutputStream(jpeg);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		TestSupport.waitFor(() -> true);
	}

	/** The texts of the list's rows (the adapter's own views; a pull list's loading rows have none). */
	static String rows(ListAdapter a, int textId) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TextView t = a.getView(i, null, null).findViewById(textId);
			if (t != null) {
				s.append(s.length() == 0 ? "" : ",").append(t.getText());
			}
		}
		return s.toString();
	}
}
