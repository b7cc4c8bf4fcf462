/*
 * Gson target for the locations payload object; LocationTask returns its list, which stays null
 * when the payload has no locations key.
 */
package com.nordevia.java.sdk.api.json;

import com.nordevia.java.sdk.api.Location;

import java.util.List;

/**
 * {"locations":[{"id":"1","latitude":"…","longitude":"…","location_name":"…","name":"…","date":"…",
 * "update_date":"…","author":"…","type":"…","country_id":"…"}]}
 */
public class Locations {
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }
}
