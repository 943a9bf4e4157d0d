/*
 * Robolectric tests of the city data and the screens that pick from it. The first test walks the
 * picker from province to city to district, reading each list's names through CityPicking and
 * opening each next screen from the intent the previous one started. It then hands the results
 * back and checks the codes the province screen returns. The second test builds the city database
 * with SQLiteCity and reads it through DBManager, turning codes into names and a district code
 * into its city code.
 */
package com.taltetia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.taltetia.AppTest;
import com.taltetia.citylist.DBManager;
import com.taltetia.citylist.SQLiteCity;
import com.taltetia.citylist.activity.CityActivity;
import com.taltetia.citylist.activity.DistrictActivity;
import com.taltetia.citylist.activity.ProvinceActivity;
import com.taltetia.citylist.dao.CityDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityPickerTest extends AppTest {

	@Test
	public void pickerListsImportedProvincesAndReturnsTheCity() {
		ProvinceActivity provinces = Flow.open(ProvinceActivity.class);
		assertEquals("北京市,上海市,广东省,四川省", CityPicking.names(provinces));
		CityPicking.choose(provinces, "四川省");
		Intent toCity = Flow.waitForStart(CityActivity.class);
		CityActivity cities = Flow.open(CityActivity.class, toCity);
		assertEquals("成都市,绵阳市", CityPicking.names(cities));
		CityPicking.choose(cities, "成都市");
		Intent toDistrict = Flow.waitForStart(DistrictActivity.class);
		DistrictActivity districts = Flow.open(DistrictActivity.class, toDistrict);
		assertFalse(districts.isFinishing());
		assertEquals("锦江区,双流县,青羊区,金牛区,武侯区,龙泉驿区", CityPicking.names(districts));
		CityPicking.choose(districts, "双流县");
		// Results go back from the innermost screen outward, district to city and then city to
		// province, so the province screen's result is complete when it is read below.
		Flow.deliverResult(cities, toDistrict, districts);
		Flow.deliverResult(provinces, toCity, cities);

		// The province screen finishes with result code 1002 and carries the chosen province, city
		// and district as serializable CityDao extras.
		assertEquals(1002, shadowOf(provinces).getResultCode());
		Intent result = shadowOf(provinces).getResultIntent();
		assertEquals("510000", ((CityDao) result.getSerializableExtra("province_key")).code);
		assertEquals("510100", ((CityDao) result.getSerializableExtra("city_key")).code);
		assertEquals("510122", ((CityDao) result.getSerializableExtra("district_key")).code);
	}

	@Test
	public void importRunsOnceAndCodesResolve() {
		Context c = RuntimeEnvironment.getApplication();
		SQLiteCity.sqliteCreate(c);
		DBManager db = new DBManager(c);
		Cursor all = db.queryTheCursor();
		// The cursor from queryTheCursor is expected to hold 26 rows, and it is closed before the
		// lookups by code.
		assertEquals(26, all.getCount());
		all.close();
		assertEquals("广东省", db.queryProvinceString("440000"));
		assertEquals("北京市", db.queryProvinceString("110000"));
		assertEquals("深圳市", db.queryCityString("440300"));
		// A code with no match yields an empty string, not null.
		assertEquals("", db.queryCityString("999999"));
		// a district resolves to its city; the old Shuangliu code stands for the new one
		assertEquals("440100", db.queryCityCode("440106"));
		assertEquals("510100", db.queryCityCode("510116"));
		db.closeDB();
	}
}
