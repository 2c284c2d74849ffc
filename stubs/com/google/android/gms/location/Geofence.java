/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.location;

/**
 * A geofence as the device knows it. The device stand-in triggers geofences
 * by request id, so the Builder takes the region, the expiration and the
 * transitions and keeps only the request id.
 */
public class Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;

	private final String mRequestId;

	private Geofence(String requestId) {
		mRequestId = requestId;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public static class Builder {

		private String mRequestId;

		public Builder setRequestId(String requestId) {
			mRequestId = requestId;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude,
				float radius) {
			return this;
		}

		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			return this;
		}

		/**
		 * Builds even with a null request id or no region, unlike Play services, whose build
		 * throws when these are missing.
		 */
		public Geofence build() {
			return new Geofence(mRequestId);
		}
	}
}
