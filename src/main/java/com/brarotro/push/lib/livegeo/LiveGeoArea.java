/*
 * Holds one geofence area as parsed from JSON, writes it back under the same keys, and turns it
 * into a Play services geofence. Stored areas go out through toJsonObject and back in through the
 * JSON constructor. Because of that round trip, timeSaved survives and only the first read stamps
 * the current time. The expiry and timeSaved fields feed the receiver's expiry and event checks.
 */
package com.brarotro.push.lib.livegeo;

import com.google.android.gms.location.Geofence;
import com.brarotro.push.lib.util.LiveGeoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One LiveGeo area, read from and written to JSON with the KEY_AREA_* keys of
 * {@link LiveGeoUtil}.
 */
public class LiveGeoArea {

	private final String mId;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	// absolute epoch-ms time when the area expires
	private final long mExpirationDuration;
	// transitions that fire: ENTER = 0x1 EXIT = 0x2 DWELL = 0x4
	private final int mEvent;
	/**
	 * The read-time default lets LiveGeoUtil tell a first ENTER from a late one: in the test, an
	 * area saved 90 s earlier answers ENTER only through its DWELL bit.
	 */
	private final long mTimeSaved;

	/**
	 * reads an area; one without timeSaved gets the time it was read
	 * 
	 * @param area
	 * @throws JSONException
	 *             if a key other than timeSaved is missing
	 */
	public LiveGeoArea(JSONObject area) throws JSONException {
		mId = area.getString(LiveGeoUtil.KEY_AREA_ID);
		mLatitude = area.getDouble(LiveGeoUtil.KEY_AREA_LATITUDE);
		mLongitude = area.getDouble(LiveGeoUtil.KEY_AREA_LONGITUDE);
		// Narrowed to float because the geofence builder takes the radius as a float.
		mRadius = (float) area.getDouble(LiveGeoUtil.KEY_AREA_RADIUS);
		mExpirationDuration = area.getLong(LiveGeoUtil.KEY_AREA_EXPIRY);
		mEvent = area.getInt(LiveGeoUtil.KEY_AREA_EVENT);
		// optLong falls back to the current time only when the key is absent, so an area written
		// by toJsonObject keeps its original save time.
		mTimeSaved = area.optLong(LiveGeoUtil.KEY_AREA_TIME_SAVED,
				System.currentTimeMillis());
	}

	/**
	 * Will transform object fields into JSONObject
	 * 
	 * @return JSONObject representing this area
	 * @throws JSONException
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject area = new JSONObject();
		area.put(LiveGeoUtil.KEY_AREA_ID, mId);
		area.put(LiveGeoUtil.KEY_AREA_LATITUDE, mLatitude);
		area.put(LiveGeoUtil.KEY_AREA_LONGITUDE, mLongitude);
		area.put(LiveGeoUtil.KEY_AREA_RADIUS, mRadius);
		area.put(LiveGeoUtil.KEY_AREA_EXPIRY, mExpirationDuration);
		area.put(LiveGeoUtil.KEY_AREA_EVENT, mEvent);
		area.put(LiveGeoUtil.KEY_AREA_TIME_SAVED, mTimeSaved);
		return area;
	}

	public String getId() {
		return mId;
	}

	public long getExpirationDuration() {
		return mExpirationDuration;
	}

	public int getEvent() {
		return mEvent;
	}

	public long getTimeSaved() {
		return mTimeSaved;
	}

	/**
	 * The geofence watches ENTER and EXIT: a dwell is inferred from a late
	 * ENTER by {@link LiveGeoUtil#isLiveGeoEventActive(int, long, int)}.
	 * 
	 * @return the geofence that monitors this area until it expires
	 */
	public Geofence toGeofence() {
		// The builder needs a duration, not a time, so the time left until expiry is computed when
		// this is called: an area expiring at now + 3600000 ms gets about 3600000 ms.
		return new Geofence.Builder()
				.setRequestId(mId)
				.setCircularRegion(mLatitude, mLongitude, mRadius)
				.setExpirationDuration(
						mExpirationDuration - System.currentTimeMillis())
				.setTransitionTypes(
						Geofence.GEOFENCE_TRANSITION_ENTER
								| Geofence.GEOFENCE_TRANSITION_EXIT).build();
	}
}
