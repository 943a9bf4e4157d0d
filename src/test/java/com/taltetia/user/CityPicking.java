package com.taltetia.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.citylist.activity.CityActivity;
import com.taltetia.citylist.activity.DistrictActivity;
import com.taltetia.citylist.activity.ProvinceActivity;

/** Picks a place through the province → city → district screens the way a user taps them. */
public final class CityPicking {

	/** Taps the starter's view, picks the province, the city (null city: a municipality) and its first district,
	 *  hands the result back. */
	public static void pick(Activity starter, int viewId, String province, String city) {
		Flow.click(starter, viewId);
		Intent toProvince = Flow.waitForStart(ProvinceActivity.class);
		ProvinceActivity p = Flow.open(ProvinceActivity.class, toProvince);
		choose(p, province);
		if (city == null) {
			district(p);
		} else {
			Intent toCity = Flow.waitForStart(CityActivity.class);
			CityActivity c = Flow.open(CityActivity.class, toCity);
			choose(c, city);
			district(c);
			Flow.deliverResult(p, toCity, c);
		}
		Flow.deliverResult(starter, toProvince, p);
	}

	/** Picks the first district the district screen lists and hands the result back to the screen that opened it. */
	private static void district(Activity starter) {
		Intent toDistrict = Flow.waitForStart(DistrictActivity.class);
		DistrictActivity d = Flow.open(DistrictActivity.class, toDistrict);
		choose(d, names(d).split(",")[0]);
		Flow.deliverResult(starter, toDistrict, d);
	}

	/** The names the picker screen lists. */
	static String names(Activity picker) {
		ListView lv = picker.findViewById(R.id.city_listV);
		ListAdapter a = lv.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			s.append(s.length() == 0 ? "" : ",").append(text(a.getView(i, null, lv)));
		}
		return s.toString();
	}

	/** Taps the row that shows the name. */
	static void choose(Activity picker, String name) {
		ListView lv = picker.findViewById(R.id.city_listV);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (name.equals(text(row))) {
				lv.performItemClick(row, i, a.getItemId(i));
				TestSupport.waitFor(() -> true);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.adapter_city_name_textV)).getText().toString();
	}
}
