// Part of the stand-in for the AMap search SDK (no such class in the SDK): AMap's search servers
// can't be had here, so PoiSearch and Inputtips answer from the small data file of places
// "amap_places.txt" on the class path (stubs/android/resources). One place a line, tab-separated:
// name, type code, address, city, adcode, latitude, longitude, telephone (may be empty).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Places {
	private static List<PoiItem> places;

	public static synchronized List<PoiItem> all() {
		if (places == null) {
			List<PoiItem> list = new ArrayList<PoiItem>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						Places.class.getResourceAsStream("/amap_places.txt"), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\t", -1);
					PoiItem item = new PoiItem(String.valueOf(list.size() + 1), new LatLonPoint(
							Double.parseDouble(f[5]), Double.parseDouble(f[6])), f[0], f[2]);
					item.setTypeCode(f[1]);
					item.setCityName(f[3]);
					item.setAdCode(f[4]);
					item.setTel(f[7]);
					list.add(item);
				}
				in.close();
			} catch (Exception e) {
				throw new IllegalStateException("amap_places.txt unreadable", e);
			}
			places = list;
		}
		return places;
	}

	/** True when the place lies in the city, given as a name with or without its "市"; "" = whole country. */
	public static boolean inCity(PoiItem item, String city) {
		return city == null || city.length() == 0 || trim(city).equals(trim(item.getCityName()));
	}

	private static String trim(String city) {
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
