package com.brarotro.push.lib.util;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.brarotro.push.lib.livegeo.LiveGeoArea;
import com.brarotro.push.lib.livegeo.LiveGeoAreaStorage;
import com.brarotro.push.lib.livegeo.LiveGeoCallbacks;
import com.brarotro.push.lib.livegeo.LiveGeoRemover;
import com.brarotro.push.lib.livegeo.LiveGeoRequester;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * utils for handling the liveGeo message parsing and processing
 * 
 */
public final class LiveGeoUtil {

	public static final String ADD_AREAS_ACTION = "com.push.ADD_AREAS";
	public static final String ADD_AREA_ACTION = "com.push.ADD_AREA";
	public static final String REMOVE_AREA_ACTION = "com.push.REMOVE_AREA";
	public static final String NETWORK_ENABLED_ACTION = "com.push.NETWORK_ENABLED";
	public static final String REQUEST_AREAS_ACTION = "com.push.REQUEST_AREAS";

	// Extra in liveGeo push
	public static final String KEY_LIVE_GEOS_EXTRA = "liveGeosJson";
	
	public static final String KEY_AREA = "area";
	public static final String KEY_AREA_ID = "id";
	public static final String KEY_AREA_LATITUDE = "latitude";
	public static final String KEY_AREA_LONGITUDE = "longitude";
	public static final String KEY_AREA_RADIUS = "radius";
	public static final String KEY_AREA_EXPIRY = "expiry";
	public static final String KEY_AREA_EVENT = "event";
	public static final String KEY_AREA_TIME_SAVED = "timeSaved";
	public static final String KEY_AREA_TRANSITION_TYPE = "transitionType";

	public static enum RemoveType {
		INTENT, LIST;
	}

	/**
	 * Stored in prefs as the pending request type. The empty string means no add is pending.
	 */
	public static final String REQUEST_TYPE_ADD = "ADD";

	/**
	 * checks is there area with this id in storage
	 * 
	 * @param context
	 * @param placeId
	 * @return area if exists or null if not {@link LiveGeoArea}
	 */
	public static LiveGeoArea isLiveGeoAssociated(Context context, String placeId) {
		// Returns the stored area rather than a boolean, and null when the id is unknown.
		LiveGeoAreaStorage store = new LiveGeoAreaStorage(context);
		return store.getLiveGeoArea(placeId);
	}

	/**
	 * checks if LiveGeo has expired
	 * 
	 * @param expirationTime
	 *            (timestamp for expiration)
	 * @return true if expired, false if still in range
	 */
	public static boolean isLiveGeoExpired(long expirationTime) {
		// The argument is an absolute epoch-millisecond timestamp, not a length. A value equal to
		// the current time still counts as active.
		return expirationTime < System.currentTimeMillis();
	}

	/**
	 * check the event type that came (ENTER, EXIT, DWELL)
	 * 
	 * @param eventFired
	 *            can have 3 values ENTER = 0x1 EXIT = 0x2 DWELL = 0x4
	 * @param timeSaved
	 *            time when got the place
	 * @param transition
	 *            event type got from location client or emulating client if
	 *            place is added while the user is in a place
	 * @return true if event is to be processed for this type, false if not
	 */
	public static boolean isLiveGeoEventActive(int eventFired, long timeSaved,
			int transition) {
		// Example with eventFired 0x5 (ENTER|DWELL): an ENTER 30 s after saving fires as a first
		// entry, and an ENTER after 90 s fires as a dwell. An EXIT never fires because bit 0x2 is
		// clear.
		boolean firstExit = (eventFired & Geofence.GEOFENCE_TRANSITION_EXIT) == Geofence.GEOFENCE_TRANSITION_EXIT
				&& transition == Geofence.GEOFENCE_TRANSITION_EXIT;
		// Example: an area saved 30000 ms ago gives realEnter true, while one saved 90000 ms ago
		// gives false.
		boolean realEnter = (System.currentTimeMillis() - timeSaved < Consts.VALID_LOCATION_MILLIS);
		boolean firstEnter = (eventFired & Geofence.GEOFENCE_TRANSITION_ENTER) == Geofence.GEOFENCE_TRANSITION_ENTER
				&& transition == Geofence.GEOFENCE_TRANSITION_ENTER
				&& realEnter;
		// A DWELL transition itself never matches. Dwelling is inferred only from a late ENTER.
		boolean dwellEnter = (eventFired & Geofence.GEOFENCE_TRANSITION_DWELL) == Geofence.GEOFENCE_TRANSITION_DWELL
				&& transition == Geofence.GEOFENCE_TRANSITION_ENTER && !realEnter;

		/* combine all possible scenarios */
		return firstExit | firstEnter | dwellEnter;
	}

