/*
 * Uploads locally stored pending reports to the server on a background thread. It can upload one
 * report chosen by its database id, or all pending reports in ascending order. upload puts the
 * reports in the shared mReports field and starts a WorkerThread. That thread takes the list,
 * attaches each report's stored categories, then builds and submits one request per report, trying
 * up to three times. A successful submit moves the report to the my-reports state in the database,
 * and two broadcasts then tell listeners to refresh. Wake and Wi-Fi locks are held while the
 * worker runs and are released on both the normal and the exception path.
 */
package com.norvavo.pleasefix.controllers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvavo.pleasefix.Preferences;
import com.norvavo.pleasefix.adapters.UploadPhotoAdapter;
import com.norvavo.pleasefix.api.ReportsApi;
import com.norvavo.pleasefix.controllers.base.BaseController;
import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.CategoryEntity;
import com.norvavo.pleasefix.entities.MediaEntity;
import com.norvavo.pleasefix.entities.PhotoEntity;
import com.norvavo.pleasefix.entities.ReportEntity;
import com.norvavo.pleasefix.models.AddReportModel;
import com.norvavo.pleasefix.models.ListPhotoModel;
import com.norvavo.pleasefix.models.ListReportModel;
import com.norvavo.pleasefix.util.Constants;
import com.norvavo.pleasefix.util.ImageManager;
import com.norvavo.pleasefix.util.Logger;
import com.norvavo.pleasefix.util.Util;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Category;
import com.nordevia.java.sdk.api.Incident;
import com.nordevia.java.sdk.api.ReportFields;
import com.nordevia.java.sdk.api.json.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadReportController extends BaseController {

	private final String TAG = "UploadReportController";
	/**
	 * Hands the reports from upload to the worker thread; each upload call replaces it before
	 * starting a new thread.
	 */
	private List<ReportEntity> mReports = null;
	/**
	 * Caps the submit attempts per report; the counter starts at 1, so a report is tried at most
	 * three times.
	 */
	final	private int MAX_TRY_FOR_A_REPORT = 3;

	/**
	 * The listener is null, so results surface only through logs, database updates and broadcasts.
	 */
	public UploadReportController(Context c) {
		super(c, null);
	}
	
	/**
	 * A reportId of -1 selects every pending report; any other value loads that single pending
	 * report, and no thread starts if it is not found.
	 */
	public void upload(int reportId){
		ListReportModel model = new ListReportModel();
		if(reportId != -1){
			ReportEntity entity = model.loadPendingReportById(reportId);
			if(entity != null){
				
				List<ReportEntity> entities = new ArrayList<ReportEntity>();
				entities.add(entity);
				
				mReports = entities;
				new WorkerThread().start();
			}
		}else {
			if (model.loadPendingReportsInAsc()) {
				mReports = model.getReports();
				// Even when loading succeeds, an empty or null list starts no thread.
				if (mReports != null && mReports.size() > 0) {
					Logger.writeInfo(_context,"upload ------ UploadReportController Pending Report Size: "+ mReports.size() + " =========");
					new WorkerThread().start();
				}
			}else{
				Logger.writeInfo(_context,"upload ------ UploadReportController No pending reports=========");
			}
		}
		
	}
	
	
	/**
	 * Keeps the CPU and the Wi-Fi radio awake so the upload can continue while the device would
	 * otherwise sleep.
	 */
	private void acquireWakeLock(){		
		getWakeLock().acquire();
		getWifiLock().acquire();
	}
	
	/**
	 * Each lock is released only when it exists and is held, so this is harmless after a partial
	 * acquire or a second call.
	 */
	private void releaseWakeLock(){
		if(getWifiLock() != null && getWifiLock().isHeld())
			getWifiLock().release();
		
		if(getWakeLock() != null && getWakeLock().isHeld())
			getWakeLock().release();
	}

	class WorkerThread extends Thread {
		List<ReportEntity> mPendingReports = null;
		String message = "";	
		int status = -1;

		/**
		 * Order: take locks, snapshot the list, attach categories, upload, then broadcast
		 * "refresh_report" and "fetch_my_reports" with this app's package name; any exception is
		 * logged, the locks are released and no broadcast is sent.
		 */
		public void run() {
			try {				
				
				acquireWakeLock();
				
				// Keeping its own reference means a later upload call that reassigns mReports does
				// not change the list this thread iterates.
				mPendingReports = mReports;
				preparePendingReports();
				uploadPendingReports();
				
				Intent i = new Intent("refresh_report");
				i.putExtra("pkg_name", Util.getPackageNameOfApplication(_context));
				_context.sendBroadcast(i);
				
				
				i = new Intent("fetch_my_reports");
				i.putExtra("pkg_name", Util.getPackageNameOfApplication(_context));
				_context.sendBroadcast(i);
				
				
		        releaseWakeLock(); 

			} catch (Exception e) {
				Logger.writeError(_context, "Upload Report Controller , error: " + e.getMessage());
				releaseWakeLock();
			}
		}

		/**
		 * Categories are attached to every report before any upload starts.
		 */
		private void preparePendingReports() {
			// Categories are read by the report's database id and set only on the in-memory
			// entity.
			if (mPendingReports != null) {
				for (ReportEntity r : mPendingReports) {
					
					List<Category> cats = fetchCategoriesId(r.getDbId());
					r.setCategories(cats);
					
					

				}
			}
		}

		/**
		 * Converts the category rows stored for a report into SDK Category objects, skipping null
		 * rows; returns an empty list, not null, when there are none.
		 */
		public List<Category> fetchCategoriesId(int reportId) {
			Logger.writeInfo(_context, "\n"+"======================= fetchCategoriesId for report id: " + reportId + "  ===============");
			
			ListReportModel model = new ListReportModel();
			List<Category> cats =  new ArrayList<Category>();
			
			List<CategoryEntity> catgoryEntityList = model.getCategoriesByReportId(reportId);
			
			if(catgoryEntityList != null && catgoryEntityList.size() >0) {
				
				for(CategoryEntity ce : catgoryEntityList) {
					
					if(ce != null) {
						Category c =  new Category();
						Logger.writeInfo(_context, "\n"+"======================= Report id: " + reportId + ", Category ID: + "+ce.getCategoryId()+"  ===============");
						Logger.writeInfo(_context, "\n"+"======================= Report id: " + reportId + ", Category Title: + "+ce.getCategoryTitle()+"  ===============");
						
						c.setId(ce.getCategoryId());	
						c.setPosition(ce.getCategoryPosition());
						c.setDescription(ce.getCategoryDescription());
						c.setTitle(ce.getCategoryTitle());
						
						cats.add(c);
					} 
					
				}
				
			}
			
			Logger.writeInfo(_context, "\n"+"======================= End of fetchCategoriesId   ===============");
			return cats;
		}
		
		/**
		 * Returns true on every path, including when it stops early because the network is down.
		 */
		private boolean uploadPendingReports() {
			Preferences.loadSettings(_context);
			ReportsApi reportsApi = new ReportsApi();
			
			if (mPendingReports != null) {

				// The device identifier is read once and sent with every report in the batch.
				String imei = Util.getDeviceIMEI(_context);
				Logger.writeInfo(_context, "\n"+"======================= Device IMEI No: "+imei+"  ================================="+"\n");
				reportsApi.setAuthorizedAuthentication(_context);
				
				for (ReportEntity r : mPendingReports) {
					int attemptCount = 1;
					Logger.writeInfo(_context, "\n"+"=======================New Pending Report Upload ================================="+"\n");
					
					ReportFields report = new ReportFields();
					Incident incident = new Incident();
					
					// Losing the connection before a report is built stops the whole batch, and
					// the remaining reports stay pending for a later run.
					if(Util.isConnected(_context) == false){
						Logger.writeInfo(_context, "\n"+"============== uploadPendingReports: Network Connection is down. Aborted uploading report.");
						return true;
					}
					
					incident.setTitle(r.getIncident().getTitle());
					incident.setDescription(r.getIncident().getDescription());
					incident.setDate(r.getIncident().getDate());
					incident.setLatitude(r.getIncident().getLatitude());
					incident.setLongitude(r.getIncident().getLongitude());
					incident.setLocationName(r.getIncident().getLocationName());

					report.fill(incident);
					
					// The id sent defaults to the local database id; a non-empty duplicate id
					// replaces it.
					report.setReportId(String.valueOf(r.getDbId()));
					if(r.getReportDupId()!=null && r.getReportDupId().length() >0)
						report.setReportId(r.getReportDupId());
			
					report.setImei(imei);
					report.setReportStatus("New");
					
					
					
					// non-anonymous reports carry the logged-in user's details
					if(r.getAnonymous() == 0){
						
						// A non-anonymous report is skipped while the user is signed out and stays
						// pending; each profile field is added only when it is non-empty.
						if(Preferences.isAuthenticated){
							
							if (!TextUtils.isEmpty(Preferences.name)) 
								report.setFirstName(Preferences.name);	
							
							if (!TextUtils.isEmpty(Preferences.loginEmail)) 
								report.setEmail(Preferences.loginEmail);
							
							if (!TextUtils.isEmpty(Preferences.phonenumber)) 
								report.setUserPhoneNo(Preferences.phonenumber);
							
						}else{
							
							continue; // go to next loop to fetch next pending report
						}
							
					}
					
					// Depends on preparePendingReports having attached the categories first.
					report.addCategory(r.getCategories());
					
					Logger.writeInfo(_context, "Fetching report photo from folder =====================");
					UploadPhotoAdapter adapter = new UploadPhotoAdapter(_context);
					// Photo files are looked up by the report's database id and added only when at
					// least one exists.
					List<File> photos = adapter.pendingPhotos(r.getDbId());
					if(photos != null && photos.size()>0){
						Log.i(TAG, "Report photo available: "+photos.size());
						report.addPhotos(photos);
					}
					
					 try{
						 // Only the first news link is sent; if reading it throws, the exception
						 // is ignored and the report goes without news.
						 List<MediaEntity> news = Database.mMediaDao.fetchReportNews(r.getDbId());
						 
						 if(news != null && news.size() >0){
							 MediaEntity mediaEntity = news.get(0);
							 if(mediaEntity != null && mediaEntity.getLink() != null && mediaEntity.getLink().length()>0){
								 String[] strMediaNewsArray = {mediaEntity.getLink()};
								 
								 report.addNews(strMediaNewsArray);
								 
							 }
						 }
					 }catch(Exception e){
						
					 }
					
					 try{
						 // Same rule as news: only the first video link is sent, and a read
						 // failure leaves the report without video.
						 List<MediaEntity> videos =  Database.mMediaDao.fetchReportVideo(r.getDbId());
						 
						 if(videos != null && videos.size() >0){
							 MediaEntity mediaEntity = videos.get(0);
							 if(mediaEntity != null && mediaEntity.getLink() != null && mediaEntity.getLink().length()>0){
								 String[] strMediaVideoArray = {mediaEntity.getLink()};
								 
								 report.addVideo(strMediaVideoArray);
							 }
						 }						 
					 }catch(Exception e){
						
					 }
					
					 
					 
						
					
					// attemptCount runs 1, 2, 3, and failures on all three leave the report
					// pending; setting it to MAX_TRY_FOR_A_REPORT + 1 ends the loop at once.
					while (attemptCount <= MAX_TRY_FOR_A_REPORT) {
						
						// A lost connection here ends only this report's attempts; the next report
						// then hits the earlier check and the method returns.
						if(Util.isConnected(_context) == false){
							Logger.writeInfo(_context, "\n"+"============== uploadPendingReports: Network Connection is down. No uploading operation could perform.");
							break;
						}
						
						Logger.writeInfo(_context, "\n"+"============== Attempt: "+attemptCount);
						Logger.writeInfo(_context, "\n"+"============== Report DB ID: "+r.getDbId());
						Logger.writeInfo(_context, "\n"+"============== Report Title: "+r.getIncident().getTitle());

						try {
							
							Response resp = reportsApi.submitReport(report);
							
							if (resp != null) {
								if (resp.getErrorCode() == 0) {
									
										// Example: success on attempt 2 sets the count to 4, so
										// the check 4 <= 3 fails and no further submit happens.
										attemptCount = MAX_TRY_FOR_A_REPORT + 1;
										Logger.writeInfo(_context, "Successed Sending for report id: "+r.getDbId()+"\n===============================================================");
										Database.mVideoDao.updateVideoServerId(r.getDbId(), r.getDbId());	
										moveUploadedReportToMyReportsSection(r);
									
								} else {
									Logger.writeWarning(_context, TAG+ " ____ sending not success, reponse code: "+resp.getErrorCode()+" & message: "+resp.getErrorMessage());
									attemptCount++;
									continue;
								}
							} else {
								Logger.writeWarning(_context, TAG+ " ____ sending not success, reponse is null");
								attemptCount++;
								continue;
							}
							
						} catch (NordeviaException e) {
							
							 Logger.writeError(_context, "Uploading Report, NordeviaException , details: "+ (e != null ? e.getMessage() : " error messsage not available"));
							 attemptCount++;						
						
						} catch (JsonSyntaxException e) {
							 Logger.writeError(_context, "Uploading Report, JsonSyntaxException , details: "+ (e != null ? e.getMessage() : " error messsage not available"));
							 // a malformed response is not retried
							 attemptCount = MAX_TRY_FOR_A_REPORT + 1;
						} catch (OutOfMemoryError e) {
							Runtime.getRuntime().gc();
							try{Thread.sleep(1000);}catch(Exception ex){}
							attemptCount++;
							continue;
							
						} catch (Exception e){
							 Logger.writeError(_context, "Uploading Report, Exception , details: "+ (e != null ? e.getMessage() : " error messsage not available"));
							attemptCount++;
							
							continue;
						}

					}/* end of while loop */

				}
			}
			return true;
		}

		
		/**
		 * Photos are read before the report row is deleted, and their files are removed only if
		 * the delete succeeds; ids of 0 or less do nothing.
		 */
		protected void deletePendingReportByReportId(int reportId){
			AddReportModel model = new AddReportModel();
			ListPhotoModel listModel = new ListPhotoModel();
			List<PhotoEntity> photos = listModel.getPendingPhotosByReportId(reportId);
			
			if (reportId > 0) {
				if (model.deleteReport(reportId)) {
					if(photos != null && photos.size()>0){
						for(int i = 0; i < photos.size(); i++){
						    ImageManager.deletePendingPhoto(_context, "/" + photos.get(i).getPhoto());
						}
					}
				} else {
					Logger.writeWarning(_context,"Delete pending report after upload failed from persisstence layer.");
				}
			}
		}
		
		
		
		/**
		 * Sets the incident id to the local database id, marks the report with
		 * Constants.REPORT_TYPE_MYREPORT and saves it; the update result is only logged.
		 */
		private void moveUploadedReportToMyReportsSection(ReportEntity r){
			// update Incident ID
			Incident incident = r.getIncident();
			incident.setId(r.getDbId());
			// update report status to uploaded(3) , so that report can be shown under myreports section
			r.setPending(Constants.REPORT_TYPE_MYREPORT);
			
			r.setIncident(incident);
			
			boolean updateStatus = Database.mReportDao.updateReport(r);
			
			Logger.writeInfo(_context, "Moving Report with report id: " + r.getDbId() + " to MyReport Section. Status: "+updateStatus);
			
		}
		
	}/* end of inner class */
	

}
