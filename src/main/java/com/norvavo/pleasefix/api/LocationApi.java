package com.norvavo.pleasefix.api;

import com.norvavo.pleasefix.database.Database;
import com.norvavo.pleasefix.entities.LocPoiEntity;
import com.norvavo.pleasefix.util.Util;
import com.google.gson.JsonSyntaxException;
import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.api.Location;
import com.nordevia.java.sdk.api.tasks.LocationTask;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("JavaDoc")
public class LocationApi extends NordeviaApi{
    private List<LocPoiEntity> locList;
    private LocationTask locTask;
    private boolean processingResult = true;

    public LocationApi() {
        locList = new ArrayList<>();
        locTask = factory.createLocationTask();
    }

    /**
     * Once a NordeviaException has occurred, later calls skip the fetch and return false. A
     * JsonSyntaxException does not block later calls.
     */
    public boolean getLocPoiList() {
        boolean saveLockSuccess = false;

        new Util().log("Save LocPoi list");

        if (processingResult) {
            try {
                List<Location> locations = locTask.all(); // get poi list from API
                locList.clear();
                if (locations != null) {
                    for (Location item : locations) {
                        LocPoiEntity l = new LocPoiEntity();
                        l.addLocPoi(item);
                        locList.add(l);
                    }
                }
                // With a null answer the list is empty, so the stored rows stay and the result is
                // false.
                saveLockSuccess = saveLocPoi(locList);
            } catch (NordeviaException e) {
                log("NordeviaException", e);
                processingResult = false;
            } catch (JsonSyntaxException e) {
                log("JSONSyntaxException", e);
            }
        }
        return saveLockSuccess;
    }

    /**
     * Only a non-empty list replaces the stored rows. With null or empty, existing rows stay and
     * the result is false.
     */
    private boolean saveLocPoi(List<LocPoiEntity> locPois) {
        boolean saveSuccess = false;
        if (locPois != null && locPois.size() > 0) {
            Database.mLocPoiDao.deleteAllLocPoi();
            saveSuccess = Database.mLocPoiDao.addLocPoi(locPois);
        }
        return saveSuccess;
    }
}
