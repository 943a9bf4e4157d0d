package com.taltetia;

import com.taltetia.user.Flow;

import org.junit.After;
import org.junit.Before;

/** What every test of the app's screens does around itself: the server stand-in up before, the screens closed and
 *  connections let through and the located city (settings "amap.adcode", "amap.city") back at the stand-in's default after. */
public abstract class AppTest {

	@Before
	public void server() {
		TestSupport.server();
	}

	@After
	public void close() throws Exception {
		TestSupport.dropConnections(false);
		Flow.closeAll();
		System.clearProperty("amap.adcode");
		System.clearProperty("amap.city");
	}
}
