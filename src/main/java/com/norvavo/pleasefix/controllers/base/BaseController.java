/*
 * Base for request controllers. On construction it checks connectivity, and when offline it
 * records status 2 and a localized message in a fresh ResponsePayload. It then builds an HTTP
 * client with 30-second timeouts aimed at the saved domain plus "/api". Subclasses call
 * setAuthorizedAuthentication to attach either password credentials or a cookie header, and
 * parseJsonResponse to read server JSON into the shared payload. Wake and Wi-Fi locks are created
 * lazily and cached per controller.
 */
package com.norvavo.pleasefix.controllers.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.net.PasswordAuthentication;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseController {
	
	protected Context _context;
	protected RequestListener _requestListener;
	protected ResponsePayload _responsePayload;
	/**
	 * Set by constructResponsePayloadIfNecessary; false means the payload already carries the
	 * offline status and message.
	 */
	protected boolean isNetworkAvailable;
	protected String url;
	protected NordeviaHttpClient client;
	
	protected PowerManager.WakeLock _wakeLock = null;
	protected WifiManager.WifiLock _wifilock = null;
	
	public BaseController(Context context,
			RequestListener responseCaller) {
		_context = context;
		_requestListener = responseCaller;
		_responsePayload = new ResponsePayload();
		// Runs after the payload exists because it writes into it; settings are only loaded
		// afterwards, in initializedHttpClient.
		constructResponsePayloadIfNecessary();
		initializedHttpClient();
	}
	
	private void initializedHttpClient() {
		// Reloads saved settings so that the domain and login fields hold the current stored
		// values before the URL is built.
		Preferences.loadSettings(this._context);

		url = Preferences.domain;

		client = new NordeviaHttpClient();
		client.setConnectionTimeout(30000);
		client.setSocketTimeout(30000);

		// Trailing slashes are stripped first so the path gets exactly one separator, e.g. "host/"
		// becomes "host/api".
		url = Validate.removeTrailingSlashes(url) + "/api";
	}

	public void setAuthorizedAuthentication(Context context) {
		// Does nothing unless the user is marked authenticated; with an empty password or a blank
		// cookie the client is left without credentials.
		if (Preferences.isAuthenticated) {
			// 0 = email/password login, otherwise cookie based login
			if (Preferences.loginWith == 0) {
				String password = Preferences.getLoginPassword(context);
				if (password != null && password.length() > 0) {
					PasswordAuthentication pwdAuthentication = new PasswordAuthentication(
							Preferences.loginEmail, password);
					client.setAuthentication(pwdAuthentication);
				}
			} else {
				if (Preferences.authAutoLoginCookie != null
						&& Preferences.authAutoLoginCookie.trim().length() > 0) {
					
					Log.i(getClass().getSimpleName(), "====== Header Cookie set");
					client.addRequestHeader(
			            	"Cookie",
			            	Preferences.authAutoLoginCookie);
				} else {
					Log.e(getClass().getSimpleName(),
							"setAuthAutoLoginCookie : unable to set cookie as cookie is empty.");
				}
			}
		}
	}
	//getters and setters for Response Payload

	public ResponsePayload getResponsePayload() {
		return _responsePayload;
	}

	public void setResponsePayload(ResponsePayload _responsePayload) {
		this._responsePayload = _responsePayload;
	}
	
	/**
	 * Only a body containing an "error" object changes status and message, so a non-empty body
	 * without one leaves the payload untouched. A null or blank body yields status 0. Any parse
	 * failure, including a non-numeric code, yields status 3 with the exception attached.
	 */
	protected void parseJsonResponse(String result) {
		try {

			if (result != null && result.trim().length() != 0) {
				JSONObject jObject = new JSONObject(result);

				if (jObject.has("error")) {
					jObject = jObject.getJSONObject("error");
					if (jObject.has("code"))
						_responsePayload.setStatus(Integer.parseInt(jObject
								.getString("code")));
					if (jObject.has("message"))
						_responsePayload.setMessage(jObject.getString("message"));
				}
			} else {
				_responsePayload.setStatus(0);
				_responsePayload.setMessage("No response available.");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			_responsePayload.setStatus(3);
			_responsePayload.setException(e);
		} catch (Exception e) {
			e.printStackTrace();
			_responsePayload.setStatus(3);
			_responsePayload.setException(e);
		}
	}
	
	/*****************************
	 * constructResponsePayloadIfNecessary
	 * if any pre-requirement is not fulfilled
	 * it constructs the response Payload
	 *****************************/
	protected void constructResponsePayloadIfNecessary() {
		
		if (!Util.isConnected(_context)) {
			isNetworkAvailable = false;
			_responsePayload.setStatus(2);
			_responsePayload.setMessage(_context.getResources().getString(
					R.string.internet_connection));
		} else {
			isNetworkAvailable = true;
		}
	}
	
	public PowerManager.WakeLock getWakeLock() {
		if (_wakeLock == null) {
			// lazy loading: first call, create wakeLock via PowerManager.
			 PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
		     _wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, 
		    		 _context.getClass().getSimpleName());
		}
		return _wakeLock;
	}
	
	/**
	 * Created on the first call and cached, tagged with the context's class name in the same way
	 * as the wake lock.
	 */
	public WifiManager.WifiLock getWifiLock() {
		if (_wifilock == null) {
			WifiManager manager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
			_wifilock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, _context.getClass().getSimpleName());
		}
		return _wifilock;
	}
}
