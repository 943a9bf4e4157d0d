/*
 * Reads the current screen width in pixels from the display metrics.
 */
package com.taltetia.util;

import android.content.Context;

/**
 * 屏幕信息
 */
public class Tools {

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
