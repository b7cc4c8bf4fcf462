/*
 * Reads this app's own PackageInfo, looked up by the Context's package name with no extra flags,
 * to report its package name, version name and version code. A failed lookup is printed and the
 * defaults are returned: empty strings, or 0 for the code. getPackageDetails formats all three
 * into one text block, doing a separate lookup for each.
 */
package com.ixdarel.util.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageUtils {
	public static String getPackageName(Context context) {

		String packageName = "";

		try {
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
			// Reads the name back from PackageInfo, so on success it equals
			// context.getPackageName().
			packageName = pkgInfo.packageName;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageName;
	}

	public static String getApplicationVersion(Context context) {

		String versionName = "";

		try {
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
			// versionName is null when the manifest declares none, and that null is returned as
			// is.
			versionName = pkgInfo.versionName;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public static int getApplicationVersionCode(Context context) {

		int versionCode = 0;

		try {
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo pkgInfo = pkgMgr.getPackageInfo(context.getPackageName(), 0);
			versionCode = pkgInfo.versionCode;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public static String getPackageDetails(Context context) {
		
		StringBuffer sbf = new StringBuffer();
		sbf.append("\nPackage Details:\n");
		sbf.append("Package Name: ").append(PackageUtils.getPackageName(context)).append("\n");
		sbf.append("Version: ").append(PackageUtils.getApplicationVersion(context)).append("\n");
		sbf.append("Version Code: ").append(PackageUtils.getApplicationVersionCode(context)).append("\n");
		
		return sbf.toString();		
	}

}
