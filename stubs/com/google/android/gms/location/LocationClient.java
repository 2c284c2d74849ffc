/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds and removes the geofences that the device monitors. Every result is
 * posted to the main looper, never given inside the call that asked for it.
 */
public class LocationClient implements GooglePlayServicesClient {

	public interface OnAddGeofencesResultListener {

		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {

		void onRemoveGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	/**
	 * The device: the request ids of the monitored geofences, each with the
	 * PendingIntent it was added with.
	 */
	public static final Map<String, PendingIntent> MONITORED_GEOFENCES = new LinkedHashMap<String, PendingIntent>();

	private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
	private static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";

	private final Context mContext;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mConnectionFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;

	public LocationClient(Context context,
			ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mContext = context;
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
	}

	/**
	 * Connects when Play services is installed, else reports the failure.
	 */
	@Override
	public void connect() {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode == ConnectionResult.SUCCESS) {
					mConnected = true;
					mConnectionCallbacks.onConnected(null);
				} else {
					mConnectionFailedListener
							.onConnectionFailed(new ConnectionResult(resultCode));
				}
			}
		});
	}

	@Override
	public void disconnect() {
		mConnected = false;
	}

	/**
	 * Monitors the geofences, unless the network location provider is off.
	 */
	public void addGeofences(List<Geofence> geofences,
			PendingIntent pendingIntent,
			final OnAddGeofencesResultListener listener) {
		final int statusCode = getStatusCode();
		final String[] ids = new String[geofences.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = geofences.get(i).getRequestId();
			if (statusCode == LocationStatusCodes.SUCCESS) {
				MONITORED_GEOFENCES.put(ids[i], pendingIntent);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAddGeofencesResult(statusCode, ids);
			}
		});
	}

	/**
	 * Stops monitoring the geofences, unless the network location provider is
	 * off.
	 */
	public void removeGeofences(List<String> geofenceRequestIds,
			final OnRemoveGeofencesResultListener listener) {
		final int statusCode = getStatusCode();
		if (statusCode == LocationStatusCodes.SUCCESS) {
			MONITORED_GEOFENCES.keySet().removeAll(geofenceRequestIds);
		}
		final String[] ids = geofenceRequestIds.toArray(new String[0]);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRemoveGeofencesResult(statusCode, ids);
			}
		});
	}

	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		List<Geofence> geofences = new ArrayList<Geofence>();
		List<String> ids = intent.getStringArrayListExtra(EXTRA_TRIGGERING_IDS);
		// An intent without triggering ids gives an empty list here, unlike Play services, which
		// returns null for an intent it did not generate.
		if (ids != null) {
			for (String id : ids) {
				geofences.add(new Geofence.Builder().setRequestId(id).build());
			}
		}
		return geofences;
	}

	/**
	 * Plays a transition on the device: the monitored ones of the geofences
	 * trigger, and each PendingIntent they were added with is sent with the
	 * transition and its triggered request ids.
	 */
	public static void sendGeofenceTransition(Context context, int transition,
			String... requestIds) throws PendingIntent.CanceledException {
		Map<PendingIntent, ArrayList<String>> triggered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
		for (String id : requestIds) {
			PendingIntent pendingIntent = MONITORED_GEOFENCES.get(id);
			if (pendingIntent != null) {
				if (!triggered.containsKey(pendingIntent)) {
					triggered.put(pendingIntent, new ArrayList<String>());
				}
				triggered.get(pendingIntent).add(id);
			}
		}
		for (Map.Entry<PendingIntent, ArrayList<String>> entry : triggered
				.entrySet()) {
			Intent fillIn = new Intent().putExtra(EXTRA_TRANSITION, transition)
					.putStringArrayListExtra(EXTRA_TRIGGERING_IDS, entry.getValue());
			entry.getKey().send(context, 0, fillIn);
		}
	}

	private int getStatusCode() {
		if (!mConnected) {
			throw new IllegalStateException("not connected");
		}
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// A disabled network provider gives the general error code here, unlike Play services,
		// which reports it with its geofence-not-available code.
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationStatusCodes.SUCCESS
				: LocationStatusCodes.ERROR;
	}
}
