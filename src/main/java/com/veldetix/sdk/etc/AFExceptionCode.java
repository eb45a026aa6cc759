/*
 * Lists the SDK's error kinds, each pairing a numeric type with a message template. Some templates
 * hold a format placeholder, filled from the arguments given to getMessage(), and a few are empty
 * strings.
 */
package com.veldetix.sdk.etc;

public enum AFExceptionCode {
	
	  /**
	   * [type = -1] Unknown error.
	   */
    UNKNOWN_ERROR(-1, "Unknown Error"),
    
	  // App Validation Error
    
	  /**
	   * [type = 1]
	   */
	NO_APIKEY(1, "No API Key set to VeldeTix"),
	  /**
	   * [type = 2]
	   */
	NO_ACTIVITY(2, "No Activity set to VeldeTix"),
	  /**
	   * [type = 3]
	   */
	NO_INTERNET_CONNECTION(3, "No Internet Connection"),
	  /**
	   * [type = 4]
	   */
	NO_DEVICE_ID(4, ""),
	  /**
	   * [type = 5]
	   */
	NO_NETWORK_STATUS(5, ""),
	
	  // Server Validation Error
	  
	  /**
	   * [type = 6]
	   */
	INVALID_ADREQEST_IMPRESSION(6, "We're sorry, but something went wrong. /impression"),
	  /**
	   * [type = 7]
	   */
	INVALID_ADREQEST_IMAGE(7, "We're sorry, but something went wrong. /image"),
	  /**
	   * [type = 8]
	   */
	INVALID_ADREQEST_DISPLAYED(8, "We're sorry, but something went wrong. /displayed"),
	  /**
	   * [type = 9]
	   */
	INVALID_ADREQEST_CLICKED(9, "We're sorry, but something went wrong. /clicked"),
	  /**
	   * [type = 10]
	   */
	AD_TIMEOUT(10, "Request Timed Out (%d msec)"),
    
	  /**
	   * [type = 11]
	   */
	NO_APP_VERSION(11, "No app version in manifest.xml"),
	/**
	 * [type = 12]
	 */
	INVALID_SESSION_REQUEST(12, "We're sorry, but something went wrong. /session"),

	/**
	 * [type = 13]
	 */
	INVALID_ADREQEST_ACTIVE(13, "We're sorry, but something went wrong. /active"),

	/**
	 * [type = 14]
	 */
	AD_IMPRESSION_EXPIRED(14, "This AD is expired"),
	
	/**
	 * [type = 15]
	 */
	INVALID_PUSH_RUN_REQUEST(15, "We're sorry, but something went wrong. /push_notification"),
	/**
	 * [type = 16]
	 */
	UNKNOWN_REQUEST_TYPE(16, ""),
	/**
	 * [type = 17]
	 */
	UNKNOWN_VIEW_TYPE(17, ""),
	/**
	 * [type = 18]
	 */
	NO_IMAGE_SIZE_TYPE_INDEX(18, "No matched view for ImageSizeIndex=%d"),
	/**
	 * [type = 19]
	 */
	INVALID_ADREQUEST_REWARDED(19, "We're sorry, but something went wrong. /rewarded"),
	/**
	 * [type = 20]
	 */
	INVALID_REWARD_APP_INSTALLED(20, "Advertizing app is already installed in this device"),
	/**
	* [type = 21]
	*/
	NOT_SUPPORTED_IMPRESSION(21, "Campaign is matched, but this campaign is not allowed to display on this SDK version"
	),
	/**
	 * [type = 22]
	 */
	INVALID_PUSH_REGISTRATION_REQUEST(22, "We're sorry, but something went wrong. /push_notification/register"),
	/**
	 * [type = 23]
	 */
	INVALID_PURCHASE_REQUEST(23, "We're sorry, but something went wrong. /purchases"),
	/**
	 * [type = 24]
	 */
	INVALID_PURCHASE_INDEX_REQUEST(24, "We're sorry, but something went wrong. /purchases/index"),
	/**
	 * [type = 25]
	 */
	INVALID_AFPURCHASE(25, "AFPurchase is invalid (%s)."
	),
	/**
	 * [type = 26]
	 */
	REWARD_ALREADY_RECEIVED(26, "This device already received the reward item of matched campaign. Please use checkRewardItems() and AFRewardItemListener to get the item(s)"
	),
	/**
	 * [type = 27]
	 */
	CONTROL_GROUP_REQUEST(27, "This message is now shown to users becuase of A/B Test option"
	),
	/**
	 * [type = 28]
	 */
	INVALID_USER_SIGN_IN_REQUEST(28, "We're sorry, but something went wrong. /app_user/sign_in");

	  /**
	   * The numeric type returned by getType(), running from -1 through 28.
	   */
	  private int code;
	  private String message;
	  
	  private AFExceptionCode(int code, String message) {
		  this.code = code;
		  this.message = message;
	  }
	  
	  /**
	   * Fills the template with String.format; templates without placeholders come back unchanged,
	   * and extra arguments are ignored.
	   */
	  public String getMessage(Object... args) {
		  try {
			  return String.format(this.message, args);
		  } catch (Exception e) {
			  // When formatting fails, for example on an argument whose type does not match the
			  // placeholder, the raw template is returned instead of throwing.
			  return this.message;
		  }
	  }
	  
	  /**
	   * Returns the numeric type rather than the enum ordinal, so UNKNOWN_ERROR yields -1.
	   */
	  public int getType() {
		  return this.code;
	  }
}
