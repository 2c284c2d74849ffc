package com.brarotro.push.lib.livegeo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;
import com.brarotro.push.lib.InternalReceiver;
import com.brarotro.push.lib.util.Consts;
import com.brarotro.push.lib.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Class for adding geofences. Handles the location client and pending intent.
 */
public class LiveGeoRequester implements
		LocationClient.OnAddGeofencesResultListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private final Context mContext;

	// Stores the PendingIntent used to request geofence monitoring
	private PendingIntent mGeofencePendingIntent;

	// Stores the current list of geofences
	private List<Geofence> mCurrentGeofences;

	// Stores PlaceId reported back to the listener
	private String mPlaceId;

	// Defines an instance of a Location Services client
	private LocationClient mLocationClient;

	private LiveGeoCallbacks mListener;

	// A flag indicating whether a request is in progress
	private boolean mAddingInProgress;

	/**
	 * The client and the pending intent are built lazily on first use.
	 */
	public LiveGeoRequester(Context context, LiveGeoCallbacks callback) {

		mPlaceId = null;
		mCurrentGeofences = null;
		mLocationClient = null;

		mContext = context;
		mListener = callback;
	}

	/**
	 * Set the "in progress" flag from a caller. This allows callers to re-set a
	 * request that failed but was later fixed.
	 * 
	 * @param flag
	 *            Turn the in progress flag on or off.
	 */
	public void setInProgressFlag(boolean flag) {
		// Set the request as pending
		mAddingInProgress = flag;
	}

	/**
	 * Get the current in progress status.
	 * 
	 * @return True if the flag is set, false otherwise.
	 */
	public boolean getInProgressFlag() {
		return mAddingInProgress;
	}

	/**
	 * Get the current PendingIntent
	 * 
	 * @return The current pending intent.
	 */
	public PendingIntent getRequestPendingIntent() {
		// Returns the cached intent if one exists, so callers get the same PendingIntent that is
		// used for adding.
		return createRequestPendingIntent();
	}

	/**
	 * Start a request to add geofences. We save the new geofences and start a
	 * connection to the location services client; the geofences are added
	 * once the client is connected.
	 * 
	 * @param geofences
	 *            List of geofences to be added.
	 * @param placeId
	 *            Id of the geofence, used when return is required
	 * 
	 * @throws UnsupportedOperationException
	 *             if a request is already in progress
	 */
	public void addGeofences(List<Geofence> geofences, String placeId)
			throws UnsupportedOperationException {
		// Only one add request may run per instance, and the caller must catch this exception. The
		// flag is cleared by a result, a connection failure or a disconnect.
		if (mAddingInProgress) {
			throw new UnsupportedOperationException();
		}
		mCurrentGeofences = geofences;
		mPlaceId = placeId;
		// Set the request in progress
		mAddingInProgress = true;
		// Start a request to add geofences
		requestConnection();
	}

	/**
	 * Request a connection to Location Services client. This call returns
	 * immediately, but the request is not complete until onConnected() or
	 * onConnectionFailure() are called.
	 */
	private void requestConnection() {
		getLocationClient().connect();
	}

	/**
	 * Get the current Location Client
	 * 
	 * @return A LocationClient
	 */
	private GooglePlayServicesClient getLocationClient() {
		// The client is created lazily and reused across requests. onDisconnected drops it, so the
		// next request builds a fresh one. This instance serves as both connection listeners.
		if (mLocationClient == null) {

			mLocationClient = new LocationClient(mContext, this, this);
		}
		return mLocationClient;
	}

	/**
	 * Once Location Services client is connected, continue the request by
	 * passing the new geofences to the client.
	 */
	private void continueAddGeofences() {
		// Get the PendingIntent for the request
		mGeofencePendingIntent = createRequestPendingIntent();
		// Send a request to add the current geofences
		mLocationClient.addGeofences(mCurrentGeofences, mGeofencePendingIntent,
				this);
	}

	/**
	 * Runs when the Play services connection cannot be made. The in-progress flag is cleared so a
	 * later addGeofences call is accepted again.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		/*
		 * Turn off the in progress flag and send a callback about the error
		 */
		mAddingInProgress = false;

		// The listener is called here without a null check, so the callback given to the
		// constructor must be non-null.
		mListener.errorGeofenceListener(mPlaceId);

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Adding must wait until here because LocationClient rejects calls before it is connected.
		continueAddGeofences();

	}

	@Override
	public void onDisconnected() {
		// Turn off the request flag
		mAddingInProgress = false;
		// Delete the client
		mLocationClient = null;

	}

	/**
	 * Turns off the in progress flag and disconnects the client.
	 */
	private void requestDisconnection() {
		mAddingInProgress = false;
		// The client is only needed to submit the request, so it is released once the result
		// arrives.
		getLocationClient().disconnect();
	}

	/*
	 * Handle the result of adding the geofences
	 */
	@Override
	public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
		/*
		 * Handle success or failure of adding geofences
		 */
		if (mListener != null) {
			// Any status other than SUCCESS is reported as an error for the same place id. The
			// flag is cleared and the client disconnected afterwards even when there is no
			// listener.
			switch (statusCode) {

			case LocationStatusCodes.SUCCESS:
				Util.LogDebug("Geofences ids added: "
						+ Arrays.toString(geofenceRequestIds));

				mListener.addGeofenceListener(mPlaceId);
				break;
			default:
				Util.LogError("Add geofences failed. Ids: "
						+ Arrays.toString(geofenceRequestIds));
				mListener.errorGeofenceListener(mPlaceId);
			}
		}
		// Turn off the in progress flag
		// and disconnect the client
		requestDisconnection();
	}

	/**
	 * Create a PendingIntent that sends a broadcast to InternalReceiver when a
	 * geofence transition occurs.
	 * 
	 * @return The PendingIntent used for geofence transitions.
	 */
	private PendingIntent createRequestPendingIntent() {

		// Create the PendingIntent only if it doesn't exist yet
		if (null == mGeofencePendingIntent) {

			// Create an Intent pointing to the InternalReceiver
			Intent intent = new Intent(mContext, InternalReceiver.class);
			// The geofence transitions registered by this class are broadcast with this action.
			intent.setAction(Consts.LIVE_GEO_TRANSITION_ACTION);
			// Request code 0 with an intent that has only a component and an action means every
			// requester in the process gets a matching PendingIntent. FLAG_UPDATE_CURRENT reuses
			// the existing one instead of creating a second.
			mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return mGeofencePendingIntent;
	}
}
