/*
 * Reports that an impression was displayed, with a PUT to that impression's path. It sends no
 * query string; the access token, request and image download times, SDK version, device ids and
 * optional test token and user fields all go in a form-style body. The response only has to be
 * readable.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * This packet sends information of displayed impression.
 */
public class AFDisplayPacket extends AFHttpUrlConnectionPacket {
	/**
	 * Both times are sent as given by the caller, as decimal text through the long overload of
	 * put.
	 */
	private long impressionRequestTime = 0;
	private long imageDownloadTime = 0;
	private String accessToken = null;
	private String testToken = null;
	private String userId = null;

	public AFDisplayPacket(String accessToken, String impressionId, long impressionRequestTime, long imageDownloadTime, String testToken, String userId) {
		super(AFHttpPacket.AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + impressionId);
		
		this.accessToken = accessToken;
		this.impressionRequestTime = impressionRequestTime;
		this.imageDownloadTime = imageDownloadTime;
		this.testToken = testToken;
		this.userId = userId;
	}

	@Override
	public String getQueryString() {
		// Null here because every field is carried in the body written by onSetBody.
		return null;
	}

	@Override
	public void onSetHeader(HttpURLConnection conn) throws ProtocolException {
		setGeneralHeader(conn);
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		DataOutputStream output = new DataOutputStream(os);

		QueryString eQuery = new QueryString();
		eQuery.put("access_token", accessToken);
		eQuery.put("req_time", impressionRequestTime);
		eQuery.put("image_time", imageDownloadTime);
		eQuery.put("sdk_version", DefaultToUtf8.encode("2.5.0"));
		eQuery.put("session_device_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		eQuery.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceMarketAppId()));
		
		if(testToken != null) {
			eQuery.put("test_token", DefaultToUtf8.encode(testToken));
		}
		
		// User fields depend on the userId passed to the constructor, while the user type is still
		// read from the profile at send time.
		if (userId != null) {
			eQuery.put("user_id", DefaultToUtf8.encode(userId));
			eQuery.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}
		
		AFLogger.d(this, "[QueryString]\n" + eQuery.toString());

		output.writeBytes(eQuery.formatQuery());

		output.flush();
		// Closing the DataOutputStream also closes the connection stream it wraps.
		output.close();
	}

	@Override
	public void onResponse(InputStream stream) throws Exception {
		byte[] body = readBytes(stream);

		if ((body != null) == false) {
			throw new AFException(AFExceptionCode.INVALID_ADREQEST_DISPLAYED);
		}
	}
}
