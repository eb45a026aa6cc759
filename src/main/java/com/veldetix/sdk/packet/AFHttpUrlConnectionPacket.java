/*
 * Base class for packets sent through HttpURLConnection. The processor calls onSetHeader, then
 * onSetBody only when doOutput is set, then onResponse with the possibly gzip-decoded response
 * stream. setGeneralHeader gives subclasses a common header setup.
 */
package com.veldetix.sdk.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

abstract class AFHttpUrlConnectionPacket extends AFHttpPacket {
	
	public AFHttpUrlConnectionPacket(AFHttpMethodType httpMethodType, String url) {
		super(httpMethodType, url);
	}
	
	/**
	 * Default http header options for HttpURLConnection requests
	 * */
	protected void setGeneralHeader(HttpURLConnection connection) throws ProtocolException{
		
		connection.setDefaultUseCaches(true);
		connection.setDoInput(true);
		// True only for a non-null method other than GET; for example, POST gives true, which
		// makes the processor call onSetBody.
		connection.setDoOutput((getHttpMethodType() != null) && (getHttpMethodType() == AFHttpMethodType.GET ? false : true));
		connection.setRequestMethod(getHttpMethodType().toString());
		// The processor later overwrites this with AFConfig's connection timeout.
		connection.setConnectTimeout((int)getTimeout());
		
		// The processor wraps the response in a GZIPInputStream only if the server replies with
		// gzip Content-Encoding.
		connection.setRequestProperty("Accept-Encoding", "gzip");
		connection.setRequestProperty("User-agent", "VeldeTix Android 2.5.0");
		connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
	}
	
	@Override
	public AFHttpClientType getHttpClientType() {
		return AFHttpClientType.HTTP_URL_CONNECTION;
	}
	
	public abstract void onSetHeader(HttpURLConnection connection) throws ProtocolException;
	public abstract void onSetBody(OutputStream outputStream) throws IOException;
	public abstract void onResponse(InputStream inputStream) throws Exception;
}
