/*
 * Maps small integer ids to rental screen classes and starts them, optionally with a bundle of
 * extras or for a result. initTable must run before either start method, since both read the table
 * directly. It builds the table on its first call and does nothing on later calls. An id with no
 * entry starts nothing.
 */
package com.caltetix.activity.rent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class RentStartHelper {
	
	/**
	 * Stays null until initTable builds it.
	 */
	private static Hashtable<Integer, Class> activity_tables = null;
	
	public static int RentHouseDetailActivity_ID = 1;
	public static int SelectSubbranchActivity_ID = 2;
	public static int SearchActivity_ID = 3;
	public static int UploadContractActivity_ID = 4;
	public static int ReRentOrRePayActivity_ID = 5;
	public static int PayDetailActivity_ID = 6;
	
	public static void initTable(){
		if(activity_tables == null){
			activity_tables = new Hashtable<Integer, Class>();
			activity_tables.put(RentHouseDetailActivity_ID, RentHouseDetailActivity_.class);
			activity_tables.put(SelectSubbranchActivity_ID, SelectSubbranchActivity_.class);
			activity_tables.put(SearchActivity_ID, SearchActivity_.class);
			activity_tables.put(UploadContractActivity_ID, UploadContractActivity_.class);
			// This id opens ReRentActivity_.
			activity_tables.put(ReRentOrRePayActivity_ID, ReRentActivity_.class);
			activity_tables.put(PayDetailActivity_ID, PayDetailActivity_.class);
		}
	}
	
	public static void start(Activity activity, int activityId, Bundle bundle){
		Class clazz = activity_tables.get(activityId);
		if(clazz != null){
			Intent intent = new Intent(activity, clazz);
			if(bundle != null){
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Uses the same lookup as start, but the launched screen's result returns to the caller under
	 * requestCode.
	 */
	public static void startAcitvityForResult(Activity activity, int activityId, Bundle bundle, int requestCode){
		Class clazz = activity_tables.get(activityId);
		if(clazz != null){
			Intent intent = new Intent(activity, clazz);
			if(bundle != null){
				intent.putExtras(bundle);
			}
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	public static void start(Activity activity, int activityId){
		start(activity, activityId, null);
	}

}
