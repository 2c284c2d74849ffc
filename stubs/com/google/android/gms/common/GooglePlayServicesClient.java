/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of a Play services API, which must be connected before use.
 */
public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}
