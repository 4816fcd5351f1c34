/*
 * Maps small integer IDs to account-screen activity classes and launches the matching one.
 * initTable fills the shared lookup table once. It must run before either start overload, because
 * both read the table directly; an ID with no entry launches nothing.
 */
package com.caltetix.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class AccountStartHelper {
	private static Hashtable<Integer,Class> activity_tables = null;
	public static int  MyLevelActivity_ID = 1;
	public static int  AccountStateActivity_ID = 2;
	public static int  RealNameActivity_ID = 3;
	public static int  CheckChargeAccountActivity_ID = 4;
	public static int  MyChargeAccountActivity_ID = 5;
	public static int  MyScoreActivity_ID = 6;
	public static int  PersonalInfoActivity_ID = 7;
	public static int  SafetyActivity_ID = 8;
	
	/**
	 * Builds the table only on the first call; later calls find it non-null and change nothing, so
	 * calling this repeatedly does no harm.
	 */
	public static void initTable(){
		if(activity_tables == null){
			activity_tables = new Hashtable<Integer,Class>();
			activity_tables.put(MyLevelActivity_ID, MyLevelActivity_.class);
			activity_tables.put(AccountStateActivity_ID, AccountStateActivity_.class);
			activity_tables.put(RealNameActivity_ID, RealNameActivity_.class);
			activity_tables.put(CheckChargeAccountActivity_ID, CheckChargeAccountActivity_.class);
			activity_tables.put(MyChargeAccountActivity_ID, MyChargeAccountActivity_.class);
			activity_tables.put(MyScoreActivity_ID, MyScoreActivity_.class);
			activity_tables.put(PersonalInfoActivity_ID, PersonalInfoActivity_.class);
			activity_tables.put(SafetyActivity_ID, SafetyActivity_.class);
		}
	}
	
	
	/**
	 * Looks up the class for the ID, copies any given extras into the intent and starts it from
	 * the given activity; an unmapped ID such as 9 is silently ignored.
	 */
	public static void start(Activity activity, int Activityid, Bundle bundle){
		Class clazz = activity_tables.get(Activityid);
		if(clazz!=null){
			Intent intent = new Intent(activity,clazz);
			if(bundle !=null){
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
	
	public static void start(Activity activity, int activityId){
		start(activity,activityId,null);
	}
}
