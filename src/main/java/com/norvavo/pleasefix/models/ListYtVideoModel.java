/*
 * Loads every stored video through the video DAO and keeps copies as ListYtVideoModel objects in
 * mVideos, which getYtVideoList then returns.
 */
package com.norvavo.pleasefix.models;

import com.norvavo.pleasefix.database.Database;

import java.util.ArrayList;
import java.util.List;

public class ListYtVideoModel extends VideoModel{
	
	/**
	 * This is null until loadYtVideos runs, and each load replaces it with a new list.
	 */
	private List<ListYtVideoModel> mVideos;
	/**
	 * Fetches the youtube video list
	 * @return true if at least one video was loaded, or else <code>false</code>.
	 */
	public boolean loadYtVideos(){
		boolean result = false;
		List<VideoModel> videoList = Database.mVideoDao.fetchAllVideos();
		mVideos = new ArrayList<ListYtVideoModel>();
		if (videoList != null && videoList.size()>0){
			for (VideoModel entry : videoList){
				// Null entries are skipped, so the result is true only if at least one video was
				// copied.
				if(entry != null){
					ListYtVideoModel video = new ListYtVideoModel();
					video.setDbId(entry.getDbId());
					video.setLocalPath(entry.getLocalPath());
					video.setReportId(entry.getReportId());
					video.setServerId(entry.getServerId());
					video.setStatus(entry.getStatus());
					video.setTimeStamp(entry.getTimeStamp());
					video.setTitle(entry.getTitle());
					video.setVideoId(entry.getVideoId());
					video.setReportDupId(entry.getReportDupId());
					video.setExtra(entry.getExtra());
					mVideos.add(video);
					result = true;
				}
					
			}
		}
		return result;
	}
	
	/**
	 * @return mVideos
	 */
	public List<ListYtVideoModel> getYtVideoList(){
		return mVideos;
	}
	

}
