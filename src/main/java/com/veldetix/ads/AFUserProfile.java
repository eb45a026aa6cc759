/*
 * Keeps the signed-in user's id and type in one lazily created instance, and mirrors both to
 * shared preferences so that loadUserIdValues can restore them later. Sign-in and sign-out both go
 * through setUserId, which saves the values and calls AFGlobal.onUserChanged only when the id
 * really differs. Static helpers keep new-user and old-user flags in the same preferences, which
 * they reach through the application context from AFActivityManager.
 */
package com.veldetix.ads;

import android.content.Context;

import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUserType;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.view.AFActivityManager;

public class AFUserProfile {
  private static final String FRESCA_USER_ID_KEY = "fresca_current_user_id";
  private static final String FRESCA_USER_TYPE_KEY = "fresca_current_user_type";

	
	private static AFUserProfile instance = null;
	private String userId;
	private String deviceId;
	private String deviceMarketAppId;
	private AFUserType userType;
	
	private static final String FRESCA_NEW_USER_KEY = "fresca_new_user";
	private static final String FRESCA_OLD_USER_KEY = "fresca_old_user";

	/** A device counts as new until its first custom-parameter session has been sent. */
	public static boolean isNewUser() {
		// With no stored value the default true is returned, so a fresh install reads as a new
		// user.
		return AFSharedPreference.getBoolean(AFActivityManager.getInstance().getApplicationContext(), FRESCA_NEW_USER_KEY, true);
	}

	public static void setNewUser(boolean isNew) {
		AFSharedPreference.putBoolean(AFActivityManager.getInstance().getApplicationContext(), FRESCA_NEW_USER_KEY, isNew);
	}

	public static void setOldUser(boolean isOld) {
		AFSharedPreference.putBoolean(AFActivityManager.getInstance().getApplicationContext(), FRESCA_OLD_USER_KEY, isOld);
	}

	public static AFUserProfile getInstance() {
		if (instance == null)
			instance = new AFUserProfile();
		
		return instance;
	}
	
	
	/**
	 * A null or empty id is stored as the text "null", which loadUserIdValues turns back into
	 * null; the user type is saved alongside as its integer code.
	 */
	private void saveUserIdValues() {
	  String uid = getUserId();
	  if (uid == null || uid.length() == 0 || uid == "null")
	    uid = "null";
	  
    Context context = AFActivityManager.getInstance().getApplicationContext();
    AFSharedPreference.putString(context, FRESCA_USER_ID_KEY, uid);
    AFSharedPreference.putInt(context, FRESCA_USER_TYPE_KEY, getUserType().getType());
    
    AFLogger.d("saveUserIdValues: " + uid);
	}
	
	
	/**
	 * Both ids are compared with null replaced by "null", so signing out twice, or null against
	 * the text "null", counts as no change and fires no user-changed callback; the new value is
	 * saved either way.
	 */
	private void setUserId(String id) {
		synchronized (AFUserProfile.class) {
		  boolean userChanged = true;
		  
		  String cur = userId;
		  if (cur == null) cur = "null";
		  
		  String aft = id;
		  if (aft == null) aft = "null";
		  
      userChanged = cur.compareTo(aft) != 0;
		  
			userId = id;
      saveUserIdValues();
      
      if (userChanged)
        AFGlobal.onUserChanged();
		}
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getDeviceMarketAppId() {
		return deviceMarketAppId;
	}
	
	public String getUserId() {
		synchronized (AFUserProfile.class) {
			return userId;
		}
	}
	
	/**
	 * Example: key "score" with user id "u1" gives "score:u1"; with no signed-in user the key is
	 * returned unchanged, so signed-out data uses the plain key.
	 */
	public String getUserKey(String key) {
		String userId = getUserId();
		
		if (userId != null) {
			return key + ":" + userId.toString();
		}
		else
			return key;
	}
	
	
	public AFUserType getUserType() {
		return userType;
	}


	/**
	 * Reverses saveUserIdValues: an absent, empty or "null" stored id becomes null, and the stored
	 * integer is mapped back to a user type.
	 */
	public void loadUserIdValues() {
	  Context context = AFActivityManager.getInstance().getApplicationContext();
	  String uid = AFSharedPreference.getString(context, FRESCA_USER_ID_KEY);
	  
    if (uid == null || uid.length() == 0 || "null".equals(uid))
      uid =null;

    userId = uid;
    userType = AFUserType.getAFUserType(AFSharedPreference.getInt(context, FRESCA_USER_TYPE_KEY));
    
    AFLogger.d("loadUserIdValues: " + uid);
	}
	
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setDeviceMarketAppId(String deviceMarketAppId) {
		this.deviceMarketAppId = deviceMarketAppId;
	}

	public void userSignIn(String userId) {
		userSignIn(userId, AFUserType.USER);
	}
	
	public void userSignIn(String userId, AFUserType type) {
		synchronized (AFUserProfile.class) {
			// The type is set before setUserId so that the value it saves is the new type;
			// setUserId takes the same class monitor, which Java lets this thread re-enter.
			userType = type;
			setUserId(userId);
		}
	}
	
	public void userSignOut() {
		synchronized (AFUserProfile.class) {
			// Only the id is cleared; the previous user type stays in memory and is saved again
			// next to the "null" id.
			setUserId(null);
		}
	}


}
