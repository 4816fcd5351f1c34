/*
 * Maps integer screen IDs to activity classes and starts the matching screen; initTable builds the
 * table lazily, and it holds only the settings screen.
 */
package com.caltetix.activity.setting;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;

public class SettingStartHelper {
	private static Hashtable<Integer, Class> activity_tables = null;

	public static int SettingActivity_ID = 1;
	
	public static void initTable() {
		if (activity_tables == null) {
			activity_tables = new Hashtable<Integer, Class>();
			activity_tables.put(SettingActivity_ID, SettingActivity_.class);
		}
	}
	
	/**
	 * initTable must run first, or the table is null and the lookup throws; an ID with no entry
	 * starts nothing.
	 */
	public static void start(Activity activity, int Activityid) {
		Class clazz = activity_tables.get(Activityid);
		if (clazz != null) {
			Intent intent = new Intent(activity, clazz);
			activity.startActivity(intent);
		}
	}

}
