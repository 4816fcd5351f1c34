/*
 * Maps the integer ids declared below to activity classes and starts the mapped activity with
 * optional extras. initTable fills the table once and must run before either start overload,
 * because start reads the table directly.
 */
package com.caltetix.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class OrderStartHelper
{
	private static Hashtable<Integer,Class> activity_tables = null ;
	
	public static int OrderDetailActivity_ID  = 1 ;
	public static int AddPhotoActivity_ID = 2 ;
	public static int ModifyPayeeActivity_ID = 3 ;
	public static int EarnestListACtivity_ID = 4 ;
	
	public static void initTable()
	{
		if( null == activity_tables )
		{
			activity_tables = new Hashtable<Integer,Class>(); 
			activity_tables.put(OrderDetailActivity_ID, OrderDetailActivity_.class);
			activity_tables.put(AddPhotoActivity_ID, AddPhotoActivity_.class);
			activity_tables.put(ModifyPayeeActivity_ID, ModifyPayeeActivity_.class);
			activity_tables.put(EarnestListACtivity_ID, EarnestListActivity_.class);
		}
	}
	
	/**
	 * An id with no mapping yields null and the call does nothing; a non-null bundle's entries are
	 * added as Intent extras.
	 */
	public static void start(Activity activity,int Activityid,Bundle bundle)
	{
		Class clazz = activity_tables.get(Activityid);
		if(clazz != null)
		{
			Intent intent = new Intent(activity,clazz);
			if( bundle != null )
			{
				intent.putExtras(bundle);
			}
			
			activity.startActivity(intent);
		}
	}
	
	public static void start(Activity activity,int activityId)
	{
		start(activity,activityId,null);
	}
	
}
