/*
 * Checks connectivity and finds the device's first non-loopback IPv4 address. getIpAddress looks
 * up the address only after hasInternetConnected passes, and that check shows a toast when the
 * device is offline.
 */
package com.caltetix.marsbase.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetWorkUtil {
	// 检查网络
	public static boolean hasInternetConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as connected. No active network, or any
			// other state, falls through to the toast and returns false.
			if (info != null && info.isConnectedOrConnecting()) {
				return true;
			}
		}
		PhoneUtil.showBottomToast(ctx, "请检查网络连接");
		return false;
	}

	public static String getIpAddress(Context context) {
		boolean netWorkAvailableFlag = hasInternetConnected(context);
		String ip = null;
		// Returns null when offline, and an empty string when online but no address qualifies.
		return netWorkAvailableFlag? getLocalHostIp(): ip;
	}

	public static String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					// Interfaces and their addresses are scanned in enumeration order and the
					// first match is returned. IPv6 and loopback addresses are skipped.
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						return ipaddress = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("NetWorkUtil", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}
}
