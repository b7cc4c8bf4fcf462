/*
 * Declares the operations a store of VideoModel records offers: add, update, delete and fetch,
 * keyed by local database id, report id or status, plus linking a local id to a server id.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.models.VideoModel;

import java.util.List;

/**
 * Interface to demonstrate all the fetches possible .
 */

public interface IVideoDao {
    boolean addVideo(VideoModel videoModel);

    boolean updateVideo(VideoModel model);

    boolean updateVideoByDBId(int id, VideoModel model);

    boolean updateVideoByReportId(int id, VideoModel model);

    boolean deleteVideoByDBId(int id);

    boolean deleteVideoByReportId(int id);

    boolean deleteVideoByStatus(int status);

    boolean deleteAllVideos();

    VideoModel fetchVideoByDBId(int id);

    VideoModel fetchVideoByReportId(int id);

    /**
     * The local id comes first and the server id second.
     */
    boolean updateVideoServerId(int localId, int serverId);

    List<VideoModel> fetchVideoByStatus(int status);

    List<VideoModel> fetchAllVideos();
}
