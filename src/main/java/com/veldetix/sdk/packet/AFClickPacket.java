/*
 * Reports a click on one impression with a GET to that impression's clicked path. The access
 * token, SDK version and an optional test token travel in the query string. No headers or body are
 * set, and the response only has to be readable.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.util.converter.DefaultToUtf8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * This packet sends click event to server.
 */
public class AFClickPacket extends AFHttpUrlConnectionPacket {
	private String accessToken = null;
	private String testToken = null;
	
	public AFClickPacket(String accessToken, String impressionId, String testToken) {
		super(AFHttpPacket.AFHttpMethodType.GET, AFUrl.IMPRESSION.toString() + "/" + impressionId + "/clicked");
		
		this.accessToken = accessToken;
		this.testToken = testToken;
	}
	
	@Override
	public String getQueryString() {
		// The map is rebuilt on every call, so repeated calls give the same string; a null access
		// token is stored as the text "null" by QueryString.put.
		QueryString eQuery = new QueryString();
		
		eQuery.put("access_token", accessToken);
		eQuery.put("sdk_version", DefaultToUtf8.encode("2.5.0"));
		
		if(testToken != null) {
			eQuery.put("test_token", DefaultToUtf8.encode(testToken));
		}
		
		return eQuery.formatQuery();
	}

	@Override
	public void onSetHeader(HttpURLConnection conn) throws ProtocolException {
		
	}

	@Override
	public void onSetBody(OutputStream os) throws IOException {
		
	}

	@Override
	public void onResponse(InputStream stream) throws Exception {
		// readBytes returns an empty array rather than null for an empty body.
		byte[] body = readBytes(stream);

		if ((body != null) == false) {
			throw new AFException(AFExceptionCode.INVALID_ADREQEST_CLICKED);
		}
	}
}
