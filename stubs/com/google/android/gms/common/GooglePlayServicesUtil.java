/*
 * Stands in for Google Play services on the device: this library gets it from
 * the phone, and no registry serves this API. Only what the library calls.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	/**
	 * @return SUCCESS when Play services is installed on the device, else
	 *         SERVICE_MISSING
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Only checks that the package is installed, unlike Play services, which also reports
		// outdated, disabled or invalid installs with their own codes.
		try {
			context.getPackageManager().getPackageInfo(
					GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
