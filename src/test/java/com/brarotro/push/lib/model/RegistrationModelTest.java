/*
 * Checks that RegistrationModel's JSON body carries OSType Android and a channelNames array, empty
 * by default, and omits deviceID and systemInfo until they are set. After the fields are set, it
 * parses toString as JSON to show that this output holds the same body. In that body the phone
 * number sits nested under systemInfo, and timeZoneOffset is a top-level int.
 */
package com.brarotro.push.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationModelTest {

	@Test
	public void bodyHoldsTheFieldsThatAreSet() throws Exception {
		RegistrationModel model = new RegistrationModel();
		JSONObject body = model.toJsonObject();
		assertEquals("Android", body.getString("OSType"));
		assertEquals(0, body.getJSONArray("channelNames").length());
		assertFalse(body.has("systemInfo"));
		assertFalse(body.has("deviceID"));

		model.deviceId = "device-1";
		model.channelNames = Arrays.asList("news", "sport");
		model.phoneNumber = "+385911234567";
		model.timeZoneOffset = 60;
		body = new JSONObject(model.toString());
		assertEquals("device-1", body.getString("deviceID"));
		assertEquals("[\"news\",\"sport\"]", body.getJSONArray("channelNames").toString());
		assertEquals("+385911234567", body.getJSONObject("systemInfo").getString("phoneNumber"));
		assertEquals(60, body.getInt("timeZoneOffset"));
	}
}
