/*
 * Signs a user in by POSTing the API key, session device ids, device details and the profile's
 * user id and type as a form-style body. onResponse does not read the reply, so a caller learns
 * only whether the request itself completed. Unlike the session packet, this one always sends
 * user_id and user_type. getUserType() is dereferenced without a check.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFUserSignInPacket extends AFHttpUrlConnectionPacket {

	public AFUserSignInPacket() {
		super(AFHttpMethodType.POST, AFUrl.USER_SIGN_IN.toString());
	}
	
	/**
	 * Returning null adds nothing to the URL, so every parameter travels in the body built by
	 * onSetBody.
	 */
	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public void onResponse(InputStream is) throws Exception {
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		
		QueryString query = new QueryString();
		query.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		query.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("locale", DefaultToUtf8.encode(deviceInfo.locale));
		query.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		query.put("push_id", DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
		query.put("timezone_name", DefaultToUtf8.encode(deviceInfo.timezoneName));
		query.put("timezone_offset", deviceInfo.timezoneOffset);
		query.put("local_time", DefaultToUtf8.encode(deviceInfo.localTime));
		query.put("sdk_version", DefaultToUtf8.encode("2.5.0"));
		query.put("resolution", DefaultToUtf8.encode(deviceInfo.screenSize));
		query.put("orientation", deviceInfo.orientation);
		query.put("os_platform", AFGlobal.OS_TYPE.ANDROID);
		query.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));
		query.put("device_model", DefaultToUtf8.encode(deviceInfo.model));
		query.put("app_version", DefaultToUtf8.encode(deviceInfo.appVersion));
		// The custom and stickiness parameters are added as JSON strings without DefaultToUtf8,
		// the same as in the session body.
		query.put("custom_parameters", deviceInfo.getCustomParameterJSONString());
		query.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString());
		query.put("referrer", DefaultToUtf8.encode(deviceInfo.referrer));
		query.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		// Unlike the session packet there is no null check here, so a null user id is still passed
		// to the encoder.
		query.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
		query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		
		AFLogger.d(this, "[QueryString]\n" + query.toString());
		// writeBytes drops the high byte of every char, so the query must already be ASCII.
		dos.writeBytes(query.formatQuery());
		dos.flush();
		// Closing the DataOutputStream also closes the stream it wraps.
		dos.close();
	}

	@Override
	public void onSetHeader(HttpURLConnection huc) throws ProtocolException {
		// Uses the shared headers from the base packet, the same as the session request.
		setGeneralHeader(huc);
	}

}
