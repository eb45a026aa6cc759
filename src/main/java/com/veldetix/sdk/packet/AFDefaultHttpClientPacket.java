/*
 * Base for packets sent through an Apache HttpClient request: it reports DEFAULT_HTTP_CLIENT as
 * its client type and leaves headers, body and response parsing to subclasses working on the
 * HttpUriRequest and the response stream.
 */
package com.veldetix.sdk.packet;

import com.veldetix.sdk.AFException;

import java.io.InputStream;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class AFDefaultHttpClientPacket extends AFHttpPacket {

	public AFDefaultHttpClientPacket(AFHttpMethodType httpMethodType, String url) {
		super(httpMethodType, url);
	}

	@Override
	public AFHttpClientType getHttpClientType() {
		return AFHttpClientType.DEFAULT_HTTP_CLIENT;
	}

	public abstract void onSetHeader(HttpUriRequest request);

	public abstract void onSetBody(HttpUriRequest request);

	public abstract void onResponse(InputStream stream) throws AFException;

}
