/*
 * Removes geofences from Play services in asynchronous steps. removeGeofencesById records the ids
 * and place id and starts connecting; onConnected sends the removal; onRemoveGeofencesResult
 * reports to the listener and disconnects. The fields hold one request at a time, guarded by
 * mRemovingInProgress, which clears when the request ends in a failure, a result or a
 * disconnection. The listener must be non-null, since every outcome calls it.
 */
package com.brarotro.push.lib.livegeo;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.brarotro.push.lib.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Class for removing geofences by their request ids. Handles the location
 * client.
 */
public class LiveGeoRemover implements
		LocationClient.OnRemoveGeofencesResultListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private final Context mContext;

	// Stores the request ids of the geofences to remove
	private List<String> mCurrentGeofenceIds;

	// Stores PlaceId reported back to the listener
	private String mPlaceId;

	// Defines an instance of a Location Services client
	private LocationClient mLocationClient;

	private LiveGeoCallbacks mListener;

	// A flag indicating whether a request is in progress
	private boolean mRemovingInProgress;

	/**
	 * The client is built lazily on first use.
	 */
	public LiveGeoRemover(Context context, LiveGeoCallbacks callback) {
		mContext = context;
		mListener = callback;
	}

	/**
	 * Start a request to remove geofences. The geofences are removed once the
	 * location services client is connected.
	 * 
	 * @param geofenceIds
	 *            request ids of the geofences to be removed
	 * @param placeId
	 *            Id of the geofence, used when return is required
	 * 
	 * @throws UnsupportedOperationException
	 *             if a request is already in progress
	 */
	public void removeGeofencesById(List<String> geofenceIds, String placeId)
			throws UnsupportedOperationException {
		// A second call before the first result would overwrite the stored ids and place id, so it
		// is refused rather than queued.
		if (mRemovingInProgress) {
			throw new UnsupportedOperationException();
		}
		mCurrentGeofenceIds = geofenceIds;
		mPlaceId = placeId;
		mRemovingInProgress = true;
		getLocationClient().connect();
	}

	/**
	 * Get the current Location Client
	 * 
	 * @return A LocationClient
	 */
	private GooglePlayServicesClient getLocationClient() {
		// The client is kept across requests until onDisconnected drops it, so a later request
		// connects the same instance again.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext, this, this);
		}
		return mLocationClient;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mRemovingInProgress = false;
		mListener.errorGeofenceListener(mPlaceId);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs only after a successful connect, so mCurrentGeofenceIds is the list saved by
		// removeGeofencesById.
		mLocationClient.removeGeofences(mCurrentGeofenceIds, this);
	}

	@Override
	public void onDisconnected() {
		mRemovingInProgress = false;
		mLocationClient = null;
	}

	/*
	 * Handle the result of removing the geofences, then disconnect the client
	 */
	@Override
	public void onRemoveGeofencesResult(int statusCode,
			String[] geofenceRequestIds) {
		if (statusCode == LocationStatusCodes.SUCCESS) {
			Util.LogDebug("Geofences ids removed: "
					+ Arrays.toString(geofenceRequestIds));
			mListener.removeGeofenceListener(mPlaceId);
		} else {
			Util.LogError("Remove geofences failed. Ids: "
					+ Arrays.toString(geofenceRequestIds));
			mListener.errorGeofenceListener(mPlaceId);
		}
		// The flag is cleared before disconnecting, so the next removeGeofencesById is accepted
		// even though the client object is kept.
		mRemovingInProgress = false;
		getLocationClient().disconnect();
	}
}
