/*
 * Signs the user in either with email and password or with a Facebook access token, posting the
 * login task from a background LoginTask. Each entry point records its kind of request in
 * mRequestCode. The task reads it to choose between the plain post and the post that also returns
 * the authautologin cookie, and onPostExecute reads it to pick the listener code.
 * parseJsonResponse fills the shared payload first, and only a status of 0 lets parseLoginResponse
 * copy user details into Preferences and save them. Without network the listener is told at once.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.util.Logger;
import com.facebook.model.GraphUser;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.net.PasswordAuthentication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginController extends BaseController{

    private static final String TASK  = "login";
    /**
     * These are fields because the background task and parseLoginResponse read them after login
     * returns, so a second call before the task ends replaces them.
     */
    private String mEmailId = "";
    private String mPassword = "";
    private int mRequestCode;
    private GraphUser mProfile;
    private Context mContext;
    /**
     * Set by the Facebook path from the cookie-aware post and copied into Preferences on success.
     */
    private String authAutoLoginCookie = null;

    public LoginController(Context context, RequestListener listener) {
        super(context, listener);
        this.mContext = context;
    }

    public void login(String emailOrUsername, String password) {
        this.mRequestCode = RequestListener.LOGIN_REQUEST;
        this.mEmailId = emailOrUsername;
        this.mPassword = password;
        if(isNetworkAvailable) {
            setRequestParameters();
            // Credentials reach the client as authentication, not as request parameters; only task
            // and resp are sent as parameters here.
            PasswordAuthentication authentication = new PasswordAuthentication(this.mEmailId, this.mPassword);
            this.client.setAuthentication(authentication );
            new LoginTask().execute();
        } else {
            if ( this._requestListener != null)
                this._requestListener.handleResponse(this._responsePayload,
                        RequestListener.LOGIN_REQUEST);
        }
    }

    public void facebookLogin(String accessToken, GraphUser profile) {
        this.mProfile = profile;
        this.mRequestCode = RequestListener.FACEBOOK_LOGIN_REQUEST;
        if(isNetworkAvailable) {
            setRequestParameters();
            setFacebookLoginParameters(accessToken);
            new LoginTask().execute();
        } else {
            if ( this._requestListener != null)
                this._requestListener.handleResponse(this._responsePayload,
                        RequestListener.FACEBOOK_LOGIN_REQUEST);
        }
    }

    /**
     * Runs only after parseJsonResponse reported status 0. A response without a payload object
     * still marks the user as authenticated.
     */
    protected void parseLoginResponse(String response){
        try{
            JSONObject jObject = new JSONObject(response);
            if (jObject.has("payload")) {
                JSONObject jPayload = jObject.getJSONObject("payload");
                if (jPayload.has("user_id"))
                    Preferences.userId = jPayload.getInt("user_id");
                if (jPayload.has("name"))
                    Preferences.name = jPayload.getString("name");
                if (jPayload.has("username"))
                    Preferences.username = jPayload.getString("username");
                if (jPayload.has("phone"))
                    Preferences.phonenumber = jPayload.getString("phone");
            }
            // loginWith records the route. 0 stands for password and is stored with the typed
            // email and the saved password. 1 stands for Facebook and is stored with the profile
            // email and the auto-login cookie.
            Preferences.isAuthenticated = true;
            if(mRequestCode == RequestListener.LOGIN_REQUEST) {
                Preferences.loginWith = 0;
                Preferences.loginEmail = this.mEmailId;
                Preferences.saveLoginPassword(this.mContext, this.mPassword);
            } else {
                Preferences.loginWith = 1;
                Preferences.loginEmail = (String) this.mProfile.asMap().get("email");
                Preferences.authAutoLoginCookie = this.authAutoLoginCookie;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.writeError(this.mContext, "Login controller, error: " + e.getMessage());
            _responsePayload.setStatus(3);
            _responsePayload.setException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.writeError(this.mContext, "Login controller, error: " + e.getMessage());
            _responsePayload.setStatus(3);
            _responsePayload.setException(e);
        } finally {
            // Settings are saved even after a failure, so values copied before the error, such as
            // userId, stay persisted.
            Preferences.saveSettings(this.mContext);
        }
    }

    private void setRequestParameters() {
        this.client.setRequestParameters("task", TASK);
        this.client.setRequestParameters("resp", "json");
    }

    private void setFacebookLoginParameters(String accessToken) {
        this.client.setRequestParameters("action", "facebook");
        this.client.setRequestParameters("access_token", accessToken);
    }

    class LoginTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try{
                String response = "";
                if(mRequestCode == RequestListener.LOGIN_REQUEST) {
                    response = client.sendPostRequest(url);
                } else if(mRequestCode == RequestListener.FACEBOOK_LOGIN_REQUEST) {
                    // Index 0 holds the authautologin cookie value and index 1 holds the body,
                    // which is then parsed like the plain response.
                    String[] respStrings = client.sendPostRequestRequiredRespCookie(url, "authautologin");
                    authAutoLoginCookie = respStrings[0];
                    response = respStrings[1];
                }
                Log.v("LoginTask", "========== Login Response: "+ response );
                parseJsonResponse(response); //parse required info such as error message, status code
                if (_responsePayload != null && _responsePayload.getStatus() == 0)
                    parseLoginResponse(response);
            }catch (NordeviaException e) {
                e.printStackTrace();
                Logger.writeError(_context , "Login controller, error: "+e.getMessage());
                Log.e("====", "Exception message: "+e.getMessage());
                String message = e.getMessage();
                // The JSON body is everything after the first ':' of the message. On this path
                // parseLoginResponse is never reached.
                message = message.substring(message.indexOf(":") +1);
                parseJsonResponse(message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if ( _requestListener != null) {
                // Any code other than LOGIN_REQUEST is reported as FACEBOOK_LOGIN_REQUEST,
                // matching the two values the entry points set.
                if(mRequestCode == RequestListener.LOGIN_REQUEST) {
                    _requestListener.handleResponse(_responsePayload, RequestListener.LOGIN_REQUEST);
                } else {
                    _requestListener.handleResponse(_responsePayload, RequestListener.FACEBOOK_LOGIN_REQUEST);
                }
            }
        }
    }

}
