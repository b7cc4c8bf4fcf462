/*
 * Refreshes the locally stored reports within one background RefreshTask. The task clears fetched
 * report data through ListReportModel, saves reports again through ReportsApi, and then requests
 * the category list. Wake and Wi-Fi locks are held for the whole run and released in finally. The
 * payload status becomes 0 or 99 from the save result, or 3 with the exception on any failure. The
 * listener hears it under OTHER_USERS_FETCH_REQUEST.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.api.CategoriesApi;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.controllers.base.RequestListener;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Logger;

public class RefreshReportController extends BaseController {

    public RefreshReportController(Context context, RequestListener listener) {
        super(context, listener);
    }

    public void refresh() {
        new RefreshTask().execute();
    }

    class RefreshTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean retVal = false;
            try{
                getWakeLock().acquire();
                getWifiLock().acquire();
                ListReportModel listReportModel = new ListReportModel();
                // Local data is cleared before the download, so if saving fails afterwards the old
                // reports are already gone.
                listReportModel.deleteAllFetchedReportDataWithImages(_context);
                ReportsApi api = new ReportsApi();
                Preferences.loadSettings(_context);
                api.setAuthorizedAuthentication(_context);
                boolean successed = api.saveReports(_context);
                // Only saveReports sets the status: 0 when it returns true, 99 when it returns
                // false. The categories call does not change the status unless it throws.
                _responsePayload.setStatus(successed? 0 : 99);
                new CategoriesApi().getCategoriesList();
                retVal = true;
            }catch (Exception e){
                Logger.writeError(_context , "RefreshReportController, refresh task error: "+e.getMessage());
                e.printStackTrace();
                _responsePayload.setStatus(3);
                _responsePayload.setException(e);
            }finally {
                // isHeld guards each release, so a lock that was never acquired is not released.
                if(getWifiLock() != null && getWifiLock().isHeld()){
                    getWifiLock().release();
                }
                if(getWakeLock() != null && getWakeLock().isHeld()){
                    getWakeLock().release();
                }
            }
            return retVal;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(_requestListener != null)
                _requestListener.handleResponse(_responsePayload, RequestListener.OTHER_USERS_FETCH_REQUEST);
            if(result){
                Log.i("RefreshReportController" , "RefreshTask -> onPostExecute : Successed ----------");
            }else{
                Log.i("RefreshReportController" , "RefreshTask -> onPostExecute : Failed ----------");
            }
            super.onPostExecute(result);
        }
    }
}
