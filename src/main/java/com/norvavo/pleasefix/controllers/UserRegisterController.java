/*
 * Sends a user registration request to the server's API on an AsyncTask and passes the parsed
 * result to the listener. The constructor builds the HTTP client and URL from saved preferences.
 * userRegistrationRequest sets the form fields on that client and starts the task, whose
 * onPostExecute reports back on the UI thread. When offline, the listener is called at once
 * instead.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.util.Validate;

public class UserRegisterController extends BaseController {
	private final static String TASK = "login";
	
	public UserRegisterController(Context context, RequestListener requestListener) {
		super(context, requestListener);
		initializedHttpClient();
	}
	
	private void initializedHttpClient() {
    	
    	Preferences.loadSettings(_context);
    	url = Preferences.domain;
    	
    	client = new NordeviaHttpClient();
		client.setConnectionTimeout(30000);
		client.setSocketTimeout(30000);
		url = Validate.removeTrailingSlashes(url);
		url += "/api";    	
    }
	
	public void userRegistrationRequest(Bundle userData) {
		// When offline, no request is made and the listener gets the registration request code
		// with whatever payload is currently held.
		if (isNetworkAvailable) {
			setRequestParameters(userData);
			new RegisterTask().execute();
		} else {
			if (_requestListener != null) {
				_requestListener.handleResponse(_responsePayload, RequestListener.USER_REGISTRATION_REQUEST);
			}
		}
		
	}
	
	/**
	 * Maps the bundle keys pwd, pwd_again, email, name and phoneNo to form fields, with task
	 * "login", action "new" and a JSON response requested.
	 */
	private void setRequestParameters(Bundle props) {
		client.setRequestParameters("task", TASK);
		client.setRequestParameters("action", "new");
		client.setRequestParameters("password", props.getString("pwd"));
		client.setRequestParameters("password_again", props.getString("pwd_again"));
		client.setRequestParameters("email", props.getString("email"));
		client.setRequestParameters("name", props.getString("name"));
		client.setRequestParameters("phone", props.getString("phoneNo"));
		client.setRequestParameters("resp", "json");
	}
	
	class RegisterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				String response = client.sendPostRequest(url);
				Log.i("UserRegistertionController", "====== Response: \n"+response);
				parseJsonResponse(response);
			} catch (NordeviaException ex) {
				ex.printStackTrace();
				Log.i("UserRegistertionController", "====== NordeviaException: \n"+ex.getMessage());
				Log.e("====", "Exception message: "+ex.getMessage());
				// the JSON body follows the first ':' of the exception message
				String jsonString = ex.getMessage();
				jsonString = jsonString.substring(jsonString.indexOf(":")+1);
				parseJsonResponse(jsonString);
			} 
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if (_requestListener != null) {
				_requestListener.handleResponse(_responsePayload, RequestListener.USER_REGISTRATION_REQUEST);
			}
        }
		
	}
	

}
