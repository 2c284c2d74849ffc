/*
 * LiveGeoRemover calls remove on success and error on a failed connection or removal, passing back
 * its place id.
 */
package com.brarotro.push.lib.livegeo;

/**
 * Results of the requests that add geofences to and remove them from Play
 * services, each reported with the place id the request was made for.
 */
public interface LiveGeoCallbacks {

	void addGeofenceListener(String placeId);

	void removeGeofenceListener(String placeId);

	void errorGeofenceListener(String placeId);
}
