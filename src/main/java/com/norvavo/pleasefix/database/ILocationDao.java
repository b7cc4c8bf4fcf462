/*
 * Operations on location history rows: add one, fetch or delete one by row id, list all, or delete
 * all.
 */
package com.norvavo.pleasefix.database;

import com.norvavo.pleasefix.entities.LocationEntity;

import java.util.List;

public interface ILocationDao {
    boolean addLocation(LocationEntity model);

    LocationEntity fetchLocationById(int id);

    List<LocationEntity> fetchAllLocations();

    boolean deleteLocationById(int id);

    boolean deleteAllLocations();
}
