package com.caltetix.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The old screens register here when they open, so that a finished task (a registration, a saved
 * order, a payment) can close the screens that led to it.
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * Screens already finished are dropped first, so the list holds the open ones, oldest first.
	 */
	public void addActivity(Activity activity) {
		Iterator<Activity> iterator = activityList.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		activityList.add(activity);
	}

	/**
	 * Finishes every registered screen. The home screen registers none, so it stays.
	 */
	public void removeActivityExceptMain() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * Finishes the registered screens opened after the latest one of this class, which stays;
	 * all of them when none is of this class.
	 */
	public void removeAndFinishUntilThisActivity(Class<?> activityClass) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activityClass.isInstance(activity)) {
				break;
			}
			activity.finish();
			activityList.remove(i);
		}
	}
}
