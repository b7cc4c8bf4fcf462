package com.norvavo.pleasefix.location;

/**
 * Interface for fetch latitude longitude from location service
 *
 */
public interface IFetchLatLongListener {
    public abstract void updateLatLong(double latitude, double longitude);

    /**
     * FetchLatLongService always passes 0 as error_code; message carries the reason.
     */
    public void failedToFetchLatLong(int error_code, String message);
}
