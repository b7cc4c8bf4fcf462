/*
 * Reads device facts from Android build constants and from the given Context's resources, and maps
 * the screen size and density codes to readable labels. getDeviceDetails joins all of these into
 * one newline-separated block of text, calling the two label methods with the same Context.
 */
package com.ixdarel.util.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtils {
	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getDeviceSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getScreenSize(Context context) {
		String result = "";

		// Masking screenLayout keeps only the size bits, because the field packs other layout
		// flags alongside them; any size code not listed becomes SCREEN_SIZE_UNDEFINED.
		int currDevSize = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (currDevSize) {
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			result = "SCREEN_SIZE_XLARGE";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			result = "SCREEN_SIZE_LARGE";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			result = "SCREEN_SIZE_NORMAL";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			result = "SCREEN_SIZE_SMALL";
			break;
		default:
			result = "SCREEN_SIZE_UNDEFINED";
			break;
		}

		return result;
	}

	public static String getScreenDesity(Context context) {
		String result = "";

		// Only the exact bucket values listed get a label; any other densityDpi value falls to the
		// default and yields an empty string, not an "undefined" label.
		int densityDpi = context.getResources().getDisplayMetrics().densityDpi;

		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			result = "LDPI";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			result = "MDPI";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			result = "HDPI";
			break;
		case DisplayMetrics.DENSITY_TV:
			result = "TV";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			result = "XHDPI";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			result = "XXHDPI";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			result = "XXXHDPI";
			break;
		default:
			result = "";

		}

		return result;
	}

	public static String getDeviceDetails(Context context) {

		StringBuffer spf = new StringBuffer();
		// Each line is "Label: value" plus a newline, and the block opens with a newline before
		// its heading, the same layout the other detail builders in this package use.
		spf.append("\nDevice Details:\n")
				.append("Display: ").append(Build.DISPLAY).append("\n")
				.append("OS Version: ").append(Build.VERSION.RELEASE).append(
						"\n")
				.append("API SDK Level: ").append(Build.VERSION.SDK_INT)
				.append("\n").append("Model: ").append(Build.MODEL)
				.append("\n").append("Brand: ").append(Build.BRAND)
				.append("\n").append("Manufacturer: ").append(
						Build.MANUFACTURER).append("\n").append("Screen Size: ")
				.append(getScreenSize(context)).append("\n").append(
						"Screen Density: ").append(getScreenDesity(context))
				.append("\n");

		return spf.toString();
	}

}
