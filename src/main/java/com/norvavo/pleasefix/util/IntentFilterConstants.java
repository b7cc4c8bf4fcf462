package com.norvavo.pleasefix.util;

/**
 * Broadcast action strings. Senders and receivers must use identical values, so renaming one
 * breaks its receivers.
 */
public class IntentFilterConstants {
	/**
	 * Below is the Intent filter action for updating address in maps 
	 * while reverse geocoding is complete
	 */
	public static final String ACTION_MAP_UPDATE_ADDRESS = "map_update_current_address";
	
	/**
	 * Below is the Intent filter action for updating address in community update 
	 * while reverse geocoding is complete
	 */
	public static final String ACTION_COMMUNITY_UPDATE_ADDRESS = "community_update_current_address";
	
	/**
	 * Below is the Intent filter action for updating Reports on maps 
	 * while server call is complete (on map fragment)
	 */
	public static final String ACTION_MAP_UPDATE_REPORTS = "map_update_reports";
	
	/**
	 * ImageDownloader broadcasts this after processing an image for a fetched report, with the
	 * package name extra.
	 */
	public static final String ACTION_COMMUNITY_UPDATE_ADAPTER_IMAGE = "community_update_adapter_image";

	public static final String BACKGROUND_REPORT_REFRESH = "background_report_refresh";

}
