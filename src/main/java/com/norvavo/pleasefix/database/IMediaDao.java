/*
 * Operations on report media: add one item, fetch or delete a report's photos, videos or news
 * separately, or delete all its media at once.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.MediaEntity;

import java.util.List;

public interface IMediaDao {
    boolean addMedia(MediaEntity media);

    List<MediaEntity> fetchReportPhoto(int reportId);

    List<MediaEntity> fetchReportVideo(int reportId);

    List<MediaEntity> fetchReportNews(int reportId);

    boolean deleteReportPhoto(int reportId);

    boolean deleteReportVideo(int reportId);

    boolean deleteReportNews(int reportId);

    boolean deleteMediaByReportId(int reportId);
}
