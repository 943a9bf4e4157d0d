/*
 * A ViewPager whose swiping is off until setPagingEnabled(true); while off, touches are neither
 * intercepted nor consumed, so they pass on to child views and to the parent instead.
 */
package com.taltetia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private boolean enabled = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// An exception thrown by the ViewPager touch handling is swallowed and reported as an
		// unhandled event.
		try {
			return enabled ? super.onTouchEvent(event) : false;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return enabled ? super.onInterceptTouchEvent(event) : false;
		} catch (Exception e) {
			return false;
		}
	}

	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
