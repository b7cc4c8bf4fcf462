/*
 * Callback contract for controllers: handleResponse receives the filled ResponsePayload together
 * with one of the integer request codes here, so one listener can tell which request finished.
 */
package com.norvavo.pleasefix.controllers.base;

public interface RequestListener {

	public static final int LOGIN_REQUEST = 100;
	public static final int FORGOT_PASSWORD_REQUEST = 101;
	public static final int USER_REGISTRATION_REQUEST = 102;
	public static final int UPLOAD_REQUEST = 103;
	public static final int MY_REPORT_FETCH_REQUEST = 104;
	public static final int OTHER_USERS_FETCH_REQUEST = 105;
	public static final int FACEBOOK_LOGIN_REQUEST = 106;
	public static final int LOGOUT_REQUEST = 107;
	public static final int LOCATION_REQUEST = 108;
	
	void handleResponse(ResponsePayload response, int requestMethod);
	
}
