/*
 * Caches the device's last known location in static fields and serves its coordinates. init stores
 * the Context and must run before getLocation, which uses it. Each getLocation call replaces the
 * cached fix, preferring the GPS provider over the network provider among enabled ones.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.caltetix.marsbase.enums.CheckResultEnum;

import java.util.List;

public class LocationUtils {
	private static Location location=null;
	private static Context context;
	public static void init(Context c){
		context = c;
		getLocation();
	}
	@SuppressWarnings("static-access")
	public static void getLocation(){
		//获取地理位置管理器
		LocationManager locationManager=(LocationManager) context.getSystemService(context.LOCATION_SERVICE);
		//获取所有可用的地理信息提供器
		List<String> providers=locationManager.getProviders(true);
		String locationProvider=null;
		// GPS wins when both providers are enabled. If neither is enabled, a toast is shown and
		// the previously cached location is left unchanged.
		if(providers.contains(LocationManager.GPS_PROVIDER)){
			//如果是GPS提供器
			locationProvider=LocationManager.GPS_PROVIDER;
		}else if(providers.contains(LocationManager.NETWORK_PROVIDER)){
			//如果是Network提供器
			locationProvider=LocationManager.NETWORK_PROVIDER;
		}else{
			Toast.makeText(context, CheckResultEnum.NO_LOCATION.getMsg(),Toast.LENGTH_SHORT).show();
			return ;
		}
		// getLastKnownLocation can return null, in which case the getters return 0 and
		// isEmptyLocation reports true.
		location=locationManager.getLastKnownLocation(locationProvider);
	}
	
	/**
	 * 经度
	 * @return 返回经度
	 */
	public static double getLongitude(){
		// 0 is also a valid coordinate, so callers should use isEmptyLocation to tell "no fix"
		// apart from a real zero.
		return null==location?0:location.getLongitude();
	}
	
	/**
	 * 纬度
	 * @return	返回纬度
	 */
	public static double getLatitude(){
		return null==location?0:location.getLatitude();
	}
	
	/**
	 * @return true if get none locationInfo from system
	 */
	public static boolean isEmptyLocation(){
		return null==location;
	}
	
}
