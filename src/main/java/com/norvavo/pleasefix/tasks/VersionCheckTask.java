package com.norvavo.pleasefix.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.forms.VersionCheckFields;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.nordevia.java.sdk.api.tasks.NordeviaApiTaskFactory;
import com.nordevia.java.sdk.api.tasks.VersionTask;
import com.nordevia.java.sdk.net.NordeviaHttpClient;

/**
 * @description Checks the server for a newer application version in a background thread
 *              and broadcasts an event when an upgrade is available.
 *              
 */
public class VersionCheckTask {
    
    private static final String TRANSPORT = "android";
    private Context _context;
    private WorkerThread _workerThread;
    
    public VersionCheckTask(Context context) {
        _context = context;
        // One thread is created per task. A Java thread can be started only once, so a second
        // checkVersion() call on the same instance throws IllegalThreadStateException.
        _workerThread = new WorkerThread();
    }
    
    /**
     * @description used for triggering version check task.
     * 
     */
    public void checkVersion() {    	
    	// start the thread
    	_workerThread.start();
    	
    }
    
    
    /**
     * @description WorkerThread performs the version check API invocation off the calling thread.
     * 
     */
    class WorkerThread extends Thread {
        
    	public void run() {
    		    		
    		// Find App Version automatically
    		String appVersion = "";
            // If the package lookup fails, the request is still sent, with an empty version.
            try{    
	    		appVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;        	
            }catch(Exception ex){}           
	        
    		// Load Settings
    		Preferences.loadSettings(_context);
       			
			// URL for version checking request.
	        String url = Preferences.domain+"/api";
            Logger.writeInfo(_context, "Worker thread : transport: " + TRANSPORT + ", app version: " + appVersion + ", os version: " + Build.VERSION.RELEASE + ", url : " + url);
            
            try {
    	    	
    	    	// API Task Factory for invoking version check.
            	NordeviaApiTaskFactory apiFactory = NordeviaApiTaskFactory.newInstance(Preferences.domain);
    			apiFactory.client = new NordeviaHttpClient();                	
                Logger.writeInfo(_context, "Worker thread : Domain: " + Preferences.domain);            
    			// Both timeouts are in milliseconds: 60000 ms is 60 seconds for the connect and 60
    			// seconds for each socket read.
    			apiFactory.client.setConnectionTimeout(60000);
    			apiFactory.client.setSocketTimeout(60000);
    			
    			// API Version Check Task
    			VersionTask icTask = apiFactory.createVersionTask();
				
				// Version Check params
				VersionCheckFields fields = new VersionCheckFields();
				fields.setOSVersion(Build.VERSION.RELEASE);
				fields.setTransport(TRANSPORT);
				fields.setVersion(appVersion);

				// Execute version check request
				String response = icTask.checkVersion(fields);
   
                Logger.writeInfo(_context, "Worker thread : Response: " + response);

				VersionTask.VersionCheckResponse versionResponse = icTask.parseJsonResponse(response);
    			// A response that does not parse gives null and is dropped without a log entry.
    			if (versionResponse != null) {
    				
    				if (versionResponse.getErrorCode() == 0) {
    					
    					// Only the action type "upgrade", trimmed and compared case-insensitively,
    					// triggers the broadcast. For example, " Upgrade " matches. Any other
    					// action, or a null or blank one, does nothing.
    					if(versionResponse.getActionType() != null && versionResponse.getActionType().trim().length() > 0 && versionResponse.getActionType().trim().equalsIgnoreCase("upgrade")) {
    						
            				// New application update notification.
            				Intent intent = new Intent("app_new_version_available");
        					intent.putExtra("name", versionResponse.getName());
        					intent.putExtra("version", versionResponse.getVersion());
        					intent.putExtra("url", versionResponse.getUrl());
        					intent.putExtra("pkg_name", Util.getPackageNameOfApplication(_context));
        					if(_context != null)
        						_context.sendBroadcast(intent);
        					
    					}
    				    					
    				} else {
                        Logger.writeInfo(_context, "Worker thread : Version Check Response Code: " + versionResponse.getErrorCode() + ", error message: " + versionResponse.getErrorMessage());
    				}
    			}
    			
            } catch (Exception ex) {    			
    			// Any network or parse failure ends the thread here, and nothing is broadcast.
    			ex.printStackTrace();
    		}

        }

    }
        	

}
