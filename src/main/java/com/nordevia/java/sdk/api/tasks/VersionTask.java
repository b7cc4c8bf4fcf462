package com.nordevia.java.sdk.api.tasks;

import com.norvavo.pleasefix.forms.VersionCheckFields;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.content.Body;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a version check request and parses its JSON reply into a VersionCheckResponse.
 */
public class VersionTask extends BaseTask {
	
	/** The task. */
	private static final String TASK = "version_Check";

    /**
     * Instantiates a new version task.
     *
     * @param url the url
     */
    public VersionTask(final String url) {
		super(url, TASK);
	}

    /**
     * Instantiates a new version task.
     *
     * @param url the url
     * @param client the client
     */
    public VersionTask(final String url, final NordeviaHttpClient client) {
		super(url, TASK, client);
	}

    /**
     * Sends the version check request.
     *
     * @param fields the version check fields
     * @return the raw response
     */
    public String checkVersion(final VersionCheckFields fields) {
		Body body = fields.getParameters(fields);
		return client.sendMultipartPostRequest(url, body);
	}

    /**
     * Parses the json response.
     *
     * @param response the response
     * @return the version check response, or null if it cannot be parsed
     */
    public VersionCheckResponse parseJsonResponse(final String response) {
		// Stays null when the reply is not valid JSON, so callers must check for null.
		VersionCheckResponse ret = null;
		try {
			// The throwaway instance only supplies the parser; parseJSONResponse builds and
			// returns a separate object.
			ret = new VersionCheckResponse().parseJSONResponse(response);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

    /**
     * The Class VersionCheckResponse.
     */
    public class VersionCheckResponse {

        /** The error code. */
        int errorCode = 0;
        
        /** The error message. */
        String errorMessage = "";
		/**
		 * Every field defaults to 0 or the empty string, so a key missing from the reply leaves
		 * its default in place.
		 */
		String actionType = "";
        
        /** The name. */
        String name = "";
        
        /** The url. */
        String url = "";
        
        /** The version. */
        String version = "";
        
       
        /**
         * Parses the error code.
         *
         * @param code the code
         * @return the int
         */
        private int parseErrorCode(final String code){
        	// A code that is not an integer, such as "abc", yields 0, the same value as no error.
        	int retcode = 0;
        	try{
        		retcode = Integer.parseInt(code);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	return retcode;
        }
        
		public VersionCheckResponse parseJSONResponse(final String result)
				throws JSONException {

			// A fresh object is filled and returned; the instance this is called on is never
			// changed.
			final VersionCheckResponse response = new VersionCheckResponse();
			final JSONObject jsonObject = new JSONObject(result);
			// A reply with no "error" key, or a null one, leaves errorCode at 0.
			if (!jsonObject.isNull("error")) {
				final JSONObject errorObject = jsonObject.getJSONObject("error");
				if (!errorObject.isNull("code")) {
					response.setErrorCode(parseErrorCode(errorObject.getString("code")));
				}
				if (!errorObject.isNull("message")) {
					response.setErrorMessage(errorObject.getString("message"));
				}
			}
			// Payload fields are read only when the code is 0. This covers a missing code, a code
			// of "0" and an unparseable code.
			if (response.getErrorCode() == 0) {
				if (!jsonObject.isNull("actionType")) {
					response.setActionType(jsonObject.getString("actionType"));
				}
				if (!jsonObject.isNull("payload")) {
					final JSONObject payloadObject = jsonObject.getJSONObject("payload");
					if (!payloadObject.isNull("name")) {
						response.setName(payloadObject.getString("name"));
					}
					if (!payloadObject.isNull("url")) {
						response.setUrl(payloadObject.getString("url"));
					}
					if (!payloadObject.isNull("version")) {
						response.setVersion(payloadObject.getString("version"));
					}
				}
				
			}
			return response;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public String getActionType() {
			return actionType;
		}
		
		public String getName() {
			return name;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getVersion() {
			return version;
		}
		
		

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public void setActionType(String actionType) {
			this.actionType = actionType;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}

}
