/*
 * Handles geofence transition broadcasts. For each triggering geofence it looks up the stored area
 * by request id and keeps the areas that are not expired and whose event matches the transition.
 * It then marks those areas visited and asks Play services to stop monitoring them. Areas that are
 * unknown, expired or not matching are left stored and monitored.
 */
package com.brarotro.push.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.brarotro.push.lib.livegeo.LiveGeoArea;
import com.brarotro.push.lib.util.Consts;
import com.brarotro.push.lib.util.LiveGeoUtil;
import com.brarotro.push.lib.util.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the geofence transitions that Play services sends for the areas
 * added by LiveGeoRequester.
 */
public class InternalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are dropped before the intent is read for geofence
		// extras.
		if (!Consts.LIVE_GEO_TRANSITION_ACTION.equals(intent.getAction())) {
			return;
		}
		int transition = LocationClient.getGeofenceTransition(intent);
		// The ids collected here are those of the areas, as returned by getId, not the raw request
		// ids of the geofences.
		List<String> firedAreaIds = new ArrayList<String>();
		// keep the stored, unexpired areas whose event fires for this transition
		for (Geofence geofence : LocationClient.getTriggeringGeofences(intent)) {
			LiveGeoArea area = LiveGeoUtil.isLiveGeoAssociated(context,
					geofence.getRequestId());
			if (area != null
					&& !LiveGeoUtil.isLiveGeoExpired(area.getExpirationDuration())
					&& LiveGeoUtil.isLiveGeoEventActive(area.getEvent(),
							area.getTimeSaved(), transition)) {
				firedAreaIds.add(area.getId());
			}
		}
		// Nothing is written or removed when no area fired, so an unmatched transition leaves
		// prefs and Play services untouched.
		if (!firedAreaIds.isEmpty()) {
			LiveGeoUtil.setLiveGeoAreasAsVisited(context, new Prefs(context),
					firedAreaIds);
			LiveGeoUtil.removeLiveGeosFromPlayServices(context, firedAreaIds);
		}
	}
}
