package com.taltetia.me;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.home.fragment.MeFragment;
import com.taltetia.user.Flow;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/** Steps the Me-tab, team-message and wallet tests share. */
final class MeFlow {
	static final String PW = "secret1";

	/** Registers a new account on the server stand-in and logs in with it through the login screen. */
	static String newUser() throws Exception {
		return Flow.newUser(PW);
	}

	/** The home screen after login, on its Me tab, with the summary loaded. */
	static MeFragment meTab() {
		HomeActivity home = Flow.home();
		Flow.click(home, R.id.foot_relativeL_me);
		MeFragment me = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				me = (MeFragment) f;
			}
		}
		final MeFragment tab = me;
		TestSupport.waitFor(() -> tab.data != null);
		return tab;
	}

	/** Setup: puts money into the logged-in user's wallet the way a paid recharge does (charge, then settle). */
	static void fund(String amount) throws Exception {
		String charge = Flow.call("POST", "/order/chargeapply",
				"{\"amount\":\"" + amount + "\",\"channel\":\"alipay\"}", Flow.token());
		Flow.http("POST", "/stub/pay?charge=" + json(charge).get("id").getTextValue(), null, Flow.token());
	}

	/** Setup: binds a withdrawal account for the logged-in user on the server stand-in. */
	static void bindAccount(String type, String account) throws Exception {
		Flow.http("POST", "/qqzq/rest/order/bindaccounts", "{\"accountType\":\"" + type + "\",\"account\":\"" + account
				+ "\",\"accountOrg\":\"" + type + "\",\"accountName\":\"张三\",\"accountIdCard\":\"11010519491231002X\"}", Flow.token());
	}

	/** What the server stand-in answers the logged-in user for a GET. */
	static JsonNode get(String path) throws Exception {
		return json(Flow.call("GET", path, null, Flow.token()));
	}

	static double balance() throws Exception {
		return get("/user/users/balance").get("balance").getDoubleValue();
	}

	static JsonNode json(String s) throws Exception {
		return new ObjectMapper().readTree(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list inside a pull-to-refresh list of the screen, laid out so its rows exist. */
	static ListView list(Activity a, int id) {
		ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The row view of the list's adapter at the position (header rows skipped). */
	static android.view.View row(ListView lv, int position) {
		ListAdapter ad = lv.getAdapter();
		return ad.getView(position + lv.getHeaderViewsCount(), null, lv);
	}
}
