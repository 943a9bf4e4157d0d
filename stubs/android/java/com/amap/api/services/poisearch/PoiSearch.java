// Stand-in for the AMap search SDK (com.amap.api.services.poisearch.PoiSearch): AMap's search servers
// can't be had here, so it answers from the stand-in's data file of places (core.Places): places whose
// name or address contains the keyword ("" = any), of the query's type code ("" = any), in its city
// ("" = whole country) and, with a bound, within its radius of the bound's centre, nearest first.
// Pages are numbered from 0. The answer comes on the main thread with rCode 1000 and carries the
// query instance it answers.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private String keyword;
		private String ctgr;
		private String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String ctgr, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.ctgr = ctgr == null ? "" : ctgr;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private LatLonPoint center;
		private int radius;

		public SearchBound(LatLonPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem item : Places.all()) {
			if ((item.getTitle().contains(query.keyword) || item.getSnippet().contains(query.keyword))
					&& (query.ctgr.length() == 0 || query.ctgr.equals(item.getTypeCode()))
					&& Places.inCity(item, query.city)
					&& (bound == null || distance(item) <= bound.radius)) {
				found.add(item);
			}
		}
		if (bound != null) {
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Float.compare(distance(a), distance(b));
				}
			});
		}
		int from = Math.min(found.size(), query.pageNum * query.pageSize);
		int to = Math.min(found.size(), from + query.pageSize);
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 1000);
				}
			}
		});
	}

	private float distance(PoiItem item) {
		return AMapUtils.calculateLineDistance(
				new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
				new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
	}
}
