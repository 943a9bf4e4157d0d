package com.taltetia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.taltetia.R;
import com.taltetia.TestSupport;
import com.taltetia.application.DataManage;
import com.taltetia.home.activity.HomeActivity;
import com.taltetia.user.Flow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void server() {
		TestSupport.server();
	}

	@Test
	public void afterLoginHomeLoadsProfile() throws Exception {
		String phone = Flow.newPhone();
		Flow.registerOnServer(phone, "secret1");
		Flow.logIn(phone, "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.waitFor(() -> DataManage.dao != null);
		assertFalse(HomeActivity.isFirst);
		assertEquals(phone, DataManage.dao.phone);
		assertNotNull(home.findViewById(R.id.home_viewP));
	}
}
