/*
 * Holds the values sent when a device registers and turns them into a JSON object. The public
 * fields are set directly by callers, and the constructor pre-fills the OS type, an empty
 * additional-info object and the build details. toJsonObject writes each field under a fixed key,
 * turns the channel list into an array, and nests the phone number under systemInfo. toString
 * returns the compact text of that object.
 */
package com.brarotro.push.lib.model;

import android.os.Build;
import android.text.TextUtils;

import com.brarotro.push.lib.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of registration, it is used to generate JSON for registration.
 */
public class RegistrationModel {

	/* HTTP request static tags */
	private static final String TAG_MCC = "mcc";
	private static final String TAG_MNC = "mnc";
	private static final String TAG_OPERATOR_NAME = "operatorName";
	private static final String TAG_DEVICE_ID = "deviceID";
	private static final String TAG_PHONE_NUMBER = "phoneNumber";
	private static final String TAG_PHONE_REG_ID = "phoneRegistrationID";
	private static final String TAG_OS_TYPE = "OSType";
	private static final String TAG_CHANNEL_NAMES = "channelNames";
	private static final String TAG_USER_ID = "userID";
	private static final String TAG_ADDITIONAL = "additionalInfo";
	private static final String TAG_SYSTEM_INFO = "systemInfo";
	private static final String TAG_PHONE_MANUFACTURE = "phoneManufacture";
	private static final String TAG_PHONE_MODEL = "phoneModel";
	private static final String TAG_PHONE_VERSION_OS = "phoneVersionOS";
	private static final String TAG_TIME_ZONE_OFFSET = "timeZoneOffset";

	public String deviceId;
	public String phoneNumber;
	public String phoneRegistrationId;
	public String osType;
	public List<String> channelNames;
	public String userId;
	public JSONObject additionalInfo;
	public String mcc;
	public String mnc;
	public String operatorName;
	public String phoneManufacture;
	public String phoneModel;
	public String phoneVersionOs;
	/**
	 * A primitive int, so it is 0 unless a caller sets it, and it is always written to the JSON.
	 */
	public int timeZoneOffset;

	public RegistrationModel() {
		osType = "Android";
		// Starts as an empty object, so "additionalInfo" is sent as {} even when callers add
		// nothing.
		additionalInfo = new JSONObject();
		// tag initiation
		phoneManufacture = Build.MANUFACTURER;

		phoneModel = Build.MODEL;
		phoneVersionOs = Build.VERSION.RELEASE;
	}

	@Override
	public String toString() {
		// Builds a fresh JSON object on every call, so the text always reflects the current field
		// values.
		return toJsonObject().toString();
	}

	/**
	 * Will transform object fields into JSONObject
	 * 
	 * @return JSONObject representing this model
	 */
	public JSONObject toJsonObject() {
		JSONObject registrationModel = new JSONObject();
		// The list is copied element by element. A null list gives an empty array, so
		// "channelNames" is always sent, as [] in that case.
		JSONArray channelNames = new JSONArray();
		if (this.channelNames != null) {
			for (int i = 0; i < this.channelNames.size(); i++)
				channelNames.put(this.channelNames.get(i));
		}
		try {
			// org.json drops a key whose value is null, so String fields that are still null are
			// left out of the output.
			registrationModel.put(TAG_DEVICE_ID, deviceId);
			registrationModel.put(TAG_PHONE_REG_ID, phoneRegistrationId);
			registrationModel.put(TAG_OS_TYPE, osType);
			registrationModel.put(TAG_USER_ID, userId);
			registrationModel.put(TAG_CHANNEL_NAMES, channelNames);
			registrationModel.put(TAG_ADDITIONAL, additionalInfo);
			registrationModel.put(TAG_MCC, mcc);
			registrationModel.put(TAG_MNC, mnc);
			registrationModel.put(TAG_OPERATOR_NAME, operatorName);
			registrationModel.put(TAG_PHONE_MANUFACTURE, phoneManufacture);
			registrationModel.put(TAG_PHONE_MODEL, phoneModel);
			registrationModel.put(TAG_PHONE_VERSION_OS, phoneVersionOs);
			registrationModel.put(TAG_TIME_ZONE_OFFSET, timeZoneOffset);
			JSONObject systemInfoObject = new JSONObject();
			// Both null and "" count as empty here; in that case the whole systemInfo object is
			// left out, not sent as {}.
			if (!TextUtils.isEmpty(phoneNumber)) {
				systemInfoObject.put(TAG_PHONE_NUMBER, phoneNumber);
				registrationModel.put(TAG_SYSTEM_INFO, systemInfoObject);
			}
		} catch (JSONException e) {
			// A JSONException stops the remaining puts, and the partly filled object is still
			// returned.
			Util.LogError(e.toString());
		}
		return registrationModel;
	}
}
