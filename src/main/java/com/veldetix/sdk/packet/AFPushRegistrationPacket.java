/*
 * Registers the device's push id with the server by POST and turns the JSON reply into an
 * AFPushRegistrationResult. onSetBody sends the API key, device and app ids, the push registration
 * id from AFPushManager and optional user fields. onResponse either throws the server's error or
 * replaces pushResult with the parsed status and retry timer.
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
import com.veldetix.sdk.push.AFPushRegistrationResult;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class AFPushRegistrationPacket extends AFHttpUrlConnectionPacket
{
	private AFPushRegistrationResult pushResult;
	
	/**
	 * Creates an empty result on first call, so callers get a non-null object even before a
	 * response or after a failed one.
	 */
	public AFPushRegistrationResult getAFPushRegistrationResult()
	{
		if(pushResult == null)
		{
			pushResult = new AFPushRegistrationResult();
		}
		
		return pushResult;
	}
	
	// Json Class Format
	private class RegistrationJson 
	{
		Registration	registration;
		Error			error;
		
		// Message Type
		private class Registration 
		{
			/**
			 * An index into PUSH_REG_STATUS.values(): 0 maps to the first constant, and a value
			 * outside the enum's range throws ArrayIndexOutOfBoundsException from onResponse.
			 */
			private int				status;
			private long			retry_timer_milliseconds;
		}
		
		// Error Type
		private class Error 
		{
			/**
			 * Unlike the purchase reply, this error carries no retry timer, so only type and
			 * message reach the exception.
			 */
			int		type;
			String	message;
		}
	}

	
	/*
	 * 	Constructor
	 */
	public AFPushRegistrationPacket()
	{
		super( AFHttpMethodType.POST, AFUrl.PUSH_REGISTRATION.toString() );
	}


	@Override
	public String getQueryString()
	{
		return null;
	}


	@Override
	public void onResponse( InputStream inputStream ) throws Exception
	{
		byte[] json = readBytes(inputStream);
		
		if (json == null)
		{
			throw new AFException(AFExceptionCode.INVALID_PUSH_REGISTRATION_REQUEST);
		}
		
		final String jsonString = new String(json, "UTF-8");
		
		AFLogger.d( this, "[Response]\n" + jsonString );
		
		final Gson gson = new Gson();
		RegistrationJson reg = gson.fromJson(jsonString, RegistrationJson.class);
		
		if (reg == null)
		{
			throw new AFException(AFExceptionCode.INVALID_PUSH_REGISTRATION_REQUEST);
		}
		
		if (reg.error != null)
		{
			// Throwing here leaves pushResult unchanged, whether it is an earlier result or the
			// lazily created one.
			throw new AFException(reg.error.type, reg.error.message);
		}

		// A new object replaces the old one, so a result fetched from the getter before this point
		// does not see the new status.
		pushResult = new AFPushRegistrationResult();
		
		pushResult.status = AFPushRegistrationResult.PUSH_REG_STATUS.values()[reg.registration.status];
		pushResult.retryTimerMilliseconds = reg.registration.retry_timer_milliseconds;
	}


	@Override
	public void onSetHeader( final HttpURLConnection httpURLConnection ) throws ProtocolException
	{
		setGeneralHeader(httpURLConnection);
	}


	@Override
	public void onSetBody( final OutputStream outputStream ) throws IOException
	{
		DataOutputStream 	out 		= new DataOutputStream( outputStream );
		DeviceInfo			device		= DeviceInfo.sharedDevcie();
		
		final QueryString query = new QueryString();
		
		query.put( "api_key", DefaultToUtf8.encode( AFConfig.getApiKey() ) );
		// device_id here is the device's unique id, which the purchase packet sends as
		// device_unique_id.
		query.put( "device_id", DefaultToUtf8.encode( device.uniqueId ) );
		query.put( "sdk_version", DefaultToUtf8.encode( "2.5.0" ) );
		query.put( "os_platform", AFGlobal.OS_TYPE.ANDROID );
		query.put( "os_version", DefaultToUtf8.encode( device.osVersion ) );
		query.put( "device_market_app_id", DefaultToUtf8.encode( AFUserProfile.getInstance().getDeviceMarketAppId() ) );
		// push_id is the registration id currently held by AFPushManager.
		query.put( "push_id", DefaultToUtf8.encode( AFPushManager.getPushRegistrationId() ) );
		
		// check user id
		if ( AFUserProfile.getInstance().getUserId() != null )
		{
			query.put( "user_id", DefaultToUtf8.encode( AFUserProfile.getInstance().getUserId() ) );
			query.put( "user_type", AFUserProfile.getInstance().getUserType().getType() );
		}
		
		AFLogger.d( this, "[QueryString]\n" + query.toString() );
		out.writeBytes(query.formatQuery());
		
		out.flush();
		out.close();
	}

}
