/*
 * Tells the server that a push notification was run, by a PUT to the push-run URL with the
 * notification id as the last path segment. The body carries device, session and user fields plus
 * the whole push token serialized to JSON. The reply body is read but only checked for presence.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFPushRunPacket extends AFHttpUrlConnectionPacket 
{
	// Reference and variable(s)
	private AFPushManager.AFPushToken 	pushToken = null;
	
	
	/**
	 *  Constructor
	 */
	public AFPushRunPacket( AFPushManager.AFPushToken pushToken )
	{
		// The notification id is appended as a path segment, so id 42 becomes ".../42". A null
		// token throws NullPointerException here, before the field is assigned.
		super( AFHttpMethodType.PUT, AFUrl.PUSH_RUN.toString() + "/" + pushToken.push_notification_id );
		
		this.pushToken = pushToken;
	}
	

	@Override
	public String getQueryString()
	{
		return null;
	}


	@Override
	public void onResponse(InputStream inputStream) throws Exception
	{
		byte[] result = readBytes(inputStream);
		
		// The reply content is not parsed; only a missing body counts as a failure.
		if (result == null)
		{
			throw new AFException(AFExceptionCode.INVALID_PUSH_RUN_REQUEST);
		}
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException
	{
		DataOutputStream 	out 		= new DataOutputStream( outputStream );
		DeviceInfo			device		= DeviceInfo.sharedDevcie();
		
		final QueryString query = new QueryString();
		
		query.put( "api_key", DefaultToUtf8.encode( AFConfig.getApiKey() ) );
		// os_platform is sent as the enum's ordinal number, while the other packets pass the
		// constant itself.
		query.put( "os_platform", AFGlobal.OS_TYPE.ANDROID.ordinal() );
		query.put( "locale", DefaultToUtf8.encode( device.locale ) );
		query.put( "device_id", DefaultToUtf8.encode( device.uniqueId ) );
		query.put( "timezone_offset", device.timezoneOffset );
		// Of the packets here, only this one sends the device's local time.
		query.put( "local_time", DefaultToUtf8.encode( device.localTime ) );
		query.put( "sdk_version", DefaultToUtf8.encode( "2.5.0" ) );
		query.put( "session_device_id", DefaultToUtf8.encode( AFUserProfile.getInstance().getDeviceId() ) );
		query.put( "session_device_market_app_id", DefaultToUtf8.encode( AFUserProfile.getInstance().getDeviceMarketAppId() ) );
		// Gson writes the token's fields as a JSON object, which is then encoded so that
		// writeBytes can carry it.
		query.put( "push_token", DefaultToUtf8.encode( new Gson().toJson( pushToken ) ) );
		
		// check user id
		if ( AFUserProfile.getInstance().getUserId() != null )
		{
			query.put( "user_id", DefaultToUtf8.encode( AFUserProfile.getInstance().getUserId() ) );
			query.put( "user_type", AFUserProfile.getInstance().getUserType().getType() );
		}
		
		AFLogger.d( this, "[QueryString]\n" + query.toString() );
		out.writeBytes( query.formatQuery() );
		
		out.flush();
		out.close();
	}

	@Override
	public void onSetHeader( final HttpURLConnection httpURLConnection ) throws ProtocolException
	{
		setGeneralHeader( httpURLConnection );
	}
}
