/*
 * Fetches the user's own reports through FetchMyReportsController. This service is the
 * controller's listener. When the controller reports back with MY_REPORT_FETCH_REQUEST, the
 * service broadcasts "background_report_refresh", tagged with the app's package name, so other
 * components can reload their report lists. Without a connection it does nothing.
 */
package com.norvavo.pleasefix.services;

import android.content.Intent;

import com.norvavo.pleasefix.MainApplication;
import com.norvavo.pleasefix.controllers.FetchMyReportsController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.controllers.base.ResponsePayload;
import com.norvavo.pleasefix.util.Util;

public class FetchMyReportsService extends SyncServices implements RequestListener {

    /**
     * getSimpleName is used here, unlike the other services, which use the fully qualified class
     * name.
     */
    private static String CLASS_TAG = FetchMyReportsService.class.getSimpleName();
    private Intent statusIntent = new Intent(SYNC_SERVICES_ACTION);

    public FetchMyReportsService() {
        super(CLASS_TAG);
    }

    @Override
    protected void executeTask(Intent intent) {

        FetchMyReportsController ctrl = new FetchMyReportsController(MainApplication.getApp()
                .getApplicationContext(), this);
        // The result arrives later through handleResponse, because this service is passed as the
        // listener.
        ctrl.fetchUserReports();

    }

    @Override
    protected void executeWhenNoNetConnection(Intent intent) {

    }


    @Override
    public void handleResponse(ResponsePayload responseObject, int requestCode) {
        // Responses with any other request code are ignored.
        if(requestCode==MY_REPORT_FETCH_REQUEST){
        Intent intent = new Intent("background_report_refresh");
        // The pkg_name extra lets receivers ignore this broadcast when it comes from another app
        // that uses the same action string.
        intent.putExtra("pkg_name",Util.getPackageNameOfApplication(MainApplication.getApp().getApplicationContext()));
        MainApplication.getApp().getApplicationContext().sendBroadcast(intent);
        }
    }
}
