/*
 * Asks the server, with a GET, for the device's purchase index and session identifiers. Parameters
 * travel in the query string built by getQueryString, and onSetBody writes nothing. On success,
 * onResponse stores the index and writes the device id and market app id into AFUserProfile. Other
 * packets read those two values, for example as session_device_id and in the profile URL path. On
 * a server error it records the retry delay before throwing, so callers can read
 * getRetryTimerMilliseconds after catching the exception.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFPurchaseIndexPacket extends AFHttpUrlConnectionPacket {

	/**
	 * Gson target whose field names match the reply's JSON keys.
	 */
	private class PurchaseIndexJson {
		private class PurchaseIndex {
			private String device_id;
			private String device_market_app_id;
			private int index;
		}

		private class Error {
			private int type;
			private long retry_timer_milliseconds;
			private String message;
		}

		private Error error;
		private PurchaseIndex purchase_index;
	}

	public AFPurchaseIndexPacket() {
		super(AFHttpPacket.AFHttpMethodType.GET, AFUrl.PURCHASE_INDEX.toString());
	}

	/**
	 * Stays -1 until a successful reply sets it.
	 */
	private int purchaseIndex = -1;
	/**
	 * Stays 0 unless an error reply supplies a delay.
	 */
	private long retryTimerMilliseconds = 0;

	public int getPurchaseIndex() {
		return purchaseIndex;
	}

	@Override
	public String getQueryString() {
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();

		QueryString query = new QueryString();
		query.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("os_platform", AFGlobal.OS_TYPE.ANDROID);
		query.put("device_unique_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		query.put("sdk_version", DefaultToUtf8.encode("2.5.0"));
		query.put("os_version", DefaultToUtf8.encode(deviceInfo.osVersion));
		query.put("session_device_id",
				DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		query.put("session_device_market_app_id",
				DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));

		if (AFUserProfile.getInstance().getUserId() != null) {
			query.put("user_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getUserId()));
			query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}

		AFLogger.d(this, "[QueryString]\n" + query.toString());
		
		return query.formatQuery();
	}

	public long getRetryTimerMilliseconds() {
		return this.retryTimerMilliseconds;
	}

	@Override
	public void onResponse(InputStream is) throws Exception {
		byte[] data = this.readBytes(is);

		// A missing body is reported as an invalid purchase index request.
		if (data == null) {
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_INDEX_REQUEST);
		}

		String responseString = new String(data, "UTF-8");
		AFLogger.d(this, "[Response]\n" + responseString);
		
		PurchaseIndexJson purchaseIndexJson = new Gson().fromJson(responseString,
				PurchaseIndexJson.class);

		if (purchaseIndexJson == null) {
			throw new AFException(AFExceptionCode.INVALID_PURCHASE_INDEX_REQUEST);
		}

		if (purchaseIndexJson.error != null) {
			// Stored before the throw so it survives the exception.
			this.retryTimerMilliseconds = purchaseIndexJson.error.retry_timer_milliseconds;

			throw new AFException(
					purchaseIndexJson.error.type, purchaseIndexJson.error.message);
		} else {
			this.purchaseIndex = purchaseIndexJson.purchase_index.index;

			// Replaces the session ids that AFImpressionPacket and AFProfilePacket later send.
			AFUserProfile.getInstance().setDeviceId(purchaseIndexJson.purchase_index.device_id);
			AFUserProfile.getInstance().setDeviceMarketAppId(
					purchaseIndexJson.purchase_index.device_market_app_id);
		}
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		// 별도의 Body가 없다.
	}

	@Override
	public void onSetHeader(HttpURLConnection connection) throws ProtocolException {
		setGeneralHeader(connection);
	}
}
