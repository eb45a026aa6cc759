/*
 * Reports an in-app purchase to the server as a POST form body and reads back the index and device
 * identifiers the server assigns. The caller supplies the purchase, a purchase index, the
 * validated purchase date and a delay offset. onSetBody joins these with device, session and user
 * data, and onResponse parses the JSON reply with Gson. A successful reply overwrites
 * purchaseIndex and the device ids held in the shared AFUserProfile. An error reply stores its
 * retry timer before throwing, so getRetryTimerMilliseconds is only set after a failed response.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AFPurchasePacket extends AFHttpUrlConnectionPacket
{
	// Reference and variable(s)
	private AFPurchase 	purchase;
	private Date 		validPurchasedDate;
	/**
	 * Holds whatever index the caller passed in until a successful reply replaces it with the
	 * server's index, which getPurchaseIndex then returns.
	 */
	private int			purchaseIndex = -1;
	private long		delayOffset;
	
	/**
	 * Stays 0 unless an error reply has been parsed, so callers can tell "no timer" from a
	 * server-sent value only by checking for an error first.
	 */
	private long		retryTimerMilliseconds = 0;	// Retry timer sent by the server on error
	
	// Json Class Format
	private class PurchaseJson
	{
		private class Purchase
		{
			private int		index;
			private String	device_id;
			private String	device_market_app_id;
		}
		
		private class Error
		{
			private int		type;
			private String	message;
			private long	retry_timer_milliseconds;
		}
		
		/**
		 * Gson fills only the keys present in the reply, so either of these may be null.
		 */
		Purchase 	purchase;
		Error 		error;
	}
	
	public int getPurchaseIndex()
	{ return purchaseIndex; }
	
	/*
	 * 	Constructor
	 */
	public AFPurchasePacket( final AFPurchase purchase, final int purchaseIndex, final Date validPurchasedDate, long delayOffset )
	{
		super( AFHttpMethodType.POST, AFUrl.PURCHASE.toString() );
		this.purchase 				= purchase;
		this.purchaseIndex 			= purchaseIndex;
		this.validPurchasedDate 	= validPurchasedDate;
		this.delayOffset			= delayOffset;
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
		DeviceInfo			device		= DeviceInfo.sharedDevcie();
		
		// Stays null when no validated date was given, and is then passed to the query as null.
		String	purchaseDate = null;
		
		if( this.validPurchasedDate != null )
		{
			// The pattern gives 14 digits from year down to second, and the UTC zone keeps the
			// value the same whatever zone the device is in.
			SimpleDateFormat	df = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en_US"));
			df.setTimeZone( TimeZone.getTimeZone("UTC") );
			purchaseDate = df.format( this.validPurchasedDate );
		}
		
		final QueryString query = new QueryString();
		
		query.put( "api_key", 								DefaultToUtf8.encode( AFConfig.getApiKey() ) );
		// The enum constant is passed as is, whereas AFPushRunPacket sends its ordinal().
		query.put( "os_platform", 							AFGlobal.OS_TYPE.ANDROID );
		query.put( "locale", 								DefaultToUtf8.encode( device.locale ) );
		query.put( "device_unique_id", 						DefaultToUtf8.encode( device.uniqueId ) );
		query.put( "timezone_offset", 						device.timezoneOffset );
		query.put( "sdk_version",							DefaultToUtf8.encode( "2.5.0" ) );
		query.put( "os_version", 							DefaultToUtf8.encode( device.osVersion ));
		query.put( "custom_parameters",						device.getCustomParameterJSONString() );
		query.put( "stickiness_custom_parameters",			device.getStickinessCustomParameterJSONString() );
		query.put( "session_device_id", 					DefaultToUtf8.encode( AFUserProfile.getInstance().getDeviceId() ) );
		query.put( "session_device_market_app_id", 			DefaultToUtf8.encode( AFUserProfile.getInstance().getDeviceMarketAppId() ) );
		query.put( "item_id",								DefaultToUtf8.encode( this.purchase.getItemId() ) );
		query.put( "item_name",								DefaultToUtf8.encode( this.purchase.getItemName() ) );
		query.put( "currency_type",							this.purchase.getCurrencyType().getType() );
		query.put( "currency_code",							DefaultToUtf8.encode( this.purchase.getCurrencyCode() ) );
		// Double.toString gives "9.99" for 9.99 but switches to exponent form such as "1.0E7" at
		// ten million and above.
		query.put( "price",									Double.toString( this.purchase.getPrice() ) );
		query.put( "purchase_date",							purchaseDate );
		query.put( "receipt",								DefaultToUtf8.encode( this.purchase.getReceipt() ) );
		query.put( "action_token",							DefaultToUtf8.encode( this.purchase.getActionToken() ) );
		
		// test_token is sent only when the purchase carries one.
		if( this.purchase.getTestToken() != null )
		{
			query.put( "test_token",							DefaultToUtf8.encode( this.purchase.getTestToken() ) );
		}
		
		query.put( "purchase_index",						this.purchaseIndex );
		query.put( "delay_offset",						this.delayOffset );
		
		// check user id
		if ( purchase.getUserId() != null )
		{
			// The user id comes from the purchase, but user_type is read from the shared profile.
			query.put( "user_id",								DefaultToUtf8.encode( purchase.getUserId() ) );
			query.put( "user_type",								AFUserProfile.getInstance().getUserType().getType() );
		}
		
		AFLogger.d( this, "[QueryString]\n" + query.toString() );
		// writeBytes keeps only the low byte of each char, so every text value is passed through
		// DefaultToUtf8.encode before it gets here.
		out.writeBytes( query.formatQuery() );
		
		out.flush();
		// Closing the wrapper also closes the connection's output stream, so nothing can be
		// written to the body after this method.
		out.close();
	}

	
	@Override
	public String getQueryString()
	{
		// Returns null because all parameters travel in the POST body.
		return null;
	}

	
	@Override
	public void onResponse( final InputStream inputStream ) throws Exception
	{
		byte[] json = readBytes( inputStream );
		
		// A null body from readBytes is reported as an invalid purchase request.
		if( json == null ) throw new AFException( AFExceptionCode.INVALID_PURCHASE_REQUEST );
		
		final String jsonString = new String( json, "UTF-8" );
		
		AFLogger.d( this, "[Response]\n" + jsonString );
		
		final Gson gson = new Gson();
		PurchaseJson p = gson.fromJson( jsonString, PurchaseJson.class );
		
		// Gson returns null for empty input, which is treated the same as no body.
		if( p == null ) throw new AFException( AFExceptionCode.INVALID_PURCHASE_REQUEST );
		
		if( p.error != null ) 
		{
			// Keep the server's retry timer
			retryTimerMilliseconds = p.error.retry_timer_milliseconds;
			
			// The server's own error type and message become the exception, after the retry timer
			// above has been kept.
			throw new AFException(p.error.type, p.error.message);
		}
		
		this.purchaseIndex	= p.purchase.index;
		// These ids go into the shared profile, which later packets send as session_device_id and
		// session_device_market_app_id.
		AFUserProfile.getInstance().setDeviceId( p.purchase.device_id );
		AFUserProfile.getInstance().setDeviceMarketAppId( p.purchase.device_market_app_id );
	}
	
	
	public long getRetryTimerMilliseconds()
	{
		return retryTimerMilliseconds;
	}
}
