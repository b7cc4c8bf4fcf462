/*
 * Checks whether a url points at a Nordevia deployment by posting task=version and resp=json to
 * its API path and reading the JSON reply. Every failure gives false rather than an exception.
 */
package com.norvavo.pleasefix.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.util.Validate;
import com.norvavo.pleasefix.json.NordeviaApiResponse;
import com.norvavo.pleasefix.json.NordeviaApiVersion;

public class ApiUtils {

	private static final String TAG = "ApiUtils";

	/**
	 * Asks the deployment at url for its version. It is a Nordevia instance when the reply carries
	 * no error code and names its domain.
	 */
	public static boolean validateNordeviaInstance(String url) {
		try {
			NordeviaHttpClient client = new NordeviaHttpClient();
			client.setConnectionTimeout(Constants.CONNECTION_TIMEOUT);
			client.setSocketTimeout(Constants.SOCKET_TIMEOUT);
			client.setRequestParameters("task", "version");
			client.setRequestParameters("resp", "json");
			// Trailing slashes are removed first, so a url ending in a slash and the same url
			// without one reach the same API path.
			String response = client.sendPostRequest(Validate.removeTrailingSlashes(url) + Constants.API);

			Gson gson = new Gson();
			NordeviaApiResponse reply = gson.fromJson(response, NordeviaApiResponse.class);
			// The same reply is parsed twice: once for the error code and once for the domain.
			NordeviaApiVersion version = gson.fromJson(response, NordeviaApiVersion.class);
			return reply.getErrorCode() == 0 && !TextUtils.isEmpty(version.getDomain());
		} catch (Exception e) {
			Log.e(TAG, "Deployment " + url + " not validated: " + e.getMessage());
			return false;
		}
	}
}
