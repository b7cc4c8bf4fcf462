/*
 * Downloads images one at a time on a background thread, caches the raw bytes, saves a
 * recompressed copy, and broadcasts so the report lists can refresh. getInstance keeps one shared
 * instance, and the first Context it receives is used for file paths and broadcasts. downloadImage
 * appends a model to a synchronized queue and starts a new Downloader only when no worker is
 * marked busy. The worker always processes the head entry and removes it afterward, so entries are
 * handled in arrival order. Callers and the worker share the _isBusyDownloading flag, and the
 * worker clears it when the queue empties.
 */
package com.norvavo.pleasefix.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norvavo.pleasefix.models.ImageDownloaderModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageDownloader {
	private static ImageDownloader _instance;
	/**
	 * Index 0 is the entry being processed. It is removed only after its download and broadcasts
	 * finish.
	 */
	private static List<ImageDownloaderModel>  _imageModelList;
	/**
	 * True while a worker is draining the queue; downloadImage starts a new thread only when this
	 * is false.
	 */
	private static boolean _isBusyDownloading;
	private static Context _context;
	private final int IO_BUFFER_SIZE = 512;
	public final String DEFAULT_CACHE_DIR = "_image_cache_";
	private File storageDir;
	
	private Downloader _downloader;
	private ImageDownloader(Context context){
		_context = context;
		_isBusyDownloading = false;
		// This thread is never started here; its NEW state makes the first downloadImage call
		// clear the busy flag and start a fresh worker.
		this._downloader = new Downloader();
		_imageModelList = Collections.synchronizedList(new ArrayList<ImageDownloaderModel>());
		// Raw downloads are written here as <cacheId>.jpg under the app's private files directory.
		storageDir = new File(_context.getFilesDir(), DEFAULT_CACHE_DIR);
	}
	
	/**
	 * Created lazily on the first call; the Context passed on any later call is ignored.
	 */
	public static ImageDownloader getInstance(Context context){
		if(_instance == null){
			_instance = new ImageDownloader(context);
		}
		
		return _instance;
	}
	
	/**
	 * If the worker has not started or has terminated, the busy flag is reset, so a thread that
	 * stopped without clearing it cannot block new work. Example: with an empty queue, adding A
	 * starts a worker; adding B while A downloads only appends B, and the same worker picks it up.
	 */
	public synchronized void downloadImage(ImageDownloaderModel downloaderModel){
		if(_downloader == null){
			_downloader = new Downloader();
			_isBusyDownloading = false;
		}else if(_downloader.getState() == Thread.State.NEW ||
				 _downloader.getState() == Thread.State.TERMINATED){
			_isBusyDownloading = false;
		}
		_imageModelList.add(downloaderModel);
		
		if(!_isBusyDownloading){
			_isBusyDownloading = true;
			_downloader = new Downloader();
			_downloader.setPriority(Thread.MAX_PRIORITY);
			_downloader.start();
		}
	}
		
	private class Downloader extends Thread{

		/**
		 * Setting a handler also clears the busy flag, so the next downloadImage call starts a new
		 * worker.
		 */
		@Override
		public void setUncaughtExceptionHandler(UncaughtExceptionHandler eh) {
			super.setUncaughtExceptionHandler(eh);
			_isBusyDownloading = false;
		}

		@Override
		public void run() {
			try {
				ImageDownloaderModel imageModel = null;
				while(_imageModelList!=null && _imageModelList.size() > 0){
					_isBusyDownloading = true;
					try{
						imageModel = _imageModelList.get(0);
						InputStream in = null;
						OutputStream out = null;
						Bitmap bitmap = null;
						
						// Entries with a null or blank URL skip the download and go to the else
						// branch.
						if(imageModel != null && imageModel.getUrl()!=null && imageModel.getUrl().trim().length() > 0){
							String cacheID = imageModel.getCacheId();
							final File imageFile = new File(storageDir,cacheID + ".jpg");
							
							Log.i(getClass().getSimpleName(), "========== Downloading Image: " + imageModel.getUrl());
							
							try {
								in = new BufferedInputStream(new URL(imageModel.getUrl()).openStream(), IO_BUFFER_SIZE);
								final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
								out = new BufferedOutputStream(dataStream, 8 * 1024);
								ImageManager.copy(in, out);
								out.flush();
								
								// If decodeByteArray cannot decode the data it returns null, and
								// compress then throws; the RuntimeException catch handles that,
								// and the entry is dropped.
								if(dataStream.toByteArray()!=null && dataStream.toByteArray().length>0){
									final byte[] data = dataStream.toByteArray();
									bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
									final ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
									bitmap.compress(imageModel.getFormat(), imageModel.getQuality(), compressedOut);
									bitmap.recycle();								
									// The cache file gets the original downloaded bytes, while the
									// compressed copy, using the model's format and quality, is
									// written under its file name at the photo path.
									FileUtils.writeByteArrayToFile(imageFile, dataStream.toByteArray());
									ImageManager.writeImage(compressedOut.toByteArray(), imageModel.getFileName(), ImageManager.getPhotoPath(_context));
									compressedOut.flush();
									try {
										dataStream.close();
										compressedOut.close();
									} catch (Exception e) {
										// failures while closing in-memory streams are ignored
									}
								}
								
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (RuntimeException e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								// Requests garbage collection and moves on to the next entry
								// instead of ending the thread.
								Runtime.getRuntime().gc();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								ImageManager.closeStream(in);
								ImageManager.closeStream(out);
								Log.i(getClass().getSimpleName(), "========== Completed download Image: " + imageModel.getUrl());
							}
						} else {
							// The entry is removed in the finally block below.
							if(_imageModelList.size()==1){
								Intent communityUpdateAdapterIntent = new Intent(IntentFilterConstants.ACTION_COMMUNITY_UPDATE_ADAPTER_IMAGE);
								communityUpdateAdapterIntent.putExtra(Constants.PACKAGE_NAME, Util.getPackageNameOfApplication(_context) );
								Intent myReportAdapterIntent = new Intent("refresh_my_report_adapter");
								myReportAdapterIntent.putExtra(Constants.PACKAGE_NAME, Util.getPackageNameOfApplication(_context) );
								_context.sendBroadcast(communityUpdateAdapterIntent);
								_context.sendBroadcast(myReportAdapterIntent);
								Log.i(getClass().getSimpleName(), "========== Image Download Completed ======");
							}
						}
					}catch(Exception exp){
						exp.printStackTrace();
					}finally{
						try{
							if(imageModel != null){
								// After every entry, with or without a successful download, a
								// FETCHED report refreshes the community list and a MYREPORT
								// report refreshes the my-report list.
								if(imageModel.getReportType() == Constants.REPORT_TYPE_FETCHED){
									Intent communityUpdateAdapterIntent = new Intent(IntentFilterConstants.ACTION_COMMUNITY_UPDATE_ADAPTER_IMAGE);
									communityUpdateAdapterIntent.putExtra(Constants.PACKAGE_NAME, Util.getPackageNameOfApplication(_context) );
									_context.sendBroadcast(communityUpdateAdapterIntent);
								} else if(imageModel.getReportType() == Constants.REPORT_TYPE_MYREPORT){
									Intent myReportAdapterIntent = new Intent("refresh_my_report_adapter");
									myReportAdapterIntent.putExtra(Constants.PACKAGE_NAME, Util.getPackageNameOfApplication(_context) );
									_context.sendBroadcast(myReportAdapterIntent);
								}
							}
							// Under the same lock as downloadImage: once the flag is cleared, a new
							// entry gets a new worker, so this one ends here.
							synchronized(ImageDownloader.this){
								// Removal happens under the instance lock that downloadImage also
								// uses, so an entry added meanwhile is either seen by this loop or
								// given a new worker.
								_imageModelList.remove(0);
								Log.i(getClass().getSimpleName(), "========== Image Download Remaining: "+_imageModelList.size());
								if(_imageModelList.size()==0){
									_isBusyDownloading = false;
									Log.i(getClass().getSimpleName(), "========== Image Download Completed ======");
									// Ends the worker as soon as the queue is empty, right after
									// the busy flag is cleared.
									return;
								}
							}
						}catch(Exception exp){}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.run();
		}
		
	}
}
