/*
 * Opens a session with the server by sending device, app, push and user details as a form-style
 * POST body, then parsing the JSON reply into SessionJson with Gson. A good reply yields an AdInfo
 * holding the access token and session id. It also updates the shared user profile's session
 * device ids, passes any config to AFConfig and, if a restore is pending, restores custom
 * parameters. onSetBody must run before onResponse, because onSetBody captures userId and
 * onResponse copies it into AdInfo. Any failure in the reply is thrown from onResponse as an
 * AFException.
 */
package com.veldetix.sdk.packet;

import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public class AFSessionPacket extends AFHttpUrlConnectionPacket {
	
	/**
	 * Gson target for the session reply. Field names must match the JSON keys exactly, so renaming
	 * one breaks the mapping. Any section is null when the reply omits it.
	 */
	public class SessionJson {
		
		private class Session {
			private String device_id;
			private String device_market_app_id;
			private int id;
		}
		
		private class Auth {
			private String access_token;
		}
		
		private class Error {
			private int type;
			private String message;
		}
		
		/**
		 * Passed whole to AFConfig.updateConfig, so its public fields are read outside this
		 * packet.
		 */
		public class Config {
			public class RequestData {
				public long connection_timeout_milliseconds;
				public long message_timeout_milliseconds;
				public long content_timeout_milliseconds;
				public long custom_params_timer_milliseconds;
			}
			
			public class ViewData {
				public long show_animation_duration_milliseconds;
				public long close_animation_duration_milliseconds;
				public long delay_animation_duration_milliseconds;
			}
			
			public ViewData view_data;
			public RequestData request_data;
			public List<String> stickiness_custom_parameters;
		}
		
		public class RestoreData {
			public Map<String, Object> custom_parameters;
		}
		
		private Session session;
		private Auth auth;
		private Error error;
		private Config config;
		private RestoreData restore_data;
	}
	
	/**
	 * Stays null until onResponse gets past every check. A thrown exception leaves it null.
	 */
	private AdInfo adInfo = null;
	/**
	 * Set in onSetBody only when the profile has a user id. Otherwise it stays null and AdInfo
	 * receives a null user id.
	 */
	private String userId;
	
	public AFSessionPacket() {
		super(AFHttpMethodType.POST, AFUrl.SESSION.toString());
	}
	
	@Override
	public String getQueryString() {
		return null;
	}

	@Override
	public void onResponse(InputStream is) throws Exception {
		// The body is always decoded as UTF-8, whatever charset the response declares.
		byte [] bytes = readBytes(is);
		String bodyStr = new String(bytes, "UTF-8");
		AFLogger.d(this, "[Response]\n" + bodyStr);
		
		// Gson returns null for an empty body, and the next check turns that into
		// INVALID_SESSION_REQUEST.
		SessionJson json = new Gson().fromJson(bodyStr, SessionJson.class);
		
		if (json == null) {
			throw new AFException(AFExceptionCode.INVALID_SESSION_REQUEST);
		}
		else if (json.error != null) {
			throw new AFException(json.error.type, json.error.message);
		}
		else if (json.auth == null || json.session == null) {
			throw new AFException(AFExceptionCode.INVALID_SESSION_REQUEST);
		}
		
		this.adInfo = new AdInfo();
		this.adInfo.setUserId(this.userId);
		this.adInfo.impression.accessToken = json.auth.access_token;
		// If the id key is missing, Gson leaves the int at 0 and the session id becomes "0".
		this.adInfo.sessionId = Integer.toString(json.session.id);
		// Only non-null ids overwrite the profile. A reply without them keeps the old values,
		// which the next onSetBody sends again.
		if(json.session.device_id != null) {
			String session_device_id = json.session.device_id;
			AFUserProfile.getInstance().setDeviceId(session_device_id);
		}
		if(json.session.device_market_app_id != null) {
			String session_device_market_app_id = json.session.device_market_app_id;
			AFUserProfile.getInstance().setDeviceMarketAppId(session_device_market_app_id);
		}
		
		if (json.config != null) {
			Context context = AFActivityManager.getInstance().getApplicationContext();
			// Without an application context the received config is dropped without notice.
			if(context != null) {
				AFConfig.updateConfig(context, json.config);
			}
		}
		
		// The restore flag clears only after restore data arrives. If the reply omits that data,
		// the flag stays set and the next request sends restore_flag again.
		if (AFConfig.needRestore() && json.restore_data != null) {
			AFConfig.restoreCustomParameters(json.restore_data.custom_parameters);
			AFConfig.setNeedRestore(false);
		} else if (AFConfig.needRestore()) {
			AFConfig.setNeedRestore(true);
		}

		// Called last, after the profile and config updates. It is skipped whenever an exception
		// is thrown above.
		AFGlobal.onFinishSession();
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		DataOutputStream dos = new DataOutputStream(os);
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		QueryString query = new QueryString();
		
		// Most strings pass through DefaultToUtf8.encode. Numbers, booleans and the two JSON
		// parameter strings are added as they are.
		query.put("api_key", DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("locale", DefaultToUtf8.encode(deviceInfo.locale));
		query.put("device_id", DefaultToUtf8.encode(deviceInfo.uniqueId));
		query.put("network_status", deviceInfo.networkStatus);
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
		query.put("paid_flag", deviceInfo.isInAppPurchasedUser);
		query.put("paid_count", AFConfig.getInAppPurchaseCount());
		query.put("custom_parameters", deviceInfo.getCustomParameterJSONString());
		query.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString());
		query.put("referrer", DefaultToUtf8.encode(deviceInfo.referrer));
		if(AFConfig.needRestore()) {
			query.put("restore_flag", true);
		}
		query.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		// user_id and user_type are sent only when a user id exists. This is also where userId is
		// stored for onResponse.
		if(AFUserProfile.getInstance().getUserId() != null) {
			this.userId = AFUserProfile.getInstance().getUserId();
			query.put("user_id", DefaultToUtf8.encode(userId));
			query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}
		
		AFLogger.d(this, "[QueryString]\n" + query.toString());
		// writeBytes keeps only the low byte of each char, so the formatted query must already be
		// ASCII.
		dos.writeBytes(query.formatQuery());
		dos.flush();
		// Closing the DataOutputStream also closes the stream it wraps.
		dos.close();
	}

	@Override
	public void onSetHeader(HttpURLConnection huc) throws ProtocolException {
		setGeneralHeader(huc);
	}
}
