/*
 * Persists areas in their own SharedPreferences file, one string entry per area id holding the
 * area's JSON. Every write commits synchronously. Reads parse the JSON back; any entry that fails
 * to parse is logged and dropped, so callers see null or a shorter list instead of an exception.
 */
package com.brarotro.push.lib.livegeo;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarotro.push.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the LiveGeo areas by id in SharedPreferences, each as its JSON.
 */
public class LiveGeoAreaStorage {

	private static final String PREFS_NAME = "com.brarotro.push.lib.livegeo.areas";

	private final SharedPreferences mPrefs;

	public LiveGeoAreaStorage(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * saves the area under its id, replacing an area with the same id
	 * 
	 * @param area
	 */
	public void saveLiveGeoArea(LiveGeoArea area) {
		try {
			mPrefs.edit().putString(area.getId(), area.toJsonObject().toString())
					.commit();
		} catch (JSONException e) {
			Util.LogError(e.toString());
		}
	}

	/**
	 * @param id
	 * @return the stored area, or null when there is none with this id
	 */
	public LiveGeoArea getLiveGeoArea(String id) {
		return readArea(mPrefs.getString(id, null));
	}

	/**
	 * @return all stored areas
	 */
	public List<LiveGeoArea> getAllLiveGeoAreas() {
		List<LiveGeoArea> areas = new ArrayList<LiveGeoArea>();
		// Every value in this file is an area JSON string put there by saveLiveGeoArea, which is
		// why the cast to String holds.
		for (Object json : mPrefs.getAll().values()) {
			LiveGeoArea area = readArea((String) json);
			if (area != null) {
				areas.add(area);
			}
		}
		return areas;
	}

	public void clearLiveGeoArea(String id) {
		mPrefs.edit().remove(id).commit();
	}

	public void clearLiveGeoAreas(List<String> ids) {
		// All removals share one editor and one commit, so a list of ids costs a single write; ids
		// that are not stored have no effect.
		SharedPreferences.Editor editor = mPrefs.edit();
		for (String id : ids) {
			editor.remove(id);
		}
		editor.commit();
	}

	public void clearAllLiveGeoAreas() {
		mPrefs.edit().clear().commit();
	}

	private LiveGeoArea readArea(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new LiveGeoArea(new JSONObject(json));
		} catch (JSONException e) {
			Util.LogError(e.toString());
			return null;
		}
	}
}