	/**
	 * take latest areas from storage and add them to PlayServices
	 * 
	 * @param context
	 */
	public static void addLiveGeosToPlayServices(final Context context) {
		final Prefs prefs = new Prefs(context);

		// check if we have a provider that helps us monitor the live geo
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Without the network provider nothing is sent, and the pending type stays ADD so a later
		// call retries.
		if (!networkEnabled) {
			prefs.setLiveGeoRequestType(REQUEST_TYPE_ADD);
			prefs.save();
			return;
		}

		List<String> areas = prefs.getActiveAreaIds();

		// get the requestType
		String requestType = prefs.getLiveGeoRequestType();

		// only pending add requests are processed
		if (areas.isEmpty() || !REQUEST_TYPE_ADD.equals(requestType)) {
			return;
		}

		// list already prepared - call add method and pass the list
		LiveGeoRequester liveGeoRequester = new LiveGeoRequester(context,
				new LiveGeoCallbacks() {

					@Override
					public void removeGeofenceListener(String geofenceProcessed) {

					}

					@Override
					public void errorGeofenceListener(String placeId) {
						prefs.setLiveGeoRequestType(REQUEST_TYPE_ADD);
						prefs.save();
					}

					@Override
					public void addGeofenceListener(String placeId) {
						prefs.setLiveGeoRequestType("");
						prefs.save();
					}
				});
		if (!areas.isEmpty() && gPlayServicesConnected(context)) {
			try {
				List<Geofence> activeGeofences = getActiveGeofencesFromStorage(
						context, prefs, areas);
				// If every area was missing or expired, nothing is requested and the pending type
				// is left unchanged.
				if (!activeGeofences.isEmpty()) {
					// The first geofence's request id is the place id reported back to the
					// callbacks.
					liveGeoRequester.addGeofences(activeGeofences,
							activeGeofences.get(0).getRequestId());
					// The type is cleared as soon as the request is issued, before the
					// asynchronous result. The error callback sets it back to ADD.
					prefs.setLiveGeoRequestType("");
					prefs.save();
				}

			} catch (UnsupportedOperationException e) {
				prefs.setLiveGeoRequestType(REQUEST_TYPE_ADD);
				prefs.save();
			}
		}
	}

	public static void setLiveGeoAreasAsVisited(Context context, Prefs prefs,
			List<String> activeGeofencesIds) {
		
        // Duplicate ids collapse in the set. Clearing the type stops the visited ids from being
        // re-added.
        HashSet<String> visitedAreaList = new HashSet<String>(activeGeofencesIds);
        prefs.appendVisitedAreaIds(visitedAreaList);
        prefs.removeFromActiveAreaIds(activeGeofencesIds);
        prefs.setLiveGeoRequestType("");
        prefs.save();	
    }

