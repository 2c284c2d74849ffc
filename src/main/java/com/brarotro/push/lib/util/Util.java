/*
 * Routes the library's log output through android.util.Log under one tag, so all its messages can
 * be filtered together.
 */
package com.brarotro.push.lib.util;

import android.util.Log;

/**
 * Common helpers of the library.
 */
public class Util {

	private static final String TAG = "BrarotroPush";

	/**
	 * logs an error under the library's tag
	 * 
	 * @param message
	 */
	public static void LogError(String message) {
		Log.e(TAG, message);
	}

	/**
	 * logs a debug message under the library's tag
	 * 
	 * @param message
	 */
	public static void LogDebug(String message) {
		Log.d(TAG, message);
	}
}
