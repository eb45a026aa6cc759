/*
 * Confirms a reward with the server by a PUT to the impression's "/rewarded" path, sending the
 * reward token, the SDK version and an optional test token. After a successful response the
 * outcome is held in a fresh AdInfo whose reward.valid flag the caller reads. getAdInfo returns
 * null until onResponse has parsed a reply without an error.
 */
package com.veldetix.sdk.packet;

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

public class AFRewardPacket extends AFHttpUrlConnectionPacket
{
	// Reference and variable(s)
	private String 	rewardToken = null;
	/**
	 * Sent only when it is non-null and non-empty.
	 */
	private String	testToken = null;
	
	private AdInfo adInfo = null;
	
	// Json Class Format
	class RewardJson
	{		
		class Reward {
			boolean valid = false;
		}
		
		private class Error
		{
			private int		type;
			private String	message;
		}
		
		Reward		reward = null;
		Error		error = null;
	}

	
	/*
	 * 	Constructor
	 */
	public AFRewardPacket( String impressionId, final String rewardToken, final String testToken )
	{
		// For impressionId "17" the path ends in "/17/rewarded". A null id is concatenated as
		// "null".
		super( AFHttpMethodType.PUT, AFUrl.IMPRESSION.toString() + "/" + impressionId + "/rewarded" );
		
		this.rewardToken   = rewardToken;
		this.testToken = testToken;
	}
	
	public AdInfo getAdInfo() {
		return adInfo;
	}

	@Override
	public void onSetHeader( final HttpURLConnection httpURLConnection ) throws ProtocolException
	{
		setGeneralHeader( httpURLConnection );
	}

	
	@Override
	public void onSetBody( final OutputStream outputStream ) throws IOException
	{
		DataOutputStream 	out 		= new DataOutputStream( outputStream );
		
		final QueryString query = new QueryString();

		query.put( "token",        DefaultToUtf8.encode( rewardToken ) );
		query.put( "sdk_version", DefaultToUtf8.encode( "2.5.0" ) );
		
		// An empty test token is left out, the same as a null one.
		if (testToken != null && testToken.length() > 0) {
			query.put( "test_token",    DefaultToUtf8.encode( testToken ) );
		}
		
		AFLogger.d( this, "[QueryString]\n" + query.toString() );
		// Tokens are encoded before writeBytes, which keeps only the low byte of each char.
		out.writeBytes( query.formatQuery() );
		
		out.flush();
		out.close();
	}

	
	@Override
	public String getQueryString()
	{
		return null;
	}

	
	@Override
	public void onResponse( final InputStream inputStream ) throws Exception
	{
		byte[] json = readBytes( inputStream );
		
		// A missing body or unparsable JSON is reported as an invalid rewarded request, and adInfo
		// keeps its previous value.
		if( json == null ) throw new AFException( AFExceptionCode.INVALID_ADREQUEST_REWARDED );
		
		final String jsonString = new String( json, "UTF-8" );
		
		AFLogger.d( this, "[Response]\n" + jsonString );
		
		// parse json data
		final Gson gson = new Gson();
		RewardJson rewardJson = gson.fromJson( jsonString, RewardJson.class );
		
		if( rewardJson == null ) throw new AFException( AFExceptionCode.INVALID_ADREQUEST_REWARDED );
		
		// A server error throws before adInfo is created, so getAdInfo still returns the earlier
		// object or null.
		if ( rewardJson.error != null )
			throw new AFException( rewardJson.error.type, rewardJson.error.message );
		
		adInfo = new AdInfo();
		// valid is true only when a reward object is present and its flag is true. A reply with no
		// reward block yields false rather than an exception.
		adInfo.reward.valid = rewardJson.reward != null && rewardJson.reward.valid;
	}

}
