/*
 * Shared constants for the push library: intent actions, Play Services action and permission
 * strings, HTTP method codes, MIME types, payload keys, error names and codes, wake lock tags and
 * server endpoint URLs. All of them are static. The URL values are built by string concatenation
 * when the class is first loaded. Some URLs contain %s placeholders that callers fill with
 * String.format.
 */
package com.brarotro.push.lib.util;

public class Consts {

	// action fired when notification is opened
	public static final String NOTIFICATION_OPENED_ACTION = "com.push.NOTIFICATION_OPENED";

	// action fired when Application Service tries to register for GCM
	public static final String BRAROTRO_REGISTER_ACTION = "com.push.REGISTER";
	// action fired when Application Service tries to refresh registration
	public static final String BRAROTRO_REFRESH_REGISTRATION_ACTION = "com.push.REFRESH_REGISTRATION";
	// action fired when notification is received
	public static final String GCM_NOTIFICATION_RECEIVED = "com.google.android.c2dm.intent.RECEIVE";
	// unregistration action
	public static final String BRAROTRO_UNREGISTER_ACTION = "com.push.UNREGISTER";
	// action fired when GCM server returns device registration identifier
	public static final String GCM_REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
	/**
	 * These two intervals are in minutes, while the polling timeout below is in milliseconds.
	 */
	public static final int DEFAULT_LOCATION_UPDATE_INTERVAL_MINUTES = 15;
	public static final int MINIMUM_LOCATION_UPDATE_INTERVAL_MINUTES = 5;
	public static final int DEFAULT_LOCATION_POLLING_TIMEOUT_MILLIS = 70000; // ~70s
	//Registration action
	public static final String GCM_REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTER";
	public static final String GCM_UNREGISTER_ACTION = "com.google.android.c2dm.intent.UNREGISTER";
	/**
	 * The value is a plain string; it does not need to match the other GCM actions in form.
	 */
	public static final String GCM_RETRY_ACTION = "com.example.gcm.intent.RETRY";

	public static final String GCM_PERMISSION_RECEIVE = "com.google.android.c2dm.permission.RECEIVE";
	/**
	 * This is only a suffix that begins with a dot. It must be joined to a prefix before it forms
	 * a complete permission name.
	 */
	public static final String GCM_PERMISSION_C2D_MESSAGE = ".permission.C2D_MESSAGE";

	// Receiver intents
	public static final String RECEIVER_ERROR_ACTION = "com.brarotro.push.intent.ERROR";
	/**
	 * Action strings for broadcasts; each is distinct, so a receiver can tell the event from the
	 * action alone.
	 */
	public static final String RECEIVER_REGISTRATION_REFRESHED_ACTION = "com.brarotro.push.intent.REGISTRATION_REFRESHED";
	public static final String RECEIVER_REGISTERED_ACTION = "com.brarotro.push.intent.REGISTERED_FOR_NOTIFICATIONS";
	public static final String RECEIVER_UNREGISTERED_ACTION = "com.brarotro.push.intent.UNREGISTERED_FROM_NOTIFICATIONS";
	public static final String RECEIVER_NOTIFICATION_RECEIVED_ACTION = "com.brarotro.push.intent.NOTIFICATION_RECEIVED";
	public static final String RECEIVER_NOTIFICATION_OPENED_ACTION = "com.brarotro.push.intent.NOTIFICATION_OPENED";
	
	// Location actions
	public static final String LOCATION_RETRIEVING_ACTION = "com.push.LOCATION_RETRIEVING";
	/**
	 * Shares the "com.push." prefix with the retrieving action; only the last segment differs.
	 */
	public static final String LOCATION_SENDING_ACTION = "com.push.LOCATION_SENDING";

	// HTTP method codes
	public static final int GET = 1;
	/**
	 * Plain int codes, not HTTP verb strings; they are compared as numbers.
	 */
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	public static final String MIME_TYPE_TEXT_HTML = "text/html";
	public static final String CHAR_SET = "UTF-8";
	/**
	 * Values for the push "type" field; they are compared as exact, case-sensitive strings.
	 */
	public static final String TYPE_LIVE_GEO = "liveGeo";
	public static final String TYPE_LIVE_GEO_CANCEL = "liveGeoCancel";

	// LiveGeo actions
	public static final String LIVE_GEO_TRANSITION_ACTION = "com.push.LIVE_GEO_TRANSITION";

	/**
	 * Key under which an intent extra carries a reason string.
	 */
	public static final String EXTRA_REASON = "com.push.reason";

	// HTTP user agent
	public static final String USER_AGENT = "BRAROTRO-PUSH-LIB/1.4.3";

	// error names
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	/**
	 * Each error name's value equals its constant name, so the text can be matched directly
	 * against error strings.
	 */
	public static final String ERROR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERROR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERROR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	public static final String ERROR_INVALID_SENDER = "INVALID_SENDER";
	public static final String ERROR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";

