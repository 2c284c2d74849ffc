/*
 * Caches three preference values in memory: the active and visited area id lists, each stored as a
 * JSON array string, and the pending request type. The constructor reads them once. Setters and
 * removals change only the cached copies until save writes all three in one commit. As a result,
 * separate Prefs instances do not see each other's unsaved changes, and a save overwrites whatever
 * another instance saved.
 */
package com.brarotro.push.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The library's preferences: the active and visited LiveGeo area ids and the
 * pending request type. Read when built, written by {@link #save()}.
 */
public class Prefs {

	private static final String PREFS_NAME = "com.brarotro.push.lib.prefs";
	private static final String KEY_ACTIVE_AREA_IDS = "activeAreaIds";
	private static final String KEY_VISITED_AREA_IDS = "visitedAreaIds";
	private static final String KEY_LIVE_GEO_REQUEST_TYPE = "liveGeoRequestType";

	private final SharedPreferences mPrefs;

	private List<String> mActiveAreaIds;

	private List<String> mVisitedAreaIds;

	private String mLiveGeoRequestType;

	public Prefs(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mActiveAreaIds = readIds(KEY_ACTIVE_AREA_IDS);
		mVisitedAreaIds = readIds(KEY_VISITED_AREA_IDS);
		mLiveGeoRequestType = mPrefs.getString(KEY_LIVE_GEO_REQUEST_TYPE, "");
	}

	/**
	 * @return a copy of the active area ids, in their stored order
	 */
	public List<String> getActiveAreaIds() {
		return new ArrayList<String>(mActiveAreaIds);
	}

	public void setActiveAreaIds(List<String> activeAreaIds) {
		// Copied so that later changes to the caller's list cannot alter the cache, and so that
		// the removals below work on a mutable list.
		mActiveAreaIds = new ArrayList<String>(activeAreaIds);
	}

	public void removeFromActiveAreaIds(List<String> areaIds) {
		// removeAll drops every occurrence, so a duplicated id disappears entirely; ids that are
		// not present are ignored.
		mActiveAreaIds.removeAll(areaIds);
	}

	public void removeAllActiveAreaIds() {
		mActiveAreaIds.clear();
	}

	/**
	 * @return a copy of the visited area ids, in their stored order
	 */
	public List<String> getVisitedAreaIds() {
		return new ArrayList<String>(mVisitedAreaIds);
	}

	public void setVisitedAreaIds(List<String> visitedAreaIds) {
		mVisitedAreaIds = new ArrayList<String>(visitedAreaIds);
	}

	/**
	 * adds the ids that are not visited yet to the visited list
	 * 
	 * @param areaIds
	 */
	public void appendVisitedAreaIds(Set<String> areaIds) {
		for (String id : areaIds) {
			// Keeps the list free of duplicates and in first-visit order: with visited [b] and ids
			// {a, b}, the result is [b, a].
			if (!mVisitedAreaIds.contains(id)) {
				mVisitedAreaIds.add(id);
			}
		}
	}

	/**
	 * @return the pending request type, "" when none is pending
	 */
	public String getLiveGeoRequestType() {
		return mLiveGeoRequestType;
	}

	public void setLiveGeoRequestType(String requestType) {
		mLiveGeoRequestType = requestType;
	}

	/**
	 * writes all values to SharedPreferences
	 */
	public void save() {
		mPrefs.edit()
				.putString(KEY_ACTIVE_AREA_IDS, new JSONArray(mActiveAreaIds).toString())
				.putString(KEY_VISITED_AREA_IDS, new JSONArray(mVisitedAreaIds).toString())
				.putString(KEY_LIVE_GEO_REQUEST_TYPE, mLiveGeoRequestType)
				.commit();
	}

	private List<String> readIds(String key) {
		List<String> ids = new ArrayList<String>();
		try {
			// A missing key reads as an empty array; unparsable JSON is logged and gives an empty
			// list.
			JSONArray array = new JSONArray(mPrefs.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.getString(i));
			}
		} catch (JSONException e) {
			Util.LogError(e.toString());
		}
		return ids;
	}
}
