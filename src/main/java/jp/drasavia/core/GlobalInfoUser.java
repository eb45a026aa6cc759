/*
 * Keeps the signed-in user's profile in static fields and mirrors it in one preference object.
 * setLoginInfo reads a login JSON response, stores each field, falls back to the saved value when
 * a key is missing, and sets the DrasaviaState login flags. getLoginInfoFromPreference restores
 * the same fields from preferences. setLogout clears them and dispatches events through
 * EventManager.
 */
package jp.drasavia.core;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalInfoUser {

	public static int userNo = 0;
	public static String userNeoID = "";
	public static String registrationId = "";
	public static String accessToken = "";
	public static String userID = "";
	public static String userNickname = "";
	public static String userSex = "";
	public static String userBirth = "";
	public static String registMail = "";
	public static String mailSend = "";

	public static String facebookName = "";
	public static String twitterName = "";

	private static String userProfileImageURL = "";
	private static String userProfileImagePath = "";

	/**
	 * Obtained once at class initialization; every method here writes through this object and
	 * calls save after changes.
	 */
	private static PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
	/**
	 * Also persists the logged-in flag, independently of setLoginInfo.
	 */
	public static void setAccessToken(String _token) {
		accessToken = _token;
		pref.setBoolean("islogin", true)
			.setString("token", accessToken)
			.save();
	}

	/**
	 * A missing or non-string key raises JSONException, and the previously saved value is returned
	 * instead. For example, json without "nickname" returns whatever "nickname" held from an
	 * earlier login.
	 */
	private static String getLoginStringInfo(JSONObject json,String key,String PreferenceKey){
		String str = "";
		try {
			str = json.getString(key);
			pref.setString(PreferenceKey, str).save();
		} catch (JSONException e) {
			e.printStackTrace();
			str = pref.getString(PreferenceKey);
		}
		return str;
	}
	/**
	 * Same fallback as the string variant, with 0 when nothing is saved under the preference key.
	 */
	private static int getLoginIntInfo(JSONObject json,String key,String PreferenceKey){
		int no = 0;
		try {
			no = json.getInt(key);
			pref.setInt(PreferenceKey, no).save();
		} catch (JSONException e) {
			e.printStackTrace();
			no = pref.getInt(PreferenceKey, 0);
		}
		return no;
	}

	/**
	 * Reads back only what setLoginInfo and setAccessToken persisted; userProfileImagePath is not
	 * restored here.
	 */
	public static void getLoginInfoFromPreference(){
		userID = pref.getString("userid");
		userNickname = pref.getString("nickname");
		userBirth = pref.getString("birthday");
		userProfileImageURL = pref.getString("profileurl");
		userNeoID = pref.getString("neoid");
		userNo = pref.getInt("userno");
		registMail = pref.getString("mailAuth");
		mailSend = pref.getString("mailSend");
		userSex = pref.getString("sex");

		facebookName = pref.getString("facebookName");
		twitterName = pref.getString("twitterName");

		DrasaviaState.isLogin = pref.getBoolean("islogin");
		DrasaviaState.isLoginFromDrasavia = pref.getBoolean("isLoginFromDrasavia");
		DrasaviaState.isLoginFromFacebook = pref.getBoolean("isLoginFromFacebook");
		DrasaviaState.isLoginFromTwitter = pref.getBoolean("isLoginFromTwitter");

		accessToken = pref.getString("token");
	}

	/**
	 * The four flags and their saved booleans are reset first, so the SNS flags end up reflecting
	 * only this response.
	 */
	public static void setLoginInfo(JSONObject json) {
		DrasaviaState.isLogin = false;
		DrasaviaState.isLoginFromDrasavia = false;
		DrasaviaState.isLoginFromFacebook = false;
		DrasaviaState.isLoginFromTwitter = false;
		pref.setBoolean("isLoginFromDrasavia", false)
			.setBoolean("isLoginFromFacebook", false)
			.setBoolean("isLoginFromTwitter", false)
			.save();

		userID = getLoginStringInfo(json, "email", "userid");
		userNickname = getLoginStringInfo(json, "nickname", "nickname");
		userBirth = getLoginStringInfo(json, "birthday", "birthday");
		userProfileImageURL = getLoginStringInfo(json, "urlProfileImage", "profileurl");
		userNeoID = getLoginStringInfo(json, "neoIdNo", "neoid");
		userNo = getLoginIntInfo(json,"userNo","userno");
		registMail = getLoginStringInfo(json,"mailAuth","mailAuth");


		try {
			// "M" maps to one stored value and any other string to the other; a missing key keeps
			// the saved value.
			userSex = json.getString("sex").equals("M") ? "男":"\uf981";
			pref.setString("sex", userSex)
				.save();
		} catch (JSONException e) {
			e.printStackTrace();
			userSex = pref.getString("sex");
		}


		// An empty neo ID, including one restored from preferences after a missing key, takes the
		// logout path, which fires the logout events instead of login.
		if(userNeoID.equals("")){
			setLogout(false);
		}else{
			DrasaviaState.isLogin = true;
			pref.setBoolean("islogin", true).save();			//ログイン状態を保存

			if(userID.equals("") == false){
				DrasaviaState.isLoginFromDrasavia = true;
				pref.setBoolean("isLoginFromDrasavia", true).save();
			}

			// A missing snsList skips every entry. A malformed entry stops the loop there, and
			// flags set by earlier entries remain.
			try {
				JSONArray jsonArray = json.getJSONArray("snsList");
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// connect is compared as the string "true", so a JSON boolean true read
					// through getString also matches.
					if(jsonObject.getString("connect").equals("true")){
						if(jsonObject.getString("provider").equals("facebook")){
							DrasaviaState.isLoginFromFacebook = true;
							pref.setBoolean("isLoginFromFacebook", true).save();
							facebookName = jsonObject.getString("screenName");
							pref.setString("facebookName", facebookName).save();
						}else if(jsonObject.getString("provider").equals("twitter")){
							DrasaviaState.isLoginFromTwitter = true;
							pref.setBoolean("isLoginFromTwitter", true).save();
							twitterName = jsonObject.getString("screenName");
							pref.setString("twitterName", twitterName).save();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Fires once per successful login, whatever the SNS links are.
			EventManager.instance.dispatcher("login");

			NetworkUtil.setGCMDeviceToken();
		}
	}

	/**
	 * Only islogin, token, userno and neoid are overwritten in preferences; nickname, email and
	 * the other saved keys stay, as do userSex, userBirth, registMail and mailSend in memory.
	 */
	private static void setLogout(boolean mode){
		DrasaviaState.isLogin = false;
		DrasaviaState.isLoginFromDrasavia = false;
		DrasaviaState.isLoginFromFacebook = false;
		DrasaviaState.isLoginFromTwitter = false;

		userNo = 0;
		userNeoID = "";
		accessToken = "";
		userID = "";
		userNickname = "";
		facebookName = "";
		twitterName = "";

		userProfileImageURL = "";
		userProfileImagePath = "";

		pref.setBoolean("islogin", false)
			.setString("token", accessToken)
			.setInt("userno", userNo)
			.setString("neoid", userNeoID)
			.save();

		NetworkUtil.setGCMDeviceToken();

		// Dispatched in this order, logout first, then badgehide.
		EventManager.instance.dispatcher("logout");
		EventManager.instance.dispatcher("badgehide");
	}

	public static void setLogout(){
		setLogout(true);
	}

	public static String getUserProfileUrl(){
		return userProfileImageURL;
	}

	/**
	 * Clears only the in-memory value; the saved "profileurl" is restored by the next
	 * getLoginInfoFromPreference.
	 */
	public static void clearUserProfileImageURL(){
		userProfileImageURL = "";
	}
}
