package com.caltetix.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

/**
 * Maps numeric ids to the pay screens so callers can start one by id.
 */
public class PayStartHelper {
	private static Hashtable<Integer, Class> activity_tables = null;

	public static int OnlinePayActivity_ID = 1;

	/**
	 * Must run before start, which reads the table without creating it.
	 */
	public static void initTable() {
		if (activity_tables == null) {
			activity_tables = new Hashtable<Integer, Class>();
			activity_tables.put(OnlinePayActivity_ID, OnlinePayActivity_.class);
		}
	}

	public static void start(Activity activity, int Activityid, Bundle bundle) {
		Class clazz = activity_tables.get(Activityid);
		if (clazz != null) {
			Intent intent = new Intent(activity, clazz);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
}
