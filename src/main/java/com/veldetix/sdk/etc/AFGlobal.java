/*
 * Holds SDK-wide constants and static listener slots, and routes lifecycle events (session start
 * and finish, user change, logic value change, push registration change) to the push, purchase and
 * request managers. A push registration that arrives before the market app id is known is deferred
 * through shouldUpdatePushRegistration: onPushRegistrationChanged sets the flag, onFinishSession
 * consumes it once the id is present, and onStartSession clears it while cancelling any
 * outstanding registration. Each setter replaces the previous listener, and the event methods
 * check for null before calling one.
 */
package com.veldetix.sdk.etc;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.AFExceptionListener;
import com.veldetix.sdk.AFLoadListener;
import com.veldetix.sdk.iap.AFPromotionListener;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardItemListener;
import com.veldetix.sdk.util.AFLogger;

public class AFGlobal {

    public static final String SDK_VERSION = "2.5.0";

    public static final String STYLEABLE_NAME = "veldetix";
    public static final int INTERSTITIAL_IMAGE_SIZE_INDEX = 0;
    public static final int INVALID_IMAGE_SIZE_INDEX = -1;
    public static final int INVALID_EVENT_INDEX = -1;
    /**
     * Built once at class load from SDK_VERSION, giving "VeldeTix Android 2.5.0".
     */
    public static final String USER_AGENT = "VeldeTix Android " + SDK_VERSION;

    public enum DEFAULT_VIEW_TYPE {
        NATIVE, WEB, INVALID
    }

    public enum SCREEN_ORIENTATION {
        INVALID, PORTRAIT, LANDSCAPE,
    }

    public enum OS_TYPE {
        INVALID, IOS, ANDROID
    }

    public enum NETWORK_STATUS {
        NONE, WI_FI, MOBILE
    }

    public static final class asset {
        public static final String bar_background_image = "fresca_top.png";
        public static final String logo_image = "fresca_logo.png";
        public static final String close_button_image = "fresca_btn_close.png";
        public static final String push_btn_default = "fresca_push_btn_d.png";
        public static final String push_btn_pressed = "fresca_push_btn_s.png";
        public static final String push_btn_focused = "fresca_push_btn_f.png";
    }

    private static AFExceptionListener exceptionListener = null;
    private static AFLoadListener loadListener = null;
    private static AFRewardItemListener rewardItemListener = null;
    private static AFPromotionListener promotionListener = null;
    private static AFContentRequestListener contentRequestListener = null;

    // Set when a push registration change arrives before the market app id is known
    private static boolean shouldUpdatePushRegistration = false;

    public static AFContentRequestListener getContentRequestListener() {
        return contentRequestListener;
    }

    public static AFPromotionListener getPromotionListener() {
        return promotionListener;
    }

    public static AFRewardItemListener getRewardItemListener() {
        return rewardItemListener;
    }

    /**
     * With no listener the exception is only logged, and only in test mode; otherwise it is
     * dropped. With a listener it is handed over and nothing is logged.
     */
    public static void onExceptionCaught(AFException e) {
        if (exceptionListener == null) {
            if (AFConfig.isTestMode())
                AFLogger.e_ex("onException() = " + e.getMessage());
        } else {
            exceptionListener.onExceptionCaught(e);
        }
    }

    /**
     * At most one branch runs, and both need a non-null market app id. A deferred push
     * registration takes precedence, so when purchases are also pending they wait for a later
     * session finish.
     */
    public static void onFinishSession() {

        if(shouldUpdatePushRegistration && AFUserProfile.getInstance().getDeviceMarketAppId() != null) {
            AFLogger.d("onFinishSession = AFPushManager.requestRegistration");
            AFPushManager.getInstance().requestRegistration();

            // Cleared only after the request is issued, so the registration is replayed at most
            // once per deferral.
            shouldUpdatePushRegistration = false;
        }
        else if (!AFPurchaseManager.getInstance().isEmpty() && AFUserProfile.getInstance().getDeviceMarketAppId() != null) {
            AFLogger.d("onFinishSession = AFPurchaseManager.startRequest");
            AFPurchaseManager.getInstance().resetRetry();
            AFPurchaseManager.getInstance().startRequest();
        }
        else {
            AFLogger.d("onFinishSession = do nothing");
        }

        // Runs after whichever branch was taken, including the "do nothing" case, so queued
        // requests go out at every session finish.
        AFRequestManager.getInstance().sendQueuedRequests();
    }

    public static void onLogicValueChanged() {
        AFRequestManager.getInstance().clearCacheByLogics();
        AFLogger.d("onLogicValueChanged");
    }

    /**
     * Registers immediately when the market app id is known; otherwise the flag makes the next
     * onFinishSession that sees an id perform the registration.
     */
    public static void onPushRegistrationChanged() {

        if (AFUserProfile.getInstance().getDeviceMarketAppId() != null) {
            AFLogger.d("onPushRegistrationChanged = true");
            AFPushManager.getInstance().requestRegistration();
            shouldUpdatePushRegistration = false;
        } else {
            AFLogger.d("onPushRegistrationChanged = enqueue");
            shouldUpdatePushRegistration = true;
        }
    }

    public static void onStartLoad() {
        if (loadListener != null)
            loadListener.onStart();
    }

    /**
     * Starting a session discards a deferred registration, so a change queued earlier is not
     * replayed at finish unless onPushRegistrationChanged is called again.
     */
    public static void onStartSession() {
        AFLogger.d("onStartSession = cancelRegistrationRequest");
        AFPushManager.getInstance().cancelRegistrationRequest();

        AFConfig.stopCustomParameterTimer();

        shouldUpdatePushRegistration = false;
    }

    /**
     * Per-user state is reset first (custom parameters, request caches, purchase action tracking)
     * so that the sign-in request issued last runs against the new user's clean state.
     */
    public static void onUserChanged() {
        AFConfig.initializeCustomParameters();
        AFRequestManager.getInstance().clearCacheByUserChanging();
        AFPurchaseManager.getInstance().clearActionTracking();
        AFRequestManager.getInstance().requestUserSignIn();
    }

    /**
     * Passing null removes the listener; the event methods check for null before calling it.
     */
    public static void setContentRequestListener(AFContentRequestListener l) {
        contentRequestListener = l;
    }

    public static void setExceptionListener(AFExceptionListener l) {
        exceptionListener = l;
    }

    public static void setLoadListener(AFLoadListener l) {
        loadListener = l;
    }

    public static void setPromotionListener(AFPromotionListener l) {
        promotionListener = l;
    }

    public static void setRewardItemListener(AFRewardItemListener l) {
        rewardItemListener = l;
    }

}
