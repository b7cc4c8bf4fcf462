/*
 * Shared compile-time values: server endpoint strings, numeric IDs for dialogs, report types and
 * activity request codes, connection and socket timeouts, cache directory names, media types, and
 * the action and extra-key strings used with intents.
 */
package com.norvavo.pleasefix.util;

/**
 * Constants. Interface to hold some application-specific values
 *
 */
public interface Constants {
	
	// Remote endpoint URL
	String ENDPOINT_URL = "https://203.0.113.10/portaldata/index.php?r=wsendpoints/create";
	String CONTACT_US_URL ="http://mobile.portal.example/portaldata/index.php?r=staffs/contact";
	String API = "/api";
	
	// Layout
	int TIME_DIALOG_ID = 4;
	/**
	 * The dialog IDs cover 0 through 10 with no value used twice, so each ID picks out exactly one
	 * dialog.
	 */
	int DATE_DIALOG_ID = 5;
	int DIALOG_MULTIPLE_CATEGORY = 3;
	int DIALOG_CHOOSE_IMAGE_METHOD = 2;
	int DIALOG_ERROR_SAVING = 1;
	int DIALOG_ERROR_NETWORK = 0;
	int DIALOG_SHOW_MESSAGE = 6;
	int DIALOG_SHOW_REQUIRED = 7;
	int DIALOG_SHOW_PROMPT = 8;
	int DIALOG_SHOW_DELETE_PROMPT = 9;
	int DIALOG_CHOOSE_VEDIO_METHOD = 10; 
	
	// Report Type
	int REPORT_TYPE_FETCHED = 0;
	/**
	 * Value 2 is skipped. ImageDownloader compares a model's report type with FETCHED and MYREPORT
	 * to decide which list to refresh; PENDING triggers no refresh there.
	 */
	int REPORT_TYPE_PENDING = 1;
	int REPORT_TYPE_MYREPORT = 3;
	
	// Request codes
	int REQUEST_CODE_CAMERA = 0;
	int REQUEST_CODE_IMAGE = 1;
	int REQUEST_CODE_FOR_FORGOT_PASSWORD = 53;
	int REQUEST_CODE_CAMERA_VIDEO = 3;
	int REQUEST_CODE_GALLERY_VIDEO = 4;
	
	// Connection timeout
	int CONNECTION_TIMEOUT = 30000;
	int SOCKET_TIMEOUT = 30000;
	
	// Cache dir
	String IMAGE_CACHE_DIR = "thumbs";
	
	// Cache dir for image view
	String IMAGE_VIEW_CACHE_DIR = "image_cache";
	
	// Media types
	int MEDIA_TYPE_AUDIO = 0;
	int MEDIA_TYPE_VIDEO = 1;
	
	// Preview video file
	String PREVIEW_VIDEO_URL = "preview_video_url";
	
	// Google map and add address Activity request code
	int REQUEST_FOR_GOOGLE_MAP_ACTIVITY = 1901;
	/**
	 * These request codes, 1901 to 1905, do not overlap the small request codes above, so a single
	 * result handler can tell every request apart.
	 */
	int REQUEST_FOR_ADD_ADDRESS_ACTIVITY = 1902;
	int REQUEST_FOR_LOGIN_ACTIVITY = 1903;
	int REQUEST_CODE_GOOGLE_PLAY_ERROR_DIALOG = 1904;
	int REQUEST_CREATE_ACCOUNT_ACTIVITY = 1905;
	
	/*
	 * Application Intents
	 */
	String ACTION_NEW_APP_VERSION_AVAILABLE = "app_new_version_available";
	String ACTION_APP_EXIT = "action_app_exit";
	
	String APK_DOWNLOAD_ACTION = "apk_download_event";
	String APK_DOWNLOAD_PROGRESS = "apk_download_progress";
	
	/**
	 * Extra keys for the name, version and download URL of an available upgrade.
	 */
	String UPGRADE_NAME = "name";
	String UPGRADE_VERSION = "version";
	String UPGRADE_URL = "url";
	/**
	 * ImageDownloader puts the application's package name under this key in each refresh broadcast
	 * it sends.
	 */
	String PACKAGE_NAME="pkg_name";
	
	String ACTION_REPORT_SENT = "action_report_sent";
	String RESET_ALARM_MANAGER = "reset_alarm_manager";
}
