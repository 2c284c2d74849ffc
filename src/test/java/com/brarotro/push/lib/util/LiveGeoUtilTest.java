/*
 * Exercises LiveGeoUtil end to end under Robolectric. Areas are saved to LiveGeoAreaStorage and
 * made active through Prefs. They are then added to or removed from the static
 * LocationClient.MONITORED_GEOFENCES map, and fired by sendGeofenceTransition through the
 * PendingIntent they were added with. Location client callbacks are posted to the main looper, so
 * each test idles it before checking results. Play services presence and the network provider are
 * switched through Robolectric shadows to drive the failure paths.
 */
package com.brarotro.push.lib.util;

import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_DWELL;
import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER;
import static com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.brarotro.push.lib.livegeo.LiveGeoArea;
import com.brarotro.push.lib.livegeo.LiveGeoAreaStorage;
import com.brarotro.push.lib.livegeo.LiveGeoRequester;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveGeoUtilTest {

	/**
	 * One hour in ms; areas expiring at mNow + HOUR stay live for the whole test.
	 */
	private static final long HOUR = 3600000;

	/**
	 * Taken once per test instance, so the expiries and timeSaved offsets within one test share
	 * the same reference time.
	 */
	private final long mNow = System.currentTimeMillis();
	private Context mContext;
	private LiveGeoAreaStorage mStorage;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mStorage = new LiveGeoAreaStorage(mContext);
		// The map is static and would otherwise carry geofences over from an earlier test.
		LocationClient.MONITORED_GEOFENCES.clear();
	}

	@Test
	public void storedAreaFiresByItsEventAndExpiry() throws Exception {
		save(area("new", mNow + HOUR, GEOFENCE_TRANSITION_ENTER | GEOFENCE_TRANSITION_DWELL));
		// The explicit timeSaved overrides the read-time default of the LiveGeoArea constructor.
		save(area("old", mNow + HOUR, GEOFENCE_TRANSITION_DWELL).put(LiveGeoUtil.KEY_AREA_TIME_SAVED, mNow - 90000));
		assertNull(LiveGeoUtil.isLiveGeoAssociated(mContext, "unknown"));
		LiveGeoArea area = LiveGeoUtil.isLiveGeoAssociated(mContext, "new");
		// saved just now: an ENTER fires as a first entry, EXIT and DWELL never
		assertTrue(LiveGeoUtil.isLiveGeoEventActive(area.getEvent(), area.getTimeSaved(), GEOFENCE_TRANSITION_ENTER));
		assertFalse(LiveGeoUtil.isLiveGeoEventActive(area.getEvent(), area.getTimeSaved(), GEOFENCE_TRANSITION_EXIT));
		assertFalse(LiveGeoUtil.isLiveGeoEventActive(area.getEvent(), area.getTimeSaved(), GEOFENCE_TRANSITION_DWELL));
		// An EXIT event fires on an EXIT transition even for an area saved just now, unlike DWELL.
		assertTrue(LiveGeoUtil.isLiveGeoEventActive(GEOFENCE_TRANSITION_EXIT, mNow, GEOFENCE_TRANSITION_EXIT));
		// saved 90 s ago: an ENTER fires only as a dwell
		LiveGeoArea old = LiveGeoUtil.isLiveGeoAssociated(mContext, "old");
		assertTrue(LiveGeoUtil.isLiveGeoEventActive(old.getEvent(), old.getTimeSaved(), GEOFENCE_TRANSITION_ENTER));
		// With the same old timeSaved but only the ENTER bit, nothing fires, so the ENTER on old
		// fired through its DWELL bit.
		assertFalse(LiveGeoUtil.isLiveGeoEventActive(GEOFENCE_TRANSITION_ENTER, old.getTimeSaved(), GEOFENCE_TRANSITION_ENTER));
		assertFalse(LiveGeoUtil.isLiveGeoExpired(area.getExpirationDuration()));
		// One millisecond past expiry already counts as expired.
		assertTrue(LiveGeoUtil.isLiveGeoExpired(mNow - 1));
	}

	@Test
	public void prefsKeepTheActiveAndVisitedAreas() throws Exception {
		save(area("a", mNow + HOUR, GEOFENCE_TRANSITION_ENTER));
		// New ids a, b, c with visited b, d: b is dropped as visited and visited keeps only b, the
		// one also among the new ids, giving active [a, c], visited [b] and a pending add.
		LiveGeoUtil.filterVisitedAndSaveNewActiveAreas(new Prefs(mContext), list("a", "b", "c"), list("b", "d"));
		Prefs prefs = new Prefs(mContext);
		assertEquals(list("a", "c"), prefs.getActiveAreaIds());
		assertEquals(list("b"), prefs.getVisitedAreaIds());
		assertEquals(LiveGeoUtil.REQUEST_TYPE_ADD, prefs.getLiveGeoRequestType());

		// Visiting a twice removes a from active, appends it to visited once, and clears the
		// pending request type.
		LiveGeoUtil.setLiveGeoAreasAsVisited(mContext, prefs, list("a", "a"));
		prefs = new Prefs(mContext);
		assertEquals(list("c"), prefs.getActiveAreaIds());
		assertEquals(list("b", "a"), prefs.getVisitedAreaIds());
		assertEquals("", prefs.getLiveGeoRequestType());

		// c ends up appended to visited after b and a, which keep their earlier order.
		LiveGeoUtil.filterVisitedAndSaveNewActiveAreas(prefs, list("a", "b", "c", "e"), prefs.getVisitedAreaIds());
		LiveGeoUtil.removeLiveGeosFromPrefs(prefs, list("c"));
		prefs = new Prefs(mContext);
		assertEquals(list(), prefs.getActiveAreaIds());
		assertEquals(list("b", "a", "c"), prefs.getVisitedAreaIds());
		assertEquals("", prefs.getLiveGeoRequestType());
		assertNotNull(mStorage.getLiveGeoArea("a"));

		LiveGeoUtil.filterVisitedAndSaveNewActiveAreas(prefs, list("e"), prefs.getVisitedAreaIds());
		// Unlike removeLiveGeosFromPrefs above, this also empties LiveGeoAreaStorage.
		LiveGeoUtil.removeAllLiveGeosFromPrefs(mContext, prefs);
		prefs = new Prefs(mContext);
		assertEquals(list(), prefs.getActiveAreaIds());
		assertEquals("", prefs.getLiveGeoRequestType());
		assertTrue(mStorage.getAllLiveGeoAreas().isEmpty());
	}

	@Test
	public void expiredAreasAreSweptFromStorageAndLists() throws Exception {
		save(area("expired", mNow - 1, GEOFENCE_TRANSITION_ENTER));
		save(area("live", mNow + HOUR, GEOFENCE_TRANSITION_ENTER));
		Prefs prefs = new Prefs(mContext);
		// Both lists hold the expired id, so one sweep is seen to clear it from active, visited
		// and storage together.
		prefs.setActiveAreaIds(list("expired", "live"));
		prefs.setVisitedAreaIds(list("expired", "live"));
		prefs.save();
		LiveGeoUtil.filterExpiredGeofencesFromStorage(mContext, prefs);
		prefs = new Prefs(mContext);
		assertEquals(list("live"), prefs.getActiveAreaIds());
		assertEquals(list("live"), prefs.getVisitedAreaIds());
		assertNull(mStorage.getLiveGeoArea("expired"));
		assertNotNull(mStorage.getLiveGeoArea("live"));
	}

	@Test
	public void playServicesIsUsableOnceInstalled() {
		// Without the installed package, the availability check reports Play services missing.
		assertFalse(LiveGeoUtil.gPlayServicesConnected(mContext));
		installPlayServices();
		assertTrue(LiveGeoUtil.gPlayServicesConnected(mContext));
	}

	@Test
	public void pendingActiveAreasAreMonitored() throws Exception {
		installPlayServices();
		setNetworkProvider(true);
		save(area("a", mNow + HOUR, GEOFENCE_TRANSITION_ENTER));
		save(area("expired", mNow - 1, GEOFENCE_TRANSITION_ENTER));
		save(area("b", mNow + HOUR, GEOFENCE_TRANSITION_EXIT));
		// missing has no stored area and expired is past its expiry, so only a and b reach the
		// device, in active order, and the expired area is deleted from storage.
		makeActive("a", "expired", "missing", "b");
		LiveGeoUtil.addLiveGeosToPlayServices(mContext);
		idleMainLooper();
		assertEquals(Set.of("a", "b"), LocationClient.MONITORED_GEOFENCES.keySet());
		// A fresh requester builds an equal PendingIntent, which shows the add used the
		// requester's intent.
		assertEquals(new LiveGeoRequester(mContext, null).getRequestPendingIntent(),
				LocationClient.MONITORED_GEOFENCES.get("a"));
		Prefs prefs = new Prefs(mContext);
		assertEquals(list("a", "b"), prefs.getActiveAreaIds());
		assertEquals("", prefs.getLiveGeoRequestType());
		assertNull(mStorage.getLiveGeoArea("expired"));
	}

	@Test
	public void monitoredAreasAreRemoved() throws Exception {
		monitor("a", "b", "c");
		LiveGeoUtil.removeLiveGeosFromPlayServices(mContext, list("a"));
		// Removal completes only when the looper delivers the result, so the area is still stored
		// at this point.
		assertNotNull(mStorage.getLiveGeoArea("a"));
		idleMainLooper();
		assertEquals(Set.of("b", "c"), LocationClient.MONITORED_GEOFENCES.keySet());
		assertNull(mStorage.getLiveGeoArea("a"));

		// Removes everything still active, b and c, and with them every stored area.
		LiveGeoUtil.removeAllActiveLiveGeosFromPlayServices(mContext, new Prefs(mContext));
		idleMainLooper();
		assertTrue(LocationClient.MONITORED_GEOFENCES.isEmpty());
		assertTrue(mStorage.getAllLiveGeoAreas().isEmpty());
	}

	@Test
	public void failedRequestsKeepAreasPendingAndStored() throws Exception {
		installPlayServices();
		save(area("a", mNow + HOUR, GEOFENCE_TRANSITION_ENTER));
		makeActive("a");
		// no network provider: nothing is sent and the add stays pending
		LiveGeoUtil.addLiveGeosToPlayServices(mContext);
		idleMainLooper();
		assertTrue(LocationClient.MONITORED_GEOFENCES.isEmpty());
		assertEquals(LiveGeoUtil.REQUEST_TYPE_ADD, new Prefs(mContext).getLiveGeoRequestType());
		// the provider goes off before Play services adds: the error sets the add pending again
		setNetworkProvider(true);
		LiveGeoUtil.addLiveGeosToPlayServices(mContext);
		// Starting the add clears the pending type before any result arrives.
		assertEquals("", new Prefs(mContext).getLiveGeoRequestType());
		setNetworkProvider(false);
		idleMainLooper();
		assertTrue(LocationClient.MONITORED_GEOFENCES.isEmpty());
		assertEquals(LiveGeoUtil.REQUEST_TYPE_ADD, new Prefs(mContext).getLiveGeoRequestType());
		// a failed removal keeps the area monitored and stored
		setNetworkProvider(true);
		LiveGeoUtil.addLiveGeosToPlayServices(mContext);
		idleMainLooper();
		// Removal first connects and then sends, both on the looper, so a provider switched off
		// before idling makes the removal fail.
		LiveGeoUtil.removeLiveGeosFromPlayServices(mContext, list("a"));
		setNetworkProvider(false);
		idleMainLooper();
		assertEquals(Set.of("a"), LocationClient.MONITORED_GEOFENCES.keySet());
		assertNotNull(mStorage.getLiveGeoArea("a"));
	}

	@Test
	public void requesterRefusesASecondRequestInProgress() throws Exception {
		installPlayServices();
		setNetworkProvider(true);
		LiveGeoRequester requester = new LiveGeoRequester(mContext, null);
		// Both calls happen before the looper runs, so the first request is still in progress when
		// the second arrives.
		requester.addGeofences(Arrays.asList(new LiveGeoArea(area("a", mNow + HOUR, GEOFENCE_TRANSITION_ENTER)).toGeofence()), "a");
		try {
			requester.addGeofences(Arrays.asList(new LiveGeoArea(area("b", mNow + HOUR, GEOFENCE_TRANSITION_ENTER)).toGeofence()), "b");
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		idleMainLooper();
		// Only the first request reaches the device; the refused one leaves no trace.
		assertEquals(Set.of("a"), LocationClient.MONITORED_GEOFENCES.keySet());
	}

	@Test
	public void enterTransitionVisitsTheAreasItFires() throws Exception {
		// Saved with only the EXIT bit before monitor, which skips ids that are already stored.
		save(area("exitOnly", mNow + HOUR, GEOFENCE_TRANSITION_EXIT));
		monitor("enter", "exitOnly");
		// The ENTER fires enter, which was saved just now with the ENTER bit, but not exitOnly, so
		// only enter is visited, unmonitored and deleted.
		LocationClient.sendGeofenceTransition(mContext, GEOFENCE_TRANSITION_ENTER, "enter", "exitOnly");
		idleMainLooper();
		Prefs prefs = new Prefs(mContext);
		assertEquals(list("enter"), prefs.getVisitedAreaIds());
		assertEquals(list("exitOnly"), prefs.getActiveAreaIds());
		assertEquals(Set.of("exitOnly"), LocationClient.MONITORED_GEOFENCES.keySet());
		assertNull(mStorage.getLiveGeoArea("enter"));
		assertNotNull(mStorage.getLiveGeoArea("exitOnly"));
	}

	/**
	 * stores the areas not stored yet with an ENTER event and adds all to Play
	 * services, as an app does
	 */
	private void monitor(String... ids) throws Exception {
		installPlayServices();
		setNetworkProvider(true);
		for (String id : ids) {
			if (mStorage.getLiveGeoArea(id) == null) {
				save(area(id, mNow + HOUR, GEOFENCE_TRANSITION_ENTER));
			}
		}
		makeActive(ids);
		LiveGeoUtil.addLiveGeosToPlayServices(mContext);
		idleMainLooper();
	}

	/**
	 * Goes through the same filter an app uses, so ids already visited are not made active again.
	 */
	private void makeActive(String... ids) {
		Prefs prefs = new Prefs(mContext);
		LiveGeoUtil.filterVisitedAndSaveNewActiveAreas(prefs, list(ids), prefs.getVisitedAreaIds());
	}

	/**
	 * The JSON carries no timeSaved, so LiveGeoArea stamps the time it is read.
	 */
	private static JSONObject area(String id, long expiry, int event) throws Exception {
		return new JSONObject().put(LiveGeoUtil.KEY_AREA_ID, id).put(LiveGeoUtil.KEY_AREA_LATITUDE, 45.81)
				.put(LiveGeoUtil.KEY_AREA_LONGITUDE, 15.98).put(LiveGeoUtil.KEY_AREA_RADIUS, 100)
				.put(LiveGeoUtil.KEY_AREA_EXPIRY, expiry).put(LiveGeoUtil.KEY_AREA_EVENT, event);
	}

	private void save(JSONObject area) throws Exception {
		mStorage.saveLiveGeoArea(new LiveGeoArea(area));
	}

	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		// Registering the package name is enough for the availability check to report SUCCESS.
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(mContext.getPackageManager()).installPackage(playServices);
	}

	private void setNetworkProvider(boolean enabled) {
		// The location client reads this provider to choose success or error for each add and
		// removal.
		shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}

	private static void idleMainLooper() {
		// Runs the connection and result callbacks that the location client posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> list(String... ids) {
		// Wrapped in an ArrayList so that code under test can modify the list it receives.
		return new ArrayList<String>(Arrays.asList(ids));
	}
}
