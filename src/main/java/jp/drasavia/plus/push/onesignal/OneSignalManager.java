/*
 * Holds the app's static OneSignal setup. init configures the SDK and registers
 * NotificationOpenedHandler. sendTag and sendTags forward user attributes. setDeviceToken copies
 * the OneSignal push token and the Firebase token into GlobalInfoUser and reports them through
 * ApiUtil. init must run first, because it sets the debug flag that gates logging and it resets
 * the guard that lets setDeviceToken report once per init.
 */
package jp.drasavia.plus.push.onesignal;

import android.app.Application;

import com.google.firebase.iid.FirebaseInstanceId;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

public class OneSignalManager {

    /**
     * Tag keys used when user attributes are sent to OneSignal through sendTag or sendTags.
     */
    public static final String TAG_USER_GROUP_NO = "user_group_no";
    public static final String TAG_BALANCE_POINT = "balance_point";
    public static final String TAG_BALANCE_COIN = "balance_coin";
    public static final String TAG_LAST_PURCHASE_DATE = "last_purchase_date";
    public static final String TAG_IS_NOVICE = "is_novice";
    public static final String TAG_RENTAL_TIKET = "balance_rental_ticket";
    /**
     * Set only by init. It turns on logging in the tag and token methods and adds the test-only
     * steps in init.
     */
    private static boolean mIsDebug;

    public static void init(Application app, boolean isDebug){
        // Resetting here means that after each init, the next setDeviceToken call reports tokens
        // to the server again.
        isDidSetDeviceToken = false;
        mIsDebug = isDebug;
        // init
        try {
            // Location is never prompted. The device unsubscribes when system notifications are
            // turned off. Messages that arrive while the app is in focus still show as system
            // notifications, and taps go to NotificationOpenedHandler.
            OneSignal.startInit(app)
                .autoPromptLocation(false)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler( new NotificationOpenedHandler() )
                .init();
            if(isDebug)
                DebugUtil.v("##Push## ","[OneSignal] Init Success");
        }catch (Exception e){
            e.printStackTrace();
        }

        // send all tags
        if(isDebug){
            // Debug mode only: fetches the device's current tags and sends them back unchanged, so
            // every existing tag is sent again.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(JSONObject tags) {
                    OneSignal.sendTags(tags);
                }
            });

            // Debug mode also marks the device with PUSH_TEST=YES and, below, turns on verbose SDK
            // logging.
            sendTag("PUSH_TEST", "YES");

            // log level
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        }
    }

    public static void sendTags(JSONObject tags){
        try {
            if(mIsDebug){
                DebugUtil.v("##Push## ","[OneSignal] sendTags = " + tags.toString());
            }
            OneSignal.sendTags(tags);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendTag(String key, String value){
        try {
            if(mIsDebug){
                DebugUtil.v("##Push## ","[OneSignal] sendTag key = "+key+", value = "+value);
            }
            OneSignal.sendTag(key,value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Once-only guard for setDeviceToken, cleared again by init.
     */
    private static boolean isDidSetDeviceToken = false;

    public static void setDeviceToken(){
        if(!isDidSetDeviceToken){
            // A failure here is caught, so the server call and the flag below still happen. The
            // GlobalInfoUser fields not yet assigned keep their earlier values.
            try {
                OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
                GlobalInfoUser.registrationId = status.getSubscriptionStatus().getPushToken();

                // FireBaseトークン取得と更新
                GlobalInfoUser.fireBaserefreshedToken = FirebaseInstanceId.getInstance().getToken();

                if (mIsDebug){
                    DebugUtil.v("##Push## ", "[OneSignal] UserId = " +status.getSubscriptionStatus().getUserId());
                    DebugUtil.v("##Push## ","[OneSignal] token = " +status.getSubscriptionStatus().getPushToken());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            ApiUtil.getIns().setGCMDeviceToken();
            // The flag is set even if the token lookup failed. The report is not repeated until
            // init runs again.
            isDidSetDeviceToken = true;
        }
    }
}
