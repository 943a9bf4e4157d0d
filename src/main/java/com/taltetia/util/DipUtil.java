/*
 * Converts density-independent pixels to physical pixels for the current screen.
 */
package com.taltetia.util;

import android.content.Context;

/**
 * dip与px的转换
 */
public class DipUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive values to nearest: 3 dip at density 1.5
		// gives 4.5 + 0.5, which becomes 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
