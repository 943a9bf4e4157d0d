// Stand-in for the AMap search SDK (com.amap.api.services.help.Inputtips): tips for typed text, taken
// from the stand-in's data file of places (names containing the text, in the query's city), answered
// on the main thread with rCode 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private InputtipsQuery query;
	private InputtipsListener listener;

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		final List<Tip> tips = new ArrayList<Tip>();
		for (PoiItem item : Places.all()) {
			if (Places.inCity(item, query.city) && item.getTitle().contains(query.keyword)) {
				tips.add(new Tip(item.getTitle()));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetInputtips(tips, 1000);
				}
			}
		});
	}
}
