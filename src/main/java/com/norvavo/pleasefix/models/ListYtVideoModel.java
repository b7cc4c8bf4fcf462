package com.norvavo.pleasefix.models;

import com.norvavo.pleasefix.database.Database;

import java.util.ArrayList;
import java.util.List;

public class ListYtVideoModel extends VideoModel{
	
	private List<ListYtVideoModel> mVideoModel;
	/**
	 * Fetches the youtube video list
	 * @return true if at least one video was loaded, or else <code>false</code>.
	 */
	public boolean loadYtVideos(){
		boolean result = false;
		new ListYtVideoModel();
		List<VideoModel> videoList = Database.mVideoDao.fetchAllVideos();
		// The list is replaced on every call, so earlier results are dropped. Null entries from
		// the DAO are skipped.
		mVideoModel = new ArrayList<ListYtVideoModel>();
		if (videoList != null && videoList.size()>0){
			for (VideoModel entry : videoList){
				if(entry != null){
					// Each entry is copied field by field into a new ListYtVideoModel.
					ListYtVideoModel obj = new ListYtVideoModel();
					obj.setDbId(entry.getDbId());
					obj.setLocalPath(entry.getLocalPath());
					obj.setReportId(entry.getReportId());
					obj.setServerId(entry.getServerId());
					obj.setStatus(entry.getStatus());
					obj.setTimeStamp(entry.getTimeStamp());
					obj.setTitle(entry.getTitle());
					obj.setVideoId(entry.getVideoId());
					obj.setReportDupId(entry.getReportDupId());
					obj.setExtra(entry.getExtra());
					mVideoModel.add(obj);
					result = true;
				}
					
			}
		}
		return result;
	}
	
	/**
	 * @return mVideoModel
	 */
	public List<ListYtVideoModel> getYtVideoList(){
		// Null until loadYtVideos has run once.
		return mVideoModel;
	}
	

}
