/*
 * Operations on locally saved videos of fetched reports: add one, look one up by row id, file path
 * or incident id, list all, and delete one or all.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.models.FetchedVideoModel;

import java.util.List;

public interface IFetchedVideoDao {
    boolean addVideo(FetchedVideoModel video);

    FetchedVideoModel fetchVideoByDBId(int videoId);

    FetchedVideoModel fetchVideoByLocalFilePath(String localFilePath);

    FetchedVideoModel fetchVideoByIncidentId(String incidentId);

    List<FetchedVideoModel> fetchAllVideos();

    boolean deleteVideoByDBId(int videoDbId);

    boolean deleteVideoByIncidentId(String incidentId);

    boolean deleteAllVideos();
}
