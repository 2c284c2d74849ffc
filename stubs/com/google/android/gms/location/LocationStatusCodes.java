/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.location;

public class LocationStatusCodes {

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
}
