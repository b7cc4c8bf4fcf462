/*
 * Callbacks from LocationFinder: no provider is available, a resolved place name arrives with its
 * coordinates, or plain coordinates arrive.
 */
package com.norvavo.pleasefix.location;

/**
 * Interface listener used by LocationFinder
 *
 */
public interface ILocationListener {
    public void locationProviderDisabled();

    public void updateLocationName(String location, double latitude, double longitude);

    public void locationChanged(boolean fromGps, double latitude, double longitude);
}
