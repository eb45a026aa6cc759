/*
 * Sends a PUT that updates the device profile on the server and checks the JSON reply for an
 * error. Unlike the GET packets, all parameters go in the body written by onSetBody, and
 * getQueryString contributes nothing. A successful reply stores nothing, while an empty reply or
 * one carrying an error object ends in an AFException.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFProfilePacket extends AFHttpUrlConnectionPacket {

	/**
	 * Gson target that reads only the error object, which is all onResponse needs.
	 */
	public class ProfileJson {
		private class Error {
			private int type;
			private String message;
		}

		private Error error;		
	}

	public AFProfilePacket() {
		// The market app id is appended to the URL path, with "/0" used when the profile has none.
		super(AFHttpPacket.AFHttpMethodType.PUT, AFUrl.PROFILE.toString() 
				+ "/" + (AFUserProfile.getInstance().getDeviceMarketAppId() == null ? "0" : AFUserProfile.getInstance().getDeviceMarketAppId()));
	}

	@Override
	public String getQueryString() {
		// 생성할 것 없다.
		return null;
	}

	@Override
	public void onResponse(InputStream is) throws Exception {
		byte[] data = this.readBytes(is);
		String responseString = new String(data, "UTF-8");
		AFLogger.d(this, "[Response]\n" + responseString);
		
		// Gson returns null for an empty reply, which is reported as an invalid session request.
		ProfileJson profileJson = new Gson().fromJson(responseString, ProfileJson.class);
		
		if (profileJson == null) {
			throw new AFException(AFExceptionCode.INVALID_SESSION_REQUEST);
		} else if (profileJson.error != null) {
			throw new AFException(profileJson.error.type, profileJson.error.message);
		}
	}
	
	@Override
	public void onSetBody(OutputStream os) throws IOException {
		// Parameters are read from DeviceInfo, AFConfig and AFUserProfile at send time. Text
		// values are encoded, and the result is written one byte per char and then closed.
		DataOutputStream wr = new DataOutputStream(os);
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		
		QueryString query = new QueryString();
		// Encodes the raw market app id, which may be null here even though the URL path used "0".
		query.put("id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		query.put("api_key", 			DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("device_id", 			DefaultToUtf8.encode(deviceInfo.uniqueId));
		query.put("sdk_version", 		DefaultToUtf8.encode("2.5.0"));
		query.put("os_platform",		AFGlobal.OS_TYPE.ANDROID);
		query.put("paid_flag", 			(deviceInfo.isInAppPurchasedUser));
		query.put("paid_count", 		AFConfig.getInAppPurchaseCount());
		query.put("custom_parameters",	deviceInfo.getCustomParameterJSONString());
		query.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString());
		query.put("referrer", 			DefaultToUtf8.encode(deviceInfo.referrer));
		query.put("local_time", 		DefaultToUtf8.encode(deviceInfo.localTime));
		query.put("session_device_id",	DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		
		// user_id and user_type are sent only when the profile has a user id.
		if (AFUserProfile.getInstance().getUserId() != null) {
			query.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}
		
		AFLogger.d(this, "[QueryString]\n" + query.toString());
		wr.writeBytes(query.formatQuery());
		wr.flush();
		wr.close();
	}

	@Override
	public void onSetHeader(HttpURLConnection connection) throws ProtocolException {
		setGeneralHeader(connection);
	}

}
