/*
 * Queries TelephonyManager from the given Context for data connection state, phone type, network
 * type, SIM state, operator name and two subscriber identifiers. The four state methods map the
 * manager's integer codes to fixed label strings and send any unlisted code to a default label.
 * getTelephonyDetails combines the labelled states and the operator name into one text block; the
 * two identifier getters are not part of it.
 */
package com.ixdarel.util.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static String getCurrentDataConnectionState(Context context) {
		
		String result = "";
		
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		// The labels differ in letter case, with "Data Disconnected" unlike the others, so any
		// code comparing them must match exactly.
		int currDataConnState = teleManager.getDataState();
		
		switch(currDataConnState) {
			case TelephonyManager.DATA_CONNECTED:
				result = "DATA CONNECTED";
				break;
				
			case TelephonyManager.DATA_CONNECTING:
				result = "DATA CONNECTING";
				break;
			
			case TelephonyManager.DATA_DISCONNECTED:
				result = "Data Disconnected";
				break;
				
			case TelephonyManager.DATA_SUSPENDED:
				result = "DATA SUSPENDED";
				break;
			
			default:
				result = "Unknown";
				
		}
		
		return result;
	}
	
	/**
	 * Returns getDeviceId directly, so any null or exception from the manager reaches the caller
	 * unchanged.
	 */
	public static String getDeviceIMEI(Context context) {
		
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		return teleManager.getDeviceId();
	}

	/**
	 * Like getDeviceIMEI, passes getSubscriberId through without checks.
	 */
	public static String getSIMIMSI(Context context) {
		
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		return teleManager.getSubscriberId();
	}

	public static String getPhoneType(Context context) {
		
		String result = "";
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE gets its own label; only codes outside the four listed fall to
		// "Unknown".
		int phoneType = teleManager.getPhoneType();
		
		switch(phoneType) {
			case TelephonyManager.PHONE_TYPE_CDMA:
				result = "PHONE TYPE CDMA";
				break;
				
			case TelephonyManager.PHONE_TYPE_GSM:
				result = "PHONE TYPE GSM";
				break;
			
			case TelephonyManager.PHONE_TYPE_NONE:
				result = "PHONE TYPE NONE";
				break;
			
			case TelephonyManager.PHONE_TYPE_SIP:
				result = "PHONE TYPE SIP";
				break;
			
			default:
				result = "Unknown";

		}
		
		return result;
	}
	
	public static String getNetworkType(Context context) {
		
		String result = "";
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		int nwkType = teleManager.getNetworkType();
		
		// Fifteen types are labelled by their constant names; NETWORK_TYPE_UNKNOWN and any type
		// not listed here share the default label.
		switch(nwkType) {	
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = "NETWORK_TYPE_1xRTT";
				break;
				
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = "NETWORK_TYPE_CDMA";
				break;

			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = "NETWORK_TYPE_EDGE";
				break;

			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = "NETWORK_TYPE_EHRPD";
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result = "NETWORK_TYPE_EVDO_0";
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result = "NETWORK_TYPE_EVDO_A";
				break;

			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = "NETWORK_TYPE_EVDO_B";
				break;

			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = "NETWORK_TYPE_GPRS";
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = "NETWORK_TYPE_HSDPA";
				break;

			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = "NETWORK_TYPE_HSPA";
				break;

			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = "NETWORK_TYPE_HSPAP";
				break;

			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = "NETWORK_TYPE_HSUPA";
				break;

			case TelephonyManager.NETWORK_TYPE_IDEN:
				result = "NETWORK_TYPE_IDEN";
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				result = "NETWORK_TYPE_LTE";
				break;

			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = "NETWORK_TYPE_UMTS";
				break;

			default:
				result = "NETWORK_TYPE_UNKNOWN";
				
		}
		
		return result;
	}
	
	/**
	 * Returned as reported, with no mapping or null check.
	 */
	public static String getNetworkOperatorName(Context context) {
		
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		return teleManager.getNetworkOperatorName();
	}

	public static String getSimState(Context context) {
		
		String result = "";
		TelephonyManager teleManager = (TelephonyManager )context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = teleManager.getSimState();
		
		// SIM_STATE_UNKNOWN and any state not listed here map to the default label.
		switch(simState) {	
			case TelephonyManager.SIM_STATE_ABSENT:
				result = "SIM_STATE_ABSENT";
				break;
				
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				result = "SIM_STATE_NETWORK_LOCKED";
				break;
				
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				result = "SIM_STATE_PIN_REQUIRED";
				break;
				
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:	
				result = "SIM_STATE_PUK_REQUIRED";
				break;
				
			case TelephonyManager.SIM_STATE_READY:
				result = "SIM_STATE_READY";
				break;
				
			default:
				result = "SIM_STATE_UNKNOWN";

		}
		
		return result;
	}
	
	public static String getTelephonyDetails(Context context) {
		
		StringBuffer sbf = new StringBuffer();
		sbf.append("\nTelephony Details:\n");
		// Each call fetches the TelephonyManager again, so the five values are read one after
		// another rather than as a single snapshot.
		sbf.append("Data Connection State: ").append(TelephonyUtils.getCurrentDataConnectionState(context)).append("\n");
		sbf.append("Phone Type: ").append(TelephonyUtils.getPhoneType(context)).append("\n");
		sbf.append("Network Type: ").append(TelephonyUtils.getNetworkType(context)).append("\n");
		sbf.append("Network Operator Name: ").append(TelephonyUtils.getNetworkOperatorName(context)).append("\n");
		sbf.append("SIM State: ").append(TelephonyUtils.getSimState(context)).append("\n");
		
		return sbf.toString();		
	}
}
