/*
 * Checks with the server whether the impressions held by an impression packet are still active,
 * sending a PUT form body built on that packet's own query map. onSetHeader applies the general
 * headers and builds and caches the query string, and onSetBody writes that cached string, so the
 * header step has to run first or the body is written from null. onResponse parses the JSON reply,
 * throws on an empty or error reply, and records the active flag. When the impressions are not
 * active, the same response text is handed back to the impression packet to parse.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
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

/**
 * AFActivePacket asks the server whether the current impressions are still active. If they are not, the response
 * is parsed by the impression packet instead.
 */
public class AFActivePacket extends AFHttpUrlConnectionPacket {
	private String accessToken = null;
	private String userId;
	/**
	 * Supplies both the query map this packet fills and the parser for replies that are not
	 * active.
	 */
	private AFImpressionPacket impressionPacket = null;
	private String queryFormatString;
	private boolean isActive = false;
	
	public AFActivePacket(String accessToken, AFImpressionPacket impressionPacket) {
		super(AFHttpPacket.AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + "/active");
		
		this.accessToken = accessToken;
		this.impressionPacket = impressionPacket;
	}
	
	private void generateQueryString() {
		// This is the impression packet's own map, so the keys added below stay in it after this
		// packet is done.
		AFHttpPacket.QueryString eQuery = impressionPacket.geteQuery();
		
		eQuery.put("access_token", this.accessToken);
		eQuery.put("ids", impressionPacket.getJSONImpressionIds());
		

		// User fields are added only when the profile has a user id; otherwise userId stays null
		// and the AdInfo below gets null.
		if(AFUserProfile.getInstance().getUserId() != null) {		
			userId = AFUserProfile.getInstance().getUserId();
			eQuery.put("user_id", DefaultToUtf8.encode(userId));
			eQuery.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}
		
		AFLogger.d(this, "[QueryString]\n" + eQuery.toString());
		
		queryFormatString = eQuery.formatQuery();
	}
	
	@Override
	public String getQueryString() {
		// Returns null until generateQueryString has run from onSetHeader.
		return queryFormatString;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	private class ImpressionActiveJson {
		@SuppressWarnings("unused")
		private class Error {
			private String message;
			private int type;
		}
		
		@SuppressWarnings("unused")
		private class AdImpression {
			private boolean active;
		}
		
		@SuppressWarnings("unused")
		private class Auth {
			private String access_token;
		}
		
		private Error error;
		private Auth auth;
		private AdImpression ad_impression;
	}
	
	@Override
	public void onResponse(InputStream stream) throws Exception {
		byte[] bResponse = readBytes(stream);
		
		String response = new String(bResponse, "UTF-8");
		AFLogger.d(this, "[Response]\n" + response);

		Gson gson = new Gson();
		ImpressionActiveJson json = gson.fromJson(response, ImpressionActiveJson.class);

		// Gson returns null for an empty response body, which is treated as an invalid reply.
		if (json == null) {
			throw new AFException(AFExceptionCode.INVALID_ADREQEST_ACTIVE);
		} else if (json.error != null) {
			throw new AFException(json.error.type, json.error.message);
		}
		
		AdInfo adInfo = new AdInfo();
		adInfo.setUserId(userId);
		
		// A reply without an auth or ad_impression object throws a NullPointerException here,
		// which is caught and read as not active.
		try {
			adInfo.impression.accessToken = json.auth.access_token;
			isActive = json.ad_impression.active;
			adInfo.setActive(isActive);
		} catch (Exception e) {
			isActive = false;
			adInfo.setActive(isActive);
		}
		
		// An inactive reply is passed on whole, so the impression packet can pick up whatever it
		// needs from it.
		if(!isActive) {
			impressionPacket.parseJson(response);
		}
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		DataOutputStream output = new DataOutputStream(os);

		output.writeBytes(getQueryString());

		output.flush();
		// Closing the DataOutputStream also closes the connection stream it wraps.
		output.close();
	}
	
	@Override
	public void onSetHeader(HttpURLConnection conn) throws ProtocolException {
		setGeneralHeader(conn);
		
		generateQueryString();
	}
}
