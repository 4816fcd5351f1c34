/*
 * Maps integer screen ids to activity classes and starts them with an optional bundle of extras.
 * start reads the table without a null check, so initTable must run first; WelcomeActivity does
 * this at startup.
 */
package com.caltetix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.caltetix.activitys.MainActivity_;

import java.util.Hashtable;

public class StartHelper {

	private static Hashtable<Integer, Class> activity_tables = null;
	public static int MainActivity_ID = 1, ShowImageActivity_ID = 2;

	public static void initTable() {
		if (activity_tables == null) {
			activity_tables = new Hashtable<Integer, Class>();
			activity_tables.put(MainActivity_ID, MainActivity_.class);
			activity_tables.put(ShowImageActivity_ID, ShowImageActivity_.class);
		}
	}

	public static void start(Activity activity, int Activityid, Bundle bundle) {
		Class<?> itemClass = activity_tables.get(Activityid);
		// An id with no entry is ignored and nothing is started.
		if (itemClass != null) {
			Intent intent = new Intent(activity, itemClass);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}

	}

	public static void start(Activity activity, int Activityid) {
		start(activity, Activityid, null);
	}
}
