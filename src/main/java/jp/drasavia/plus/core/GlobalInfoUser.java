/*
 * Holds the signed-in user's profile, tokens, device UUID and coin balances in static fields
 * shared across the app, and mirrors most of them in the login.dat and uuid.dat preference files.
 * setLoginInfo parses a server login response into these fields and the DrasaviaState flags. Each
 * value is saved as it is read, and the saved value is used when a key is missing.
 * getLoginInfoFromPreference reloads the same keys from login.dat, and reset clears them.
 * setCoinCnt and loadPurchaseData refresh balances, while accountInfoError, guestRetry and
 * leaveReset drive the recovery dialogs shown after a login error; changes are broadcast as
 * EventManager events.
 */
package jp.drasavia.plus.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.onesignal.OneSignal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.drasavia.debug.DebugNotification;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.manager.LoginManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.dialog.LoginErrorFragment;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.plus.ui.setting.LoginFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller reads and writes one shared copy; the fields hold empty
 * strings and zeros until createUUID, getLoginInfoFromPreference or setLoginInfo fills them.
 */
public class GlobalInfoUser {
    public static long userNo;
    public static boolean isSmsAuth;
    public static boolean isGuest;

    public static String phoneNo = "";
    public static String deviceUUID = "";
    public static String refreshToken = "";
    public static String accessToken = "";
    public static String registrationId = "";
    public static String registMail = "";
    public static String mailSend = "";
	public static String userNeoID = "";
	public static String userID = "";
	public static String userAttribute = "";
    public static String userAttributeKey = "";
    public static String userNickname = "";
    public static String userSex = "";
    public static String userSexChar = "";
    public static String userBirth = "";
    public static String userProfileImageURL = "";
    public static String facebookName = "";
    public static String twitterName = "";
    /**
     * setCoinCnt and reset are the places here that assign the balances, and both keep
     * totalCoinCnt equal to freeCoinCnt + purchaseCoinCnt.
     */
    public static int purchaseCoinCnt = 0;
    public static int freeCoinCnt = 0;
    public static int totalCoinCnt = 0;
    public static int pointCnt = 0;
    public static String fireBaserefreshedToken = "";

    /**
     * Backing store for login data, opened once when the class loads; setLoginInfo writes through
     * it and getLoginInfoFromPreference reads the same keys back.
     */
    private static final PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("login.dat");

    /**
     * Resolves deviceUUID in this order: the value saved in uuid.dat, then the UUID in this app's
     * own login file, then the one in the PACKAGE_NAME_DRASAVIA login file, and finally a fresh
     * random UUID. Any value found outside uuid.dat is written back there, so later calls return
     * at the first check.
     */
    public static void createUUID() {
        String uuid = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "uuid.dat").getString("KEY_ANDROID_UUID");

        if (!TextUtils.isEmpty(uuid)) {
            deviceUUID = uuid;
            return;
        }

        if (LoginManager.instance.hasLoginFile()) {
            uuid = LoginManager.instance.getString("KEY_ANDROID_UUID");
        } else if (LoginManager.instance.hasLoginFile(LoginManager.PACKAGE_NAME_DRASAVIA)) {
            // The other package's UUID is reused only when its login file marks a guest; for a
            // registered account uuid stays empty and a random UUID is generated below.
            if (LoginManager.instance.getLoginInfoBoolean(LoginManager.PACKAGE_NAME_DRASAVIA, "isguest")) {
                uuid = LoginManager.instance.getString(LoginManager.PACKAGE_NAME_DRASAVIA, "KEY_ANDROID_UUID");
            }
        }

