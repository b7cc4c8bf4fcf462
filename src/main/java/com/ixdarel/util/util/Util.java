package com.ixdarel.util.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class Util {

	/**
	 * Returns the first device account whose name is an email address, or null when there is none.
	 */
	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();

		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}

		return null;
	}

	/**
	 * Returns the version name, as VersionInfo reads it.
	 */
	public static String getAppVersion(Context context) {
		return PackageUtils.getApplicationVersion(context);
	}

	public static String getDeviceIMEI(Context context) {
		return TelephonyUtils.getDeviceIMEI(context);
	}
}