	/**
	 * remove the given live geos from PlayServices
	 * 
	 * @param context
	 * @param lastActiveAreaIds
	 */
	public static void removeLiveGeosFromPlayServices(final Context context,
			final List<String> lastActiveAreaIds) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!networkEnabled) {
			return;
		}
		LiveGeoRemover remover = new LiveGeoRemover(context,
				new LiveGeoCallbacks() {

					@Override
					public void removeGeofenceListener(
							String geofenceProcessed) {
						LiveGeoAreaStorage storage = new LiveGeoAreaStorage(
								context);
						// Stored areas are deleted only after Play services confirms removal. On
						// error they stay, and prefs are not changed by this method.
						storage.clearLiveGeoAreas(lastActiveAreaIds);
					}

					@Override
					public void errorGeofenceListener(String placeId) {

					}

					@Override
					public void addGeofenceListener(String placeId) {
					}
				});
		if (!lastActiveAreaIds.isEmpty() && gPlayServicesConnected(context)) {
			try {
				remover.removeGeofencesById(lastActiveAreaIds,
						lastActiveAreaIds.get(0));
			} catch (UnsupportedOperationException e) {
				// a request is already in progress
			}
		}
	}

	/**
	 * remove all active live geos from PlayServices
	 * 
	 * @param context
	 * @param prefs
	 */
	public static void removeAllActiveLiveGeosFromPlayServices(
			final Context context, final Prefs prefs) {
		// check if we have a provider that helps us monitor the live geo
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (!networkEnabled) {
			return;
		}
		// The ids are read before the request is sent, so the success callback clears exactly the
		// areas that were asked for removal.
		final List<String> lastActiveAreaIds = prefs.getActiveAreaIds();
		LiveGeoRemover remover = new LiveGeoRemover(context,
				new LiveGeoCallbacks() {

					@Override
					public void removeGeofenceListener(
							String geofenceProcessed) {
						LiveGeoAreaStorage storage = new LiveGeoAreaStorage(
								context);
						storage.clearLiveGeoAreas(lastActiveAreaIds);
					}

					@Override
					public void errorGeofenceListener(String placeId) {

					}

					@Override
					public void addGeofenceListener(String placeId) {

					}
				});
		if (!lastActiveAreaIds.isEmpty() && gPlayServicesConnected(context)) {
			try {
				remover.removeGeofencesById(lastActiveAreaIds,
						lastActiveAreaIds.get(0));
			} catch (UnsupportedOperationException e) {
				// a request is already in progress
			}
		}
	}

	/**
	 * 
	 * @param context
	 * @param prefs
	 * @param areas
	 *            - liveGeoArea that comes from Prefs
	 * @return List<Geofence> - list of geofences with details
	 */
	private static List<Geofence> getActiveGeofencesFromStorage(
			Context context, Prefs prefs, List<String> areas) {

		List<Geofence> activeGeofences = new ArrayList<Geofence>();
		LiveGeoAreaStorage storage = new LiveGeoAreaStorage(context);

		List<String> tempExpiredGeofences = new ArrayList<String>();
		LiveGeoArea area;

		// This has side effects: missing or expired areas are deleted from storage and dropped
		// from the active ids, and the result follows the order of areas.
		for (String id : areas) {
			area = storage.getLiveGeoArea(id);
			/*
			 * missing or expired areas are removed from storage and from the
			 * active ids
			 */
			if (area == null || isLiveGeoExpired(area.getExpirationDuration())) {
				storage.clearLiveGeoArea(id);
				tempExpiredGeofences.add(id);
			} else {
				activeGeofences.add(area.toGeofence());
			}
		}

		if (!tempExpiredGeofences.isEmpty()) {
			prefs.removeFromActiveAreaIds(tempExpiredGeofences);
			prefs.save();
		}

		return activeGeofences;
	}

	/**
	 * keep only visited areas that are still active, and save the remaining
	 * active areas
	 * 
	 * @param prefs
	 * @param activeAreas
	 *            - ids of active areas
	 * @param visitedAreaIds
	 *            areas that are already visited
	 */
	public static void filterVisitedAndSaveNewActiveAreas(Prefs prefs,
			List<String> activeAreas, List<String> visitedAreaIds) {
		// Both caller lists are modified. Example: active [a,b,c] with visited [b,d] becomes
		// visited [b] and active [a,c], and the type is set to ADD.
		visitedAreaIds.retainAll(activeAreas);
		prefs.setVisitedAreaIds(visitedAreaIds);
		activeAreas.removeAll(visitedAreaIds);
		prefs.setActiveAreaIds(activeAreas);
		prefs.setLiveGeoRequestType(REQUEST_TYPE_ADD);
		prefs.save();
	}

	/**
	 * remove all persisted areas (stored in prefs and LiveGeoAreaStorage)
	 * 
	 * @param context
	 * @param prefs
	 */
	public static void removeAllLiveGeosFromPrefs(Context context, Prefs prefs) {
		LiveGeoAreaStorage storage = new LiveGeoAreaStorage(context);
		storage.clearAllLiveGeoAreas();
		prefs.removeAllActiveAreaIds();
		prefs.setLiveGeoRequestType("");
		prefs.save();
	}

	/**
	 * adds the given geofences to the visited list and clears the active list
	 * 
	 * @param prefs
	 * @param geofencesToRemove
	 */
	public static void removeLiveGeosFromPrefs(Prefs prefs,
			List<String> geofencesToRemove) {
		HashSet<String> visitedAreaList = new HashSet<String>(geofencesToRemove);
		prefs.appendVisitedAreaIds(visitedAreaList);
		// The whole active list is cleared, not just the given ids, and LiveGeoAreaStorage is left
		// untouched.
		prefs.removeAllActiveAreaIds();
		prefs.setLiveGeoRequestType("");
		prefs.save();
	}

	/**
	 * find stored areas that are already expired and remove them from prefs
	 * and LiveGeoAreaStorage
	 * 
	 * @param context
	 * @param prefs
	 */
	public static void filterExpiredGeofencesFromStorage(Context context,
			Prefs prefs) {
		LiveGeoAreaStorage storage = new LiveGeoAreaStorage(context);

		List<LiveGeoArea> geofences = storage.getAllLiveGeoAreas();

		if (!geofences.isEmpty()) {

			List<String> expiredAreaIds = new ArrayList<String>();

			for (LiveGeoArea area : geofences) {
				// Only areas present in storage are checked. Ids listed in prefs without a stored
				// area are not removed here.
				if (isLiveGeoExpired(area.getExpirationDuration())) {
					expiredAreaIds.add(area.getId());
					storage.clearLiveGeoArea(area.getId());

				}

			}

			List<String> activeAreaIds = prefs.getActiveAreaIds();
			List<String> visitedAreaIds = prefs.getVisitedAreaIds();

			if (!expiredAreaIds.isEmpty()) {
				activeAreaIds.removeAll(expiredAreaIds);
				visitedAreaIds.removeAll(expiredAreaIds);
				prefs.setActiveAreaIds(activeAreaIds);
				prefs.setVisitedAreaIds(visitedAreaIds);
				prefs.save();
			}
		}
	}

	/*
	 * Check that google play service is available
	 */
	public static boolean gPlayServicesConnected(Context context) {
		// Get the error code
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// This checks only that Play services is installed and usable. No connection is made,
			// and any non-SUCCESS code, including ones the user could resolve, counts as
			// unavailable.
			return true;
			// Google Play services was not available for some reason
		} else {

			return false;
		}
	}

}