        if (!TextUtils.isEmpty(uuid)) {
            deviceUUID = uuid;
            PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "uuid.dat").setString("KEY_ANDROID_UUID", deviceUUID).save();
        } else {
            deviceUUID = UUID.randomUUID().toString();
            PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", deviceUUID).save();
        }
    }

    /**
     * Marks "islogin" true in the preferences together with the token, but leaves
     * DrasaviaState.isLogin as it is.
     */
    public static void setAccessToken(String accessToken) {
        GlobalInfoUser.accessToken = accessToken;
        pref.setBoolean("islogin", true).setString("token", GlobalInfoUser.accessToken).save();
    }

    /**
     * Reads a string from the response and saves it under prefKey. If the key is absent or not a
     * string, the JSONException path returns the last saved value instead, so a partial response
     * keeps the old data rather than blanking it.
     */
    private static String getLoginStringInfo(JSONObject json, String jsonKey, String prefKey) {
        String value = "";
        try {
            value = json.getString(jsonKey);
            pref.setString(prefKey, value).save();
        } catch (JSONException e) {
        	e.printStackTrace();
            value = pref.getString(prefKey);
        }
        return value;
    }

    /**
     * True only when the response value equals mustValue exactly, so with "Y" the values "Y" give
     * true and "y" or "N" give false. The result is saved, and a missing key falls back to the
     * saved flag.
     */
    private static boolean getLoginBooleanInfo(JSONObject json, String jsonKey, String mustValue, String prefKey){
        boolean value = false;
        try {
            value = TextUtils.equals(json.getString(jsonKey), mustValue);
            pref.setBoolean(prefKey, value).save();
        } catch (JSONException e) {
        	e.printStackTrace();
            value = pref.getBoolean(prefKey);
        }
        return value;
    }

    /**
     * Same write-through pattern for ints; a missing or non-numeric key returns the saved value,
     * or 0 if nothing was saved.
     */
    public static int getLoginIntInfo(JSONObject json, String jsonKey, String prefKey){
        int value = 0;
        try {
            value = json.getInt(jsonKey);
            pref.setInt(prefKey, value).save();
        } catch (JSONException e) {
        	e.printStackTrace();
            value = pref.getInt(prefKey, 0);
        }
        return value;
    }

    /**
     * Long variant of the same pattern; the fallback reads the long saved under prefKey.
     */
    public static long getLoginLongInfo(JSONObject json, String jsonKey, String prefKey) {
        long value = 0;
        try {
            value = json.getLong(jsonKey);
            pref.setLong(prefKey, value).save();
        } catch (JSONException e) {
        	e.printStackTrace();
            value = pref.getLong(prefKey);
        }
        return value;
    }

    /**
     * Rebuilds the in-memory login state from login.dat without any network call. isPolicyAgree is
     * set to false instead of read back, so it stays false until setLoginInfo reads it from a
     * response.
     */
    public static void getLoginInfoFromPreference(){
        String userid = pref.getString("userid");
        userID = userid;
        isGuest = pref.getBoolean("isguest", false);
        refreshToken = pref.getString("refreshtoken");
        userNickname = pref.getString("nickname");
        userBirth = pref.getString("birthday");
        userProfileImageURL = pref.getString("profileurl");
        userNeoID = pref.getString("neoid");
        userNo = pref.getLong("userno");
        registMail = pref.getString("mailAuth");
        mailSend = pref.getString("mailSend");
        userSex = pref.getString("sex");
        userSexChar = pref.getString("sexchar");
        facebookName = pref.getString("facebookName");
        twitterName = pref.getString("twitterName");
        DrasaviaState.isPolicyAgree = false;
        DrasaviaState.isLogin = pref.getBoolean("islogin");
        DrasaviaState.isLoginFromDrasavia = pref.getBoolean("isLoginFromDrasavia");
        DrasaviaState.isLoginFromFacebook = pref.getBoolean("isLoginFromFacebook");
        DrasaviaState.isLoginFromTwitter = pref.getBoolean("isLoginFromTwitter");
        accessToken = pref.getString("token");

        try {
            userAttribute = pref.getString("userattribute");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // In debug mode the diagnostic notification is refreshed with the restored identifiers;
        // the "" + prefix turns userNo into a string.
        if (DebugUtil.isDebugMode) {
            DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
        }
    }

    private static String getMd5String(String original) {
        String md5 = original;
        try {
            byte[] target = original.getBytes("UTF-8");
            MessageDigest md1 = MessageDigest.getInstance("MD5");
            byte[] targetDigested = md1.digest(target);
            BigInteger bi = new BigInteger(1, targetDigested);
            md5 = bi.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Overload for raw text: malformed JSON is logged and ignored, leaving every field unchanged.
     */
    public static void setLoginInfo(String jsonText) {
        try {
            JSONObject json = new JSONObject(jsonText);
            setLoginInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the login payload under a "data" object; when that object is missing the outer catch
     * swallows the error and nothing changes. Fields are filled through the get*Info helpers, so
     * each value is also persisted to login.dat or, if absent from the response, taken from it.
     */
    public static void setLoginInfo(JSONObject json) {
        try {
            json = json.getJSONObject("data");

            // optString yields an empty string for a missing key, so a response without neoIdNo
            // returns here before any flag is cleared.
            if (TextUtils.isEmpty(json.optString("neoIdNo")))
                return;

            // The login flags are cleared first and set again further down only from this
            // response, so a provider that is no longer linked does not stay flagged from an
            // earlier login. The "islogin" preference itself is not cleared here.
            DrasaviaState.isLogin = false;
            DrasaviaState.isLoginFromDrasavia = false;
            DrasaviaState.isLoginFromFacebook = false;
            DrasaviaState.isLoginFromTwitter = false;
            pref.setBoolean("isLoginFromDrasavia", false).setBoolean("isLoginFromFacebook", false)
                    .setBoolean("isLoginFromTwitter", false).save();

            isGuest = getLoginBooleanInfo(json, "guest", "Y", "isguest");
            isSmsAuth = getLoginBooleanInfo(json, "smsAuth", "Y", "issmsauth");
            phoneNo = getLoginStringInfo(json, "phoneNo", "phoneno");
            userID = getLoginStringInfo(json, "email", "userid");
            userNickname = getLoginStringInfo(json, "nickname", "nickname");
            userBirth = getLoginStringInfo(json, "birthday", "birthday");
            userProfileImageURL = getLoginStringInfo(json, "urlProfileImage", "profileurl");
            userNeoID = getLoginStringInfo(json, "neoIdNo", "neoid");
            userNo = getLoginLongInfo(json, "userNo", "userno");

            registMail = getLoginStringInfo(json, "mailAuth", "mailAuth");
            mailSend = getLoginStringInfo(json, "mailsend", "mailSend");
            // Policy agreement arrives as an int, and only exactly 1 counts as agreed.
            DrasaviaState.isPolicyAgree = getLoginIntInfo(json, "isPolicyAgree", "isPolicyAgree") == 1;
            
            DebugUtil.v("--------------- GlobalInfoUser  start ---------------");
            DebugUtil.v("GlobalInfoUser ; jsonobject", json.toString()); 
            DebugUtil.v("GlobalInfoUser ; userID", userID);
            DebugUtil.v("GlobalInfoUser ; userNickname", userNickname); 
            DebugUtil.v("GlobalInfoUser ; userBirth", userBirth); 
            DebugUtil.v("GlobalInfoUser ; userProfileImageURL", userProfileImageURL); 
            DebugUtil.v("GlobalInfoUser ; userNeoID", userNeoID); 
            DebugUtil.v("GlobalInfoUser ; userNo", userNo);
            DebugUtil.v("GlobalInfoUser ; registMail", registMail);  
            DebugUtil.v("GlobalInfoUser ; mailSend", mailSend); 
            DebugUtil.v("GlobalInfoUser ; isPolicyAgree", DrasaviaState.isPolicyAgree); 
            DebugUtil.v("--------------- GlobalInfoUser  end ---------------");
            
            try {
                // userAttribute first takes the last saved value from login.dat; the
                // getUserAttribute request below replaces it when that request succeeds.
                userAttribute = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "login.dat").getString("userattribute");
            } catch (Exception e) {
                e.printStackTrace();
            }

            DebugUtil.v("##DrasaviaConfig TEST##","set USERINFO 00",JSONUtil.has(json, "loginBonus"), userNo);
            // A loginBonus object is handed to LoginEventManager; without one, any reward data
            // left from before is cleared.
            if(JSONUtil.has(json, "loginBonus")) {
                JSONObject loginRewardObj = json.optJSONObject("loginBonus");
                LoginEventManager.getIns().setData(loginRewardObj);
            } else {
                LoginEventManager.getIns().clearDataLoginReward();
            }

            // LoginEventFragment
            try {
                // Failures in the event and gacha setup are swallowed so they cannot stop the rest
                // of the login processing.
                LoginEventFragment.setLoginEvent(json);
            } catch (Exception e) {
            }

            // GachaEventFragment
            try {
                // isNull is true for a missing key as well as for an explicit null, so the
                // remaining time is updated only when the server sends a value.
                if(!json.isNull("plusGachaRemainTime")) {
                    GachaEventFragment.setGachaRemainTime(json.optLong("plusGachaRemainTime"));
                }

            } catch (Exception e) {
            }

            try {
                // The sex code is mapped to a display label. An empty value gives a fixed unset
                // label and an empty userSexChar, "M" gives one label, and any other value gives
                // the other. The raw code is kept in userSexChar, and both are saved so that a
                // missing key falls back to the stored pair.
                if("".equals(json.getString("sex"))){
                    userSex = "\u672a\u8a2d\u5b9a";
                    userSexChar = "";
                } else {
                    userSexChar = json.getString("sex");
                    userSex = json.getString("sex").equals("M") ? "\u7537" : "\uf981";
                }
                pref.setString("sex", userSex).save();
                pref.setString("sexchar", userSexChar).save();
            } catch (JSONException e) {
            	e.printStackTrace();
                userSex = pref.getString("sex");
                userSexChar = pref.getString("sexchar");
            }


            // The user counts as logged in only with a neo ID. The Drasavia flag additionally needs
            // an email.
            if (!userNeoID.equals("")) {
                DrasaviaState.isLogin = true;
                pref.setBoolean("islogin", true).save();

                if (!userID.equals("")) {
                    DrasaviaState.isLoginFromDrasavia = true;
                    pref.setBoolean("isLoginFromDrasavia", true).save();
                }

                try {
                    // Each snsList entry whose connect field is the string "true" sets the
                    // matching provider flag and saves its screen name; other providers are
                    // skipped. A malformed entry ends the loop early, and flags already set stay
                    // set.
                    JSONArray  snsListJson = json.getJSONArray("snsList");

                    for (int i = 0; i < snsListJson.length(); i++) {
                        JSONObject object = snsListJson.getJSONObject(i);
                        if (object.getString("connect").equals("true")) {
                            if (object.getString("provider").equals("facebook")){
                                DrasaviaState.isLoginFromFacebook = true;
                                pref.setBoolean("isLoginFromFacebook", true).save();
                                facebookName = object.getString("screenName");
                                pref.setString("facebookName", facebookName).save();
                            } else if (object.getString("provider").equals("twitter")) {
                                DrasaviaState.isLoginFromTwitter = true;
                                pref.setBoolean("isLoginFromTwitter", true).save();
                                twitterName = object.getString("screenName");
                                pref.setString("twitterName", twitterName).save();
                            }
                        }
                    }
                } catch (JSONException e) {
                	e.printStackTrace();
                }

                // Runs asynchronously: the "login" event below is dispatched without waiting for
                // this response.
                ApiUtil.getIns().getUserAttribute(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String resultText, Object addData) {
                        try {
                            JSONObject json = new JSONObject(resultText);

                            if (json.optInt("result") == 200) {
                                JSONObject objectValue = json.optJSONObject("data");
                                userAttribute = JSONUtil.get(objectValue, "userattr", "");
                                PreferenceManager.instance.pref("login.dat").setString("userattribute", userAttribute).save();
                                userAttributeKey = JSONUtil.get(objectValue, "userattrkey", "");

                                // Attribute values are split on "_" and keys on ",", then paired
                                // by index up to the shorter list. For example, values "a_b_c"
                                // with keys "k1,k2" send the tags k1=a and k2=b, and the extra
                                // value is dropped.
                                if (!userAttribute.isEmpty() && !userAttributeKey.isEmpty()) {
                                    String[] attrArray = userAttribute.split("_");
                                    String[] attrkeyArray = userAttributeKey.split(",");

                                    int length = attrArray.length > attrkeyArray.length ? attrkeyArray.length : attrArray.length;

                                    if (length > 0) {
                                        JSONObject tags = new JSONObject();
                                        for (int i = 0; i < length; i++) {
                                            tags.put(attrkeyArray[i], attrArray[i]);
                                        }
                                        OneSignal.sendTags(tags);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(ConnectState errorState, String errorMessage, String resultText, Object addData) {
                    }
                });


				// Listeners hear "login" only inside this branch, after all the flags and names
				// above are set.
				EventManager.instance.dispatcher("login");
			}

            if (DebugUtil.isDebugMode) {
                DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
            }
        }catch (Exception e){
			e.printStackTrace();
        }
    }

    /**
     * Parses a balance response whose data.coin holds purchase and free counts and an optional
     * point count, which is 0 when absent. totalCoinCnt is the sum of free and purchase coins, so
     * 30 free and 120 purchased give 150.
     */
    public static void setCoinCnt(String resultText) {
        try {
            Map<String, Integer> map = new HashMap<String, Integer>();
            JSONObject json = new JSONObject(resultText);

            if (json.getInt("result") == 200) {
                JSONObject dataObj = json.getJSONObject("data");
                map.put("purchase", dataObj.getJSONObject("coin").getInt("purchase"));
                map.put("free", dataObj.getJSONObject("coin").getInt("free"));
                map.put("point", dataObj.getJSONObject("coin").optInt("point", 0));
            }
            freeCoinCnt = map.get("free");
            purchaseCoinCnt = map.get("purchase");
            totalCoinCnt = freeCoinCnt + purchaseCoinCnt;
            pointCnt = map.get("point");
            EventManager.instance.dispatcher("settingpointcountforuserinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sync balances to push tags
        try {
            // This block runs even when parsing above failed, so in that case the tags carry
            // whatever balances were held before.
            OneSignalManager.sendTag("balance_coin", String.valueOf(totalCoinCnt));
            OneSignalManager.sendTag("balance_point", String.valueOf(pointCnt));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the saved UUID before calling createUUID, so the uuid.dat check fails and the UUID is
     * taken from a login file or generated afresh.
     */
    public static void resetUUID() {
        deviceUUID = "";
        PreferenceManager.instance.pref("uuid.dat").setString("KEY_ANDROID_UUID", "").save();
        createUUID();
    }

    /**
     * Clears in-memory identity, tokens and balances, then writes the cleared values to login.dat.
     * Because the fields are cleared before the write, the saved token, user number, neo ID and
     * attribute become empty or 0. Other saved keys, such as nickname and isguest, are not
     * rewritten here.
     */
    public static void reset(){
        DrasaviaState.isLogin = false;
        DrasaviaState.isLoginFromDrasavia = false;
        DrasaviaState.isLoginFromFacebook = false;
        DrasaviaState.isLoginFromTwitter = false;
        DrasaviaState.isPolicyAgree = false;
        userNo = 0;
        userNeoID = "";
        accessToken = "";
        userID = "";
        userNickname = "";
        facebookName = "";
        twitterName = "";
        userProfileImageURL = "";
        userAttribute = "";
        totalCoinCnt = 0;
        freeCoinCnt = 0;
        purchaseCoinCnt = 0;
        DrasaviaState.reviewTitle = "";
        DrasaviaState.reviewUrl = "";
        //remove login info
        pref.setBoolean("islogin", false).setString("token", accessToken)
        .setLong("userno", userNo).setString("neoid", userNeoID)
        .setString("userattribute", userAttribute).save();

        // Zero clears the gacha countdown; the "logout" and "badgehide" events then let listeners
        // refresh.
        GachaEventFragment.setGachaRemainTime(0L);

        EventManager.instance.dispatcher("logout");
        EventManager.instance.dispatcher("badgehide");

        if (DebugUtil.isDebugMode) {
            DebugNotification.getIns().setUserInfo("" + userID, "" + userNeoID, "" + userNo);
        }
    }

    /**
     * Asks the server for the account status after a login error. Status "Y" leads to guestRetry
     * for guests and to the login screen otherwise, and any other status opens the leave-reset
     * dialog. A response whose result is not 200 does nothing, while a parse failure or network
     * error falls back to the same guest/login choice. context must be an Activity, since it is
     * cast to open the login screen.
     */
    public static void accountInfoError(final Context context) {
        ApiUtil.getIns().getUserStatus(new Api.IResponseListener() {
            @Override
            public void onComplete(String resultText, Object addData) {
                try {
                    JSONObject json = new JSONObject(resultText);
                    if (json.optInt("result") == 200) {
                        JSONObject dataObject = json.getJSONObject("data");

                        String status = dataObject.optString("status");
                        if (TextUtils.equals(status, "Y")) {
                            if (isGuest) {
                                GlobalInfoUser.guestRetry(context);
                            } else {
                                DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                            }
                        } else {
                            leaveReset(context);
                        }
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                    if (isGuest) {
                        GlobalInfoUser.guestRetry(context);
                    } else {
                        DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                    }
                }
            }

            @Override
            public void onError(ConnectState errorState, String errorMessage, String resultText, Object addData) {
                if (isGuest) {
                    GlobalInfoUser.guestRetry(context);
                } else {
                    DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
                }
            }
        });
    }

    // 게스트 토큰오류 재시도 및 초기화
    public static void guestRetry(final Context context) {
        // The anonymous listener below keeps its own state for this dialog. retryCnt counts failed
        // attempts, tempUUID holds the UUID to restore after a failed second attempt, and
        // tempErrorMsg keeps the error from the first recovery request.
        final LoginErrorFragment dlg = LoginErrorFragment.newInstance("guestretry");

        dlg.setCallbackListener(new LoginErrorFragment.CallbackListener() {
            int retryCnt = 0;
            String tempUUID = "";
            String tempErrorMsg = "";

            @Override
            public void onBtn1(final Activity activity) {
                // Both retry buttons start a recovery with the current deviceUUID as the first
                // attempt.
                requestRecover(activity, false);
            }

            @Override
            public void onBtn2(final Activity activity) {
                requestRecover(activity, false);
            }

            @Override
            public void onBtn3(final Activity activity) {
                // A reset needs confirmation first: only the popup's button wipes the guest
                // identity.
                PopupDialog.create(activity).setTitleText(R.string.login_alert_caution)
                        .setContentText(R.string.login_error_reset_dialog_content)
                        .setButton(R.string.login_error_reset, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NClickUtil.nclick("tw.AccountError.GuestError.resetConfirmBT", "", "", "");
                        // Order matters here. reset clears login state, destroyGuest and resetUUID
                        // drop the old guest identity and UUID, and initLogin runs before a new
                        // guest is registered or login info is reloaded.
                        reset();
                        LoginManager.instance.destroyGuest();
                        resetUUID();
                        LoginManager.instance.initLogin();

                        if (context instanceof Activity) {
                            ProgressManager.getIns().showProgress((Activity) context);
                        }
                        // isGuestRegist chooses between registering a new guest, which closes the
                        // dialog and clears isLoginTokenError on success, and only reloading
                        // application and login info.
                        if (DrasaviaState.isGuestRegist) {
                            LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
                                @Override
                                public void onComplete() {
                                    ToastUtil.showShort(R.string.login_error_reset_ok);
                                    ProgressManager.getIns().hideProgress();
                                    activity.finish();
                                    DrasaviaState.isLoginTokenError = false;
                                }


                                @Override
                                public void onError(String resultText) {

                                    ProgressManager.getIns().hideProgress();
                                    ToastUtil.showShort(resultText);
                                }
                            });
                        } else {
                            ApiUtil.getIns().getApplicationInfoAndLoginInfo(new Api.IResponseListener() {
                                @Override
                                public void onComplete(String resultText, Object addData) {
                                    activity.finish();
                                }

                                @Override
                                public void onError(ConnectState errorState, String errorMessage, String resultText, Object addData) {
                                    ToastUtil.showShort(errorMessage);
                                }
                            });
                        }
                    }
                }).show();
                NClickUtil.nclick("tw.AccountError.GuestError.resetBT", "", "", "");
            }

            @Override
            public void onLink1(Activity activity) {
                ActivityUtil.startActivityWebview(activity, GlobalInfoPath.getURLtoInquiryPage(), activity.getResources().getString(R.string.inquiry));
            }

            @Override
            public void onLink2(Activity activity) {
                // The error dialog closes first, and then the login screen opens from the original
                // context.
                activity.finish();
                DialogActivity.startActivity((Activity) context, LoginFragment.newInstance(), true, false, true);
            }

            @Override
            public void onCancel(Activity activity) {
            }


            // 복구 성공 시 완료 메세지를 띄우면서 activity finish()
            private void complete(Activity activity) {
                ToastUtil.showShort(R.string.login_error_recover_ok);
                ProgressManager.getIns().hideProgress(activity);
                activity.finish();
                DrasaviaState.isLoginTokenError = false;
            }

            private void error(Activity activity, String errorMsg) {
                retryCnt++;
                ToastUtil.show(errorMsg);
                ProgressManager.getIns().hideProgress(activity);

                // Every failure is counted, but the dialog UI switches with changeUI(true) only on
                // the first one.
                if (retryCnt == 1) {
                    dlg.mLoginAlertView.changeUI(true);
                }
            }

            // isPLUSRetry is false for a button press and true for the second attempt, which is
            // made with the UUID taken from the PACKAGE_NAME_DRASAVIA login file.
            private void requestRecover(final Activity activity, final boolean isPLUSRetry) {

                ProgressManager.getIns().showProgress(activity);
                ApiUtil.getIns().recoverGuest(new Api.IResponseListener() {
                    @Override
                    public void onComplete(String resultText, Object addData) {
                        if (isPLUSRetry) {
                            // A recovery that succeeds with the borrowed UUID keeps it by saving
                            // it to uuid.dat.
                            PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "uuid.dat").setString("KEY_ANDROID_UUID", deviceUUID).save();
                        }
                        complete(activity);
                    }

                    @Override
                    public void onError(ConnectState errorState, String errorMessage, String resultText, Object addData) {
                        // A failed second attempt reports the error and restores the original
                        // UUID. A failed first attempt saves its message and tries the other login
                        // file before reporting anything.
                        if (isPLUSRetry) {
                            error(activity, errorMessage);
                            deviceUUID = tempUUID;
                        } else {
                            tempErrorMsg = errorMessage;
                            requestRecoverRetryDrasaviaUUID(activity);
                        }

                    }
                });
                NClickUtil.nclick("tw.AccountError.GuestError.retryBT", "", "", "");
            }

            // A second attempt is made only when the other package's login file decrypts, belongs
            // to the same neo ID and holds a different UUID. In that case deviceUUID is switched
            // to that UUID and the original is kept in tempUUID. Every other case reports the
            // first error without retrying, so a button press makes at most two requests.
            public void requestRecoverRetryDrasaviaUUID(final Activity activity) {
                if (LoginManager.instance.hasLoginFile(LoginManager.PACKAGE_NAME_DRASAVIA)) {
                    JSONObject json = LoginManager.instance.getDecryptLoginJson(LoginManager.PACKAGE_NAME_DRASAVIA);
                    if (json == null) {
                        error(activity, tempErrorMsg);
                    }else {
                        LoginManager.LoginFileInfo loginInfo = LoginManager.instance.convertLoginInfo(json);
                        if (TextUtils.equals(userNeoID, loginInfo.neoId) && !TextUtils.equals(deviceUUID, loginInfo.uuid)) {
                            tempUUID = deviceUUID;
                            deviceUUID = loginInfo.uuid;
                            requestRecover(activity, true);
                        } else {
                            error(activity, tempErrorMsg);
                        }
                    }
                } else {
                    error(activity, tempErrorMsg);
                }
            }
        });

        DialogActivity.startActivity((Activity) context, dlg, true, false, true);
    }

    // 가입파기 초기화
    public static void leaveReset(final Context context) {
        // Offers only a reset. Button 1 clears login state, removes stored accounts through
        // DrasaviaAccountManager, replaces the UUID and registers a new guest; the other buttons
        // and the second link do nothing.
        LoginErrorFragment dlg = LoginErrorFragment.newInstance("reavingreset");

        dlg.setCallbackListener(new LoginErrorFragment.CallbackListener() {
            @Override
            public void onBtn1(final Activity activity) {
                NClickUtil.nclick("tw.AccountError.ResignError.resetConfirmBT", "", "", "");
                reset();
                LoginManager.instance.destroyGuest();
                DrasaviaAccountManager.getInstance(context).allremove();
                resetUUID();
                ProgressManager.getIns().showProgress(activity);
                LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
                    @Override
                    public void onComplete() {
                        ToastUtil.showShort(R.string.login_error_reset_ok);
                        ProgressManager.getIns().hideProgress();
                        activity.finish();
                    }

                    @Override
                    public void onError(String message) {
                        ProgressManager.getIns().hideProgress();
                        ToastUtil.showShort(message);
                    }
                });
                NClickUtil.nclick("tw.AccountError.ResignError.resetBT", "", "", "");
            }

            @Override
            public void onLink1(Activity activity) {
                ActivityUtil.startActivityWebview(activity, GlobalInfoPath.getURLtoInquiryPage(), activity.getResources().getString(R.string.inquiry));
            }

            @Override
            public void onLink2(Activity activity) {
            }

            @Override
            public void onBtn2(Activity activity) {
            }

            @Override
            public void onBtn3(Activity activity) {
            }

            @Override
            public void onCancel(Activity activity) {
            }
        });

        DialogActivity.startActivity((Activity) context, "", dlg, true, false, true, 100, true);
    }

    public static String getUserProfileUrl() {
        return userProfileImageURL;
    }

    public static void clearUserProfileImageURL() {
        userProfileImageURL = "";
    }

    /**
     * Requests the purchased coin info and passes the raw response to setCoinCnt. Success and
     * failure are each logged with an nclick event, and the failure event carries the error state
     * value and message.
     */
    public static void loadPurchaseData() {
        ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {
            @Override
            public void onComplete(String resultText, Object addData) {
                try {
                    setCoinCnt(resultText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NClickUtil.nclick("tw.coin.userinfo.success", "", "", "");
            }

            @Override
            public void onError(ConnectState errorState, String errorMessage, String resultText, Object addData) {
                NClickUtil.nclick("tw.coin.userinfo.error", null, errorState.getValue() + "", errorMessage);
            }
        });
    }

    /**
     * Returns -1 when the birthday is empty or not in "yyyy.MM.dd" form. Otherwise it takes the
     * year difference and subtracts one if today's month and day come before the birthday's. For
     * example, with a year difference of 24, 28 February today and 2 March for the birthday, the
     * result is 23.
     */
    public static int getAge() {
        // Stays -1 when userBirth is empty or parsing throws, because age is assigned only after a
        // successful parse.
        int age = -1;
        try {
            if (!TextUtils.isEmpty(userBirth)) {
                Calendar today = Calendar.getInstance();
                Calendar birthDay = Calendar.getInstance();

                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
                birthDay.setTime(sdfDate.parse(userBirth));

                age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);

                // Month and day are packed into one comparable number. Calendar.MONTH is
                // zero-based, so 15 July becomes 6*100+15 = 615 and 3 January becomes 3.
                // Multiplying by 100 keeps any day, which is at most 31, from reaching the next
                // month's range.
                int todayDay = today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
                int birthDayDay = birthDay.get(Calendar.MONTH) * 100 + birthDay.get(Calendar.DAY_OF_MONTH);

                if (todayDay < birthDayDay) {
                    age--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return age;
    }
}
