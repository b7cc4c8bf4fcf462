/*
 * Builds a task factory for the configured domain with a new HTTP client whose connect and socket
 * timeouts are both 30 seconds, and gives subclasses that factory for creating API tasks.
 * setAuthorizedAuthentication attaches credentials to the same shared client, so it must run
 * before any task that needs permission. The log helpers write only while the application's
 * logging mode is on.
 */
package com.norvavo.pleasefix.api;

import android.content.Context;
import android.util.Log;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.Preferences;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.net.PasswordAuthentication;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

@SuppressWarnings("JavaDoc")
public abstract class NordeviaApi {
    /**
     * Field initializers run before the constructor body, so the client gets 30000 ms; changing
     * these public fields after construction does not reach the client.
     */
    public int connectionTimeout = 30 * 1000;
    public int socketTimeout = 30 * 1000;
	protected NordeviaApiTaskFactory factory;

    public NordeviaApi() {
        this.factory = NordeviaApiTaskFactory.newInstance(Preferences.domain);
        this.factory.client = new NordeviaHttpClient();

        Log.i("NordeviaApi", "Domain: " + Preferences.domain);

        this.factory.client.setConnectionTimeout(connectionTimeout);
        this.factory.client.setSocketTimeout(socketTimeout);
    }

    public void setAuthorizedAuthentication(Context context) {
        if (Preferences.isAuthenticated) {
            // A loginWith of 0 takes the password path; any other value uses the stored auto-login
            // cookie.
            if (Preferences.loginWith == 0) {

                // get password so that permission can be verified for posting report to API
                String password = Preferences.getLoginPassword(context);
                // With a null or empty password the client is left without authentication and
                // nothing is logged.
                if (password != null && password.length()>0) {
                    PasswordAuthentication pwdAuthentication = new PasswordAuthentication(Preferences.loginEmail, password);
                    this.factory.client.setAuthentication(pwdAuthentication);
                }
            } else {
                // A cookie made only of whitespace counts as empty, so no header is added.
                if (Preferences.authAutoLoginCookie != null && Preferences.authAutoLoginCookie.trim().length() > 0) {
                    Log.i(getClass().getSimpleName(), "====== Header Cookie set");
                    this.factory.client.addRequestHeader("Cookie", Preferences.authAutoLoginCookie );
                } else
                    Log.e(getClass().getSimpleName(), "setAuthAutoLoginCookie : unable to set cookie as cookie is empty.");
            }
        }
    }

    protected void log(String message) {
        if (MainApplication.LOGGING_MODE) {
            Log.i(this.getClass().getName(), message);
        }
    }
    protected void log(String message, Exception e) {
        if (MainApplication.LOGGING_MODE) {
            Log.e(this.getClass().getName(), message, e);
        }
    }

}
