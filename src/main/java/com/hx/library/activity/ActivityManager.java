/*
 * Keeps a process-wide list of open activities so that a group of them can be finished at once.
 * Activities register on creation and unregister on destruction. removeAllActivity finishes every
 * entry whose class differs from the one given.
 */
package com.hx.library.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity
 */
public class ActivityManager {
	private static ActivityManager instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭除cls类以外的所有Activity
	 */
	public void removeAllActivity(Class<?> cls) {
		// Iterating over a copy lets entries be removed mid-loop without a
		// ConcurrentModificationException. Classes are compared exactly, so subclasses of cls are
		// finished too. A later onDestroy calling removeActivity on an already removed entry does
		// nothing.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity.getClass() != cls) {
				activityList.remove(activity);
				activity.finish();
			}
		}
	}
}