	// error codes
	/* Bad request(invalid data sent) */
	public static final int ERROR_BAD_REQUEST = 400;
	/* Invalid credentials */
	public static final int ERROR_UNAUTHORIZED = 401;
	/* Forbidden */
	public static final int ERROR_FORBIDDEN = 403;
	/* Not found */
	public static final int ERROR_NOT_FOUND = 404;
	/* Method not allowed */
	public static final int ERROR_METHOD_NOT_ALLOWED = 405;
	/* Gone */
	public static final int ERROR_GONE = 410;
	/* Internal server error */
	public static final int ERROR_INTERNAL_SERVER_ERROR = 500;

	/**
	 * Keys read from an incoming push payload; they must match the server's field names exactly,
	 * case included.
	 */
	public static final String PUSH_NOTIFICATION_ID = "notificationID";
	public static final String PUSH_MESSAGE_ID = "messageID";
	public static final String PUSH_JSON_DATA = "data";
	public static final String PUSH_TITLE = "title";
	public static final String PUSH_MESSAGE = "message";
	public static final String PUSH_SOUND = "sound";
	public static final String PUSH_VIBRATE = "vibrate";
	public static final String PUSH_LIGHT = "light";
	public static final String PUSH_TYPE = "type";
	public static final String PUSH_URL = "url";
	public static final String PUSH_MEDIA = "mediaData";
	public static final String PUSH_MIME_TYPE = "mimeType";
	public static final String PUSH_ADD_INFO = "additionalInfo";
	public static final String PUSH_LOCATION_VALIDITY = "locationValidityTimeout";
	/**
	 * In LiveGeoUtil.isLiveGeoEventActive, an ENTER counts as a real entry only if it arrives
	 * within this window after the area was saved. For example, an ENTER 30000 ms after saving
	 * passes as a first enter, while one at 90000 ms can only pass as a dwell.
	 */
	public static final int VALID_LOCATION_MILLIS = 60000; // = 1 minute

	public static final int TIME_ZONE_OFFSET_UNSET = -999999; // marks an unset time zone offset
	
	// WakeLock tags 
	public static final String WAKE_LOCK_PUSH_INTENT_SERVICE = "Push_wakelock";
	/**
	 * Wake lock tags are labels only; each service uses its own tag.
	 */
	public static final String WAKE_LOCK_LIVE_GEO_INTENT_SERVICE = "LiveGeoWakelock";
	public static final String WAKE_LOCK_LOCATION_INTENT_SERVICE = "LocationUpdate";

	// library versions
	public static final String VERSION = "1.4.3";
	// URLs

	public static final String URL_DOMAIN_PATH = "https://pushapi.brarotro.com";
	/**
	 * Every endpoint is URL_DOMAIN_PATH joined with a versioned "/2/mobile" path.
	 */
	public static final String URL_REGISTRATION = URL_DOMAIN_PATH
			+ "/2/mobile/register";
	public static final String URL_UNREGISTRATION = URL_DOMAIN_PATH
			+ "/2/mobile/unregister";
	/**
	 * Ends in "removePrevious=", so callers must append the parameter's value before sending the
	 * request.
	 */
	public static final String URL_CHANNEL_REGISTRATION = URL_DOMAIN_PATH
			+ "/2/mobile/channels/register?removePrevious=";
	/**
	 * Holds one %s that is filled with a registration id through String.format.
	 */
	public static final String URL_SAVE_NEW_USER_DATA = URL_DOMAIN_PATH
			+ "/2/mobile/registration/%s/deviceInformation";
	/**
	 * Unlike the other URLs this field is not final, so any code can reassign it at run time.
	 */
	public static String URL_NOTIFICATION_OPENED = URL_DOMAIN_PATH
			+ "/2/mobile/message/opened";
	public static final String URL_REGISTERED_CHANNELS = URL_DOMAIN_PATH
			+ "/2/mobile/registration/%s/channels";
	/**
	 * Holds one %s for the registration id.
	 */
	public static final String URL_UNREAD_MESSAGES = URL_DOMAIN_PATH
			+ "/2/mobile/android/registration/%s/messages";
	public static final String URL_LOCATION = URL_DOMAIN_PATH
			+ "/2/mobile/location";
	/**
	 * Takes two %s values, the message id and then the device id: String.format(URL_MESSAGE, "m1",
	 * "d1") ends in "/message/m1/deviceID/d1".
	 */
	public static final String URL_MESSAGE = URL_DOMAIN_PATH
			+ "/2/mobile/Android/message/%s/deviceID/%s";

	/* LiveGeo areas URL, formatted with the device ID */
	public static final String URL_LIVE_GEO_AREAS = URL_DOMAIN_PATH
			+ "/2/mobile/Android/deviceID/%s/liveLocationAreas";

	/* LiveGeo message URL, formatted with the message ID and the device ID */
	public static final String URL_LIVE_GEO_MESSAGE = URL_DOMAIN_PATH
			+ "/2/mobile/Android/liveMessage/%s/deviceID/%s";

}
