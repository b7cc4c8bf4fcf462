/*
 * Answers connectivity questions through ConnectivityManager, returning false when no network info
 * exists or any exception is thrown. getWifiDetails builds a text block from the two Wi-Fi checks.
 */
package com.ixdarel.util.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectivityUtil {
	
	/**
	 * Available only means the Wi-Fi network could be used; it may still be disconnected, which
	 * isWifiConnected checks in addition.
	 */
	public static boolean isWifiAvailable(Context context) {
		
		boolean result = false;
	
		try {
			
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (ni != null && ni.isAvailable()) {
				result = true;
			}
			
		} catch (Exception e1) {
			// Exceptions are printed and swallowed, leaving result false.
			e1.printStackTrace();
		}
		
		return result;
	}
	
	public static boolean isWifiConnected(Context context) {
		
		boolean result = false;
		
		try {
		
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				result = true;
			}
			
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Checks the currently active network of any type, not Wi-Fi specifically; having no active
	 * network yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		
		boolean result = false;
		
		try {
	
			ConnectivityManager connectivityManager 
				 = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
	
			if ((netInfo != null && netInfo.isAvailable() && netInfo.isConnected())) {
				result = true;
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return result;
	}

	public static String getWifiDetails(Context context) {
			
		StringBuffer sbf = new StringBuffer();
		sbf.append("\nWifi Details:\n");
		
		// The connected line is written only when Wi-Fi is available and, unlike the other lines,
		// ends without a trailing newline.
		if (NetConnectivityUtil.isWifiAvailable(context)) {
			sbf.append("Wifi Available: ").append("Yes").append("\n");
			sbf.append("Wifi Connected: ");

			if (NetConnectivityUtil.isWifiConnected(context)) {
				sbf.append("Yes");
			} else {
				sbf.append("No");
			}
			
		} else {
			sbf.append("Wifi Available: ").append("No").append("\n");
		}
		
		return sbf.toString();
	}
	
	
}
