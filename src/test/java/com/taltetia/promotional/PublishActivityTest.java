package com.taltetia.promotional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.activitydetail.Match;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SelectTeamActivity;
import com.taltetia.myteam.activity.SetAddressActivity;
import com.taltetia.user.Flow;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Publishing an activity through the form: team, date and time pickers, head-count wheels, venue, pay type. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static ListView rows(android.app.Activity a, int id) {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		TestSupport.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	private static void clickRow(ListView list, int i) {
		int p = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens a head-count wheel, taps its lowest visible row the given times (each moves it two on), confirms. */
	private static void pickLimit(PromotionalActivity promo, int row, int taps) {
		promo.findViewById(row).performClick();
		PopupWindow pop = shadowOf(Match.app()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, promo.getmLinWrapper().getVisibility());
		ViewGroup wheel = (ViewGroup) pop.getContentView().findViewById(R.id.wheel2);
		for (int i = 0; i < taps; i++) {
			wheel.getChildAt(wheel.getChildCount() - 1).performClick();
		}
		pop.getContentView().findViewById(R.id.wheel_confirm).performClick();
	}

	/** J19, J21, J22: the captain fills the team form — own team, tomorrow's date, 7-a-side, 6 to 8 players,
	 *  a searched venue, AA fee — and publishes; the server holds the activity. */
	@Test
	public void captainPublishesATeamActivity() throws Exception {
		String captain = Match.newUser();
		String token = Match.logIn(captain);
		int team = Match.createTeam(captain, token);
		final AMapLocation[] fix = new AMapLocation[1];
		new MapsLocationUtils().init(Match.app(), true, location -> fix[0] = location);
		TestSupport.waitFor(() -> fix[0] != null);

		PromotionalActivity promo = Robolectric.buildActivity(PromotionalActivity.class,
				new Intent(Match.app(), PromotionalActivity.class)).setup().get();

		promo.findViewById(R.id.select_team).performClick();
		Intent pick = Flow.waitForStart(SelectTeamActivity.class);
		SelectTeamActivity select = Flow.open(SelectTeamActivity.class, pick);
		clickRow(rows(select, R.id.adapter_listview), 0);
		Flow.deliverResult(promo, pick, select);
		assertEquals(Match.get("/team/teams/" + team, token).path("teamname").asText(), text(promo, R.id.select_team_hint));

		promo.findViewById(R.id.promotional_time).performClick();
		TestSupport.waitFor(() -> true);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 1);
		DatePickerDialog date = (DatePickerDialog) promo.getFragmentManager().findFragmentByTag("Datepickerdialog");
		date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		TestSupport.waitFor(() -> promo.getFragmentManager().findFragmentByTag("Timepickerdialog") != null);
		promo.getFragmentManager().findFragmentByTag("Timepickerdialog").getView()
				.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		String dayText = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
		assertTrue(text(promo, R.id.promotional_time_hint), text(promo, R.id.promotional_time_hint).matches(dayText + "\\d{2}:\\d{2}"));

		promo.findViewById(R.id.promotional_type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		((ViewGroup) types.findViewById(R.id.dialog_linearL)).getChildAt(1).performClick();
		assertEquals("7人制", text(promo, R.id.promotional_type_hint));

		pickLimit(promo, R.id.promotional_lower_limit, 2);
		pickLimit(promo, R.id.promotional_upper_limit, 3);
		assertEquals("6", text(promo, R.id.promotional_lower_limit_hint));
		assertEquals("8", text(promo, R.id.promotional_upper_limit_hint));

		promo.findViewById(R.id.promotional_address).performClick();
		Intent where = Flow.waitForStart(SetAddressActivity.class);
		SetAddressActivity venue = Flow.open(SetAddressActivity.class, where);
		clickRow(rows(venue, R.id.seek_team_listV), 0);
		Flow.deliverResult(promo, where, venue);
		assertEquals("成都市体育中心足球场", text(promo, R.id.promotional_address_hint));

		((TextView) promo.findViewById(R.id.pay_aa_editT)).setText("120");
		promo.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(promo::isFinishing);

		JsonNode list = Match.get("/activity/activities?offset=0&limit=10&teamId=" + team, token);
		assertEquals(1, list.size());
		JsonNode a = list.get(0);
		assertEquals("成都市体育中心足球场", a.path("actaddress").asText());
		assertEquals(1, a.path("actpaytype").asInt());
		assertEquals(120.0, a.path("cost").asDouble(), 0.001);
		assertEquals("6/8/7", a.path("personminlimit").asInt() + "/" + a.path("personmaxlimit").asInt() + "/" + a.path("soccerpersonnum").asInt());
		assertEquals(0, a.path("acttype").asInt());
		assertTrue(a.path("actdatetime").asLong() > System.currentTimeMillis());
	}

	/** The form's checks stop at the first missing field, on the team page and on the public page (J20). */
	@Test
	public void formChecksStopAtTheFirstMissingField() throws Exception {
		Match.logIn(Match.newUser());
		PromotionalActivity promo = Robolectric.buildActivity(PromotionalActivity.class,
				new Intent(Match.app(), PromotionalActivity.class)).setup().get();
		promo.findViewById(R.id.rel_right).performClick();
		assertEquals("请选择球队", Flow.toast());

		promo.findViewById(R.id.right_button).performClick();
		TestSupport.waitFor(() -> true);
		promo.findViewById(R.id.rel_right).performClick();
		assertEquals("请选择时间", Flow.toast());
	}
}
