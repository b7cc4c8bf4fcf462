package com.nordevia.java.sdk.api.tasks;

import com.nordevia.java.sdk.api.Location;
import com.nordevia.java.sdk.api.json.Locations;
import com.nordevia.java.sdk.net.NordeviaHttpClient;
import com.nordevia.java.sdk.net.content.Body;

import java.util.List;

/**
 * Fetches the points of interest.
 */
public class LocationTask extends BaseTask {

    private static final String TASK = "locations";

    public LocationTask(String url, NordeviaHttpClient client) {
        super(url, TASK, client);
    }

    /**
     * @return the points of interest, or null when the reply has no payload
     */
    public List<Location> all() {
        Locations locations = payloadFromString(client.sendMultipartPostRequest(url, new Body()), Locations.class);
        return locations == null ? null : locations.getLocations();
    }
}
