/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.common;

/**
 * The outcome of connecting to Play services.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}
}
