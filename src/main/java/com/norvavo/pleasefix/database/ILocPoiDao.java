/*
 * Operations on points of interest: add one or a list, list all, or delete all.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.LocPoiEntity;

import java.util.List;

public interface ILocPoiDao {
    boolean addLocPoi(LocPoiEntity loc);

    boolean addLocPoi(List<LocPoiEntity> locs);

    boolean deleteAllLocPoi();

    List<LocPoiEntity> fetchAllLocPoi();
}
