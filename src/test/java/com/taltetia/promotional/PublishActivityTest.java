package com.taltetia.promotional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.activitydetail.Match;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.myteam.activity.PromotionalActivity;
import com.taltetia.myteam.activity.SelectTeamActivity;
import com.taltetia.myteam.activity.SetAddressActivity;
import com.taltetia.myteam.fragment.TeamInternalApplyFragment;
import com.taltetia.myteam.fragment.TeamPublicApplyFragment;
import com.taltetia.user.CityPicking;
import com.taltetia.user.Flow;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Publishing an activity through the form: team, date and time pickers, head-count wheels, venue, pay type. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest extends AppTest {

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

	private static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/** The device's position, as the home screen locates it on start (the venue search needs it). */
	private static void located() {
		final AMapLocation[] fix = new AMapLocation[1];
		new MapsLocationUtils().init(Match.app(), true, location -> fix[0] = location);
		TestSupport.waitFor(() -> fix[0] != null);
	}

	/** The publish screen as the empty activity list starts it; page 0 is the team form, page 1 the public one. */
	private static PromotionalActivity promotional() {
		return Robolectric.buildActivity(PromotionalActivity.class,
				new Intent(Match.app(), PromotionalActivity.class)).setup().get();
	}

	private static View page(PromotionalActivity promo, Class<? extends Fragment> form) {
		for (Fragment f : promo.getSupportFragmentManager().getFragments()) {
			if (form.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(form + " not shown");
	}

	/** Picks tomorrow (the first half hour the clock offers) through the date and time dialogs. */
	private static void pickTomorrow(PromotionalActivity promo, View form) {
		form.findViewById(R.id.promotional_time).performClick();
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
		assertTrue(text(form, R.id.promotional_time_hint), text(form, R.id.promotional_time_hint).matches(dayText + "\\d{2}:\\d{2}"));
	}

	private static void pickSevenASide(View form) {
		form.findViewById(R.id.promotional_type).performClick();
		Dialog types = ShadowDialog.getLatestDialog();
		((ViewGroup) types.findViewById(R.id.dialog_linearL)).getChildAt(1).performClick();
		assertEquals("7人制", text(form, R.id.promotional_type_hint));
	}

	/** Opens a head-count wheel, taps its lowest visible row the given times (each moves it two on), confirms. */
	private static void pickLimit(PromotionalActivity promo, View form, int row, int taps) {
		form.findViewById(row).performClick();
		PopupWindow pop = shadowOf(Match.app()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, promo.getmLinWrapper().getVisibility());
		ViewGroup wheel = (ViewGroup) pop.getContentView().findViewById(R.id.wheel2);
		for (int i = 0; i < taps; i++) {
			wheel.getChildAt(wheel.getChildCount() - 1).performClick();
		}
		pop.getContentView().findViewById(R.id.wheel_confirm).performClick();
	}

	/** The team form filled in with the captain's own team, tomorrow, 7-a-side, 6 to 8 players and the
	 *  first pitch the venue search offers (the nearest, or the first found for the keyword); the pay type
	 *  is left to the caller. */
	private static PromotionalActivity teamForm(int team, String token, String keyword) throws Exception {
		located();
		PromotionalActivity promo = promotional();
		View form = page(promo, TeamInternalApplyFragment.class);
		form.findViewById(R.id.select_team).performClick();
		Intent pick = Flow.waitForStart(SelectTeamActivity.class);
		SelectTeamActivity select = Flow.open(SelectTeamActivity.class, pick);
		clickRow(rows(select, R.id.adapter_listview), 0);
		Flow.deliverResult(promo, pick, select);
		assertEquals(Match.get("/team/teams/" + team, token).path("teamname").asText(), text(form, R.id.select_team_hint));

		pickTomorrow(promo, form);
		pickSevenASide(form);
		pickLimit(promo, form, R.id.promotional_lower_limit, 2);
		pickLimit(promo, form, R.id.promotional_upper_limit, 3);
		assertEquals("6", text(form, R.id.promotional_lower_limit_hint));
		assertEquals("8", text(form, R.id.promotional_upper_limit_hint));

		form.findViewById(R.id.promotional_address).performClick();
		Intent where = Flow.waitForStart(SetAddressActivity.class);
		SetAddressActivity venue = Flow.open(SetAddressActivity.class, where);
		ListView list = rows(venue, R.id.seek_team_listV);
		if (keyword != null) {
			((TextView) venue.findViewById(R.id.seek_team_search)).setText(keyword);
			venue.findViewById(R.id.seek_team_search_imageV).performClick();
			TestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		}
		clickRow(list, 0);
		Flow.deliverResult(promo, where, venue);
		return promo;
	}

	private static void publish(PromotionalActivity promo) {
		promo.findViewById(R.id.rel_right).performClick();
		TestSupport.waitFor(promo::isFinishing);
	}

	/** J19, J21, J22: the captain fills the team form — own team, tomorrow's date, 7-a-side, 6 to 8 players,
	 *  a searched venue in a district of the city, AA fee — and publishes; the team's list holds the
	 *  activity in that city. */
	@Test
	public void captainPublishesATeamActivity() throws Exception {
		String captain = Match.newUser();
		String token = Match.logIn(captain);
		int team = Match.createTeam(captain, token);
		PromotionalActivity promo = teamForm(team, token, "成都大学");
		assertEquals("成都大学足球场", text(page(promo, TeamInternalApplyFragment.class), R.id.promotional_address_hint));
		((TextView) promo.findViewById(R.id.pay_aa_editT)).setText("120");
		publish(promo);

		JsonNode list = Match.get("/activity/activities?offset=0&limit=10&teamId=" + team, token);
		assertEquals(1, list.size());
		JsonNode a = list.get(0);
		assertEquals("成都大学足球场 510100", a.path("actaddress").asText() + " " + a.path("actcity").asInt());
		assertEquals(1, a.path("actpaytype").asInt());
		assertEquals(120.0, a.path("cost").asDouble(), 0.001);
		assertEquals("6/8/7", a.path("personminlimit").asInt() + "/" + a.path("personmaxlimit").asInt() + "/" + a.path("soccerpersonnum").asInt());
		assertEquals(0, a.path("acttype").asInt());
		assertTrue(a.path("actdatetime").asLong() > System.currentTimeMillis());
	}

	/** Team fee on the team form: its fee is required; paid from members' dues it is pay type 3, from the
	 *  team's public fund 4. */
	@Test
	public void teamFeeIsPaidFromDuesOrFromTheFund() throws Exception {
		for (int type = 3; type <= 4; type++) {
			String captain = Match.newUser();
			String token = Match.logIn(captain);
			int team = Match.createTeam(captain, token);
			PromotionalActivity promo = teamForm(team, token, null);
			assertEquals("成都市体育中心足球场", text(page(promo, TeamInternalApplyFragment.class), R.id.promotional_address_hint));
			promo.findViewById(R.id.pay_auto_checkB).performClick();
			assertEquals(View.VISIBLE, promo.findViewById(R.id.pay_auto_type_linearL).getVisibility());
			promo.findViewById(R.id.rel_right).performClick();
			assertEquals("请设置场地费", Flow.toast());
			((TextView) promo.findViewById(R.id.pay_auto_editT)).setText("300");
			promo.findViewById(type == 3 ? R.id.pay_auto_person_checkB : R.id.pay_auto_public_checkB).performClick();
			publish(promo);

			JsonNode a = Match.get("/activity/activities?offset=0&limit=10&teamId=" + team, token).get(0);
			assertEquals(type, a.path("actpaytype").asInt());
			assertEquals(300.0, a.path("cost").asDouble(), 0.001);
		}
	}

	/** J20, J22: a public pickup game at a place typed where the input tips and search know none (no
	 *  coordinates, the located city), fixed price; the head-count wheels keep lower ≤ upper (upper is
	 *  raised to the lower, a later lower is pulled down to the upper). */
	@Test
	public void publicPickupGameIsPublished() throws Exception {
		String token = Match.logIn(Match.newUser());
		located();
		PromotionalActivity promo = promotional();
		promo.findViewById(R.id.right_button).performClick();
		View form = page(promo, TeamPublicApplyFragment.class);
		pickTomorrow(promo, form);
		pickSevenASide(form);
		pickLimit(promo, form, R.id.promotional_lower_limit, 3);
		assertEquals("8", text(form, R.id.promotional_lower_limit_hint));
		pickLimit(promo, form, R.id.promotional_upper_limit, 0);
		assertEquals("8", text(form, R.id.promotional_upper_limit_hint));
		pickLimit(promo, form, R.id.promotional_lower_limit, 1);
		assertEquals("8", text(form, R.id.promotional_lower_limit_hint));

		form.findViewById(R.id.promotional_address).performClick();
		Intent where = Flow.waitForStart(SetAddressActivity.class);
		SetAddressActivity venue = Flow.open(SetAddressActivity.class, where);
		AutoCompleteTextView search = venue.findViewById(R.id.seek_team_search);
		search.setText("双流");
		TestSupport.waitFor(() -> search.getAdapter() != null);
		assertEquals(1, search.getAdapter().getCount());
		assertEquals("双流体育中心足球场", search.getAdapter().getItem(0));
		search.setText("东湖球场");
		TestSupport.waitFor(() -> search.getAdapter().getCount() == 0);
		venue.findViewById(R.id.seek_team_search_imageV).performClick();
		TestSupport.waitFor(() -> venue.findViewById(R.id.search_nodata).getVisibility() == View.VISIBLE);
		venue.findViewById(R.id.search_nodata_add).performClick();
		Flow.deliverResult(promo, where, venue);
		assertEquals("东湖球场", text(form, R.id.promotional_address_hint));

		form.findViewById(R.id.pay_gd_checkB).performClick();
		((TextView) form.findViewById(R.id.pay_gd_editT)).setText("25");
		publish(promo);

		JsonNode mine = Match.get("/activity/activities/user?offset=0&limit=10", token);
		assertEquals(1, mine.size());
		JsonNode a = mine.get(0);
		assertEquals("东湖球场 1 2 25.0 8/8 510100", a.path("actaddress").asText() + " " + a.path("acttype").asInt() + " "
				+ a.path("actpaytype").asInt() + " " + a.path("cost").asDouble() + " " + a.path("personminlimit").asInt() + "/"
				+ a.path("personmaxlimit").asInt() + " " + a.path("actcity").asInt());
	}

	/** J22: after switching the city a place the search does not know is added as typed (no coordinates,
	 *  the chosen city); the next time it is offered from the history, which hands back what it stored. */
	@Test
	public void typedAddressInAnotherCityComesBackFromTheHistory() throws Exception {
		Match.logIn(Match.newUser());
		located();
		PromotionalActivity promo = promotional();
		View form = page(promo, TeamInternalApplyFragment.class);
		form.findViewById(R.id.promotional_address).performClick();
		Intent where = Flow.waitForStart(SetAddressActivity.class);
		SetAddressActivity venue = Flow.open(SetAddressActivity.class, where);
		rows(venue, R.id.seek_team_listV);
		CityPicking.pick(venue, R.id.rel_right, "北京市", null);
		assertEquals("北京市", ((TextView) ((ViewGroup) venue.findViewById(R.id.rel_right)).getChildAt(3)).getText().toString());
		((TextView) venue.findViewById(R.id.seek_team_search)).setText("东湖球场");
		venue.findViewById(R.id.seek_team_search_imageV).performClick();
		TestSupport.waitFor(() -> venue.findViewById(R.id.search_nodata).getVisibility() == View.VISIBLE);
		assertEquals("东湖球场", ((TextView) venue.findViewById(R.id.search_nodata_name)).getText().toString());
		venue.findViewById(R.id.search_nodata_add).performClick();
		Flow.deliverResult(promo, where, venue);
		assertEquals("东湖球场", text(form, R.id.promotional_address_hint));

		form.findViewById(R.id.promotional_address).performClick();
		where = Flow.waitForStart(SetAddressActivity.class);
		SetAddressActivity again = Flow.open(SetAddressActivity.class, where);
		assertEquals(View.VISIBLE, again.findViewById(R.id.history_ll).getVisibility());
		ListView history = again.findViewById(R.id.history_lv);
		assertEquals(1, history.getAdapter().getCount());
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		Intent back = shadowOf(again).getResultIntent();
		assertEquals("东湖球场 -1 -1 110000", back.getStringExtra("endLoc") + " " + back.getStringExtra("endLat") + " "
				+ back.getStringExtra("endLon") + " " + back.getStringExtra("city_code"));
		Flow.deliverResult(promo, where, again);
		assertEquals("东湖球场", text(form, R.id.promotional_address_hint));
	}

	/** The form's checks stop at the first missing field, on the team page and on the public page (J20). */
	@Test
	public void formChecksStopAtTheFirstMissingField() throws Exception {
		Match.logIn(Match.newUser());
		PromotionalActivity promo = promotional();
		promo.findViewById(R.id.rel_right).performClick();
		assertEquals("请选择球队", Flow.toast());

		promo.findViewById(R.id.right_button).performClick();
		TestSupport.waitFor(() -> true);
		promo.findViewById(R.id.rel_right).performClick();
		assertEquals("请选择时间", Flow.toast());
	}
}
