package com.taltetia.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.AppTest;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.find.activity.FootballFieldSearchActivity;
import com.taltetia.map.MapsActivity;
import com.taltetia.map.MapsLocationUtils;
import com.taltetia.myteam.activity.SeekTeamActivity;
import com.taltetia.myteam.activity.SetAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding pitches: the AMap stand-ins give the position of the settings "amap.lat"/"amap.lon"/"amap.city"
 *  (default Tianfu Square, Chengdu) and answer searches from stubs/android/resources/amap_places.txt. */
@RunWith(RobolectricTestRunner.class)
public class FindPitchesTest extends AppTest {

	/** Rows of a search list once its answer has come, laid out so their views can be clicked. */
	private static ListView rows(Activity activity) {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.seek_team_listV)).getRefreshableView();
		TestSupport.waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** J42: the find tab's pitch search locates, lists the city's pitches nearest first with their distance,
	 *  and a row's map link opens the route from the position to the pitch. */
	@Test
	public void nearbyPitchesAreListedWithDistanceAndOpenTheRoute() {
		Context app = RuntimeEnvironment.getApplication();
		FootballFieldSearchActivity find = Robolectric.buildActivity(FootballFieldSearchActivity.class,
				new Intent(app, FootballFieldSearchActivity.class)).setup().get();
		ListView list = rows(find);

		// the 7 football pitches of Chengdu: not the basketball hall or tennis courts, nor other cities
		assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("成都市体育中心足球场", ((TextView) first.findViewById(R.id.field_name)).getText().toString());
		assertEquals("1.34km  锦江区体育场路2号", ((TextView) first.findViewById(R.id.address_info)).getText().toString());
		assertEquals("联系电话:028-00001001", ((TextView) first.findViewById(R.id.phoneNum)).getText().toString());

		first.findViewById(R.id.maps_linearL).performClick();
		Intent route = shadowOf(find).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), route.getComponent().getClassName());
		MapsActivity map = Robolectric.buildActivity(MapsActivity.class, route).setup().get();
		String shown = ((TextView) map.findViewById(R.id.map)).getText().toString();
		assertTrue(shown, shown.contains("终点:30.6663,104.0753") && shown.contains("直线距离:1.34km"));
	}

	/** The location helper (which the home screen runs after login) stores the position and city the team
	 *  and venue searches start from: their headers show the city, the venue rows the distance from it. */
	@Test
	public void storedPositionAndCityFeedTeamAndVenueSearch() {
		Context app = RuntimeEnvironment.getApplication();
		final AMapLocation[] fix = new AMapLocation[1];
		new MapsLocationUtils().init(app, true, location -> fix[0] = location);
		TestSupport.waitFor(() -> fix[0] != null);

		SeekTeamActivity teams = Robolectric.buildActivity(SeekTeamActivity.class,
				new Intent(app, SeekTeamActivity.class)).setup().get();
		assertEquals("成都市", ((TextView) ((RelativeLayout) teams.findViewById(R.id.rel_right)).getChildAt(3)).getText().toString());

		DataManage.qqId = "maps-venue"; // the logged-in user, whose venue history the screen reads
		SetAddressActivity venue = Robolectric.buildActivity(SetAddressActivity.class,
				new Intent(app, SetAddressActivity.class)).setup().get();
		RelativeLayout right = (RelativeLayout) venue.findViewById(R.id.rel_right);
		assertEquals("成都市", ((TextView) right.getChildAt(3)).getText().toString());
		ListView list = rows(venue);
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("1.34km  锦江区体育场路2号", ((TextView) first.findViewById(R.id.address_detail)).getText().toString());
	}
}
