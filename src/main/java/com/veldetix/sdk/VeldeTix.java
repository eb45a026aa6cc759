/*
 * Serves as the SDK's public entry point, a singleton facade that forwards every call to
 * configuration, push, request, view, purchase, reward and user-profile managers. Static methods
 * work without an instance, while instance methods are reached through getInstance, which also
 * records the launched activity in AFActivityManager. Later calls such as load, startSession,
 * getTestDeviceId and the reward and referrer methods read their activity or application context
 * from that manager. The API key must be set before load or startSession, because both stop and
 * report NO_APIKEY when it is null or empty. Failures these methods detect are passed to
 * AFGlobal.onExceptionCaught rather than thrown.
 */
package com.veldetix.sdk;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUserType;
import com.veldetix.sdk.iap.AFPromotionListener;
import com.veldetix.sdk.iap.AFPurchase;
import com.veldetix.sdk.iap.AFPurchaseExceptionListener;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.packet.AFImageCacheTable;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.push.AFPushNotification;
import com.veldetix.sdk.referer.AFRefererReciever;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardItem;
import com.veldetix.sdk.reward.AFRewardItemListener;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;
import com.veldetix.sdk.view.AFViewManager;

import java.util.List;

public class VeldeTix {
    /**
     * Created lazily by getInstance and shared by all callers; the object itself holds no state,
     * so every instance method works on the managers' shared state.
     */
    private static VeldeTix instance = null;
    
    
    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private VeldeTix() {
        // Empty
    }
    
    public static AFPushNotification generateAFPushNotification(Context context, Intent intent, Class<?> activityClass, String message, int icon, long timeout) {
        return AFPushManager.generateAFPushNotification(context, intent, activityClass, message, icon, timeout);
    }
    
    
    @Deprecated
    public static Notification generateNotification(Context context, Intent intent, Class<?> activityClass, String message, int icon, long timeout) {
        return AFPushManager.generateNotification(context, intent, activityClass, message, icon, timeout);
    }
    
    
    /**
     * Synchronized so concurrent first calls create only one instance. The instance is created
     * even when the activity is null, but that case reports NO_ACTIVITY and returns null, so
     * callers must check the result. Each non-null call replaces the activity that later instance
     * methods use.
     */
    public synchronized static VeldeTix getInstance(Activity launchedActivity) {
        if (null == instance) {
            instance = new VeldeTix();
        }
        
        if (null == launchedActivity) {
            AFException exception = new AFException(AFExceptionCode.NO_ACTIVITY);
            AFLogger.e_ex(exception.getMessage());
            AFGlobal.onExceptionCaught(exception);
            return null;
        } else {
            // The returned view manager is discarded; the call only makes sure the view manager is
            // obtained before the activity is stored.
            AFViewManager.getInstance();
            AFActivityManager.getInstance().setActivity(launchedActivity);
        }
        
        return instance;
    }
    
    
    /**
     * Converts the request manager's millisecond timeout to seconds by integer division, so
     * fractions are dropped, e.g. 2500 ms is reported as 2.
     */
    public static int getTimeoutInterval() {
        long timeoutInterval = AFRequestManager.getInstance().getTimeout();
        
        return (int) (timeoutInterval / 1000);
    }
    
    
    public static void handleBaiduPushRegistration(Intent intent) {
        AFPushManager.handleBaiduPushRegistration(intent);
    }
    
    
    public static void handlePushRegistration(String deviceToken) {
        AFPushManager.setPushRegistrationId(deviceToken);
    }
    
    
    public static boolean isFrescaNotification(Intent intent) {
        return AFPushManager.isFrescaNotification(intent);
    }
    
    
    public static boolean isUserClickedDefaultView() {
        return AFViewManager.getInstance().isUserClickedDefaultView();
    }
    
    
    /**
     * Must be called before load or startSession, which both refuse to run with a null or empty
     * key.
     */
    public static void setApiKey(String apiKey) {
        AFConfig.setApiKey(apiKey);
    }
    
    
    @Deprecated
    public static void setCustomParameter(int index, long value) {
        AFConfig.setCustomParameter(index, value);
    }
    
    
    @Deprecated
    public static void setCustomParameter(int index, boolean value) {
        AFConfig.setCustomParameter(index, value);
    }
    
    
    /**
     * Receives the exceptions that this class reports through AFGlobal.onExceptionCaught instead
     * of throwing them.
     */
    public static void setExceptionListener(AFExceptionListener l) {
        AFGlobal.setExceptionListener(l);
    }
    
    @Deprecated
    public static void setInAppPurchaseCount(int count) {
        AFConfig.setInAppPurchaseCount(count);
    }
    
    
    @Deprecated
    public static void setIsInAppPurchasedUser(boolean isInAppPurchasedUser) {
        AFConfig.setIsInAppPurchasedUser(isInAppPurchasedUser);
    }
    
    
    public static void setLoadListener(AFLoadListener l) {
        AFGlobal.setLoadListener(l);
    }
    
    
    public static void setPromotionListener(AFPromotionListener l) {
        AFGlobal.setPromotionListener(l);
    }
    
    
    public static void setPushRegistrationId(String registrationId) {
        AFPushManager.setPushRegistrationId(registrationId);
    }
    
    
    public static void setRewardItemListener(AFRewardItemListener listener) {
        AFGlobal.setRewardItemListener(listener);
    }
    
    
    public static void setTestMode(boolean isTestMode) {
        AFConfig.setTestMode(isTestMode);
    }
    
    
    /**
     * Takes seconds and stores milliseconds, e.g. 30 becomes 30000; getTimeoutInterval converts
     * back, returning 30.
     */
    public static void setTimeoutInterval(int timeoutIntervalInSeconds) {
        // The multiplication is done in int arithmetic before the result is widened to long.
        long timeoutInterval = timeoutIntervalInSeconds * 1000;
        
        AFRequestManager.getInstance().setTimeout(timeoutInterval);
    }
    
    public static void showNotification(Context context, Intent intent, Class<?> activityClass, String message, int icon, long timeout) {
        AFPushManager.showNotification(context, intent, activityClass, message, icon, timeout);
    }
    
    
    public static void showNotification(AFPushNotification notification) {
        AFPushManager.showNotification(notification);
    }
    
    
    /**
     * Cancels every request pending in the shared request manager, not only those started through
     * this instance.
     */
    public void cancel() {
        AFRequestManager.getInstance().cancelAllRequests();
    }
    
    
    public void cancelPromotionPurchase() {
        AFPurchaseManager.getInstance().clearActionTracking();
    }

    
    /**
     * Passes false, so archived reward items are not checked; the deprecated overload lets the
     * caller choose.
     */
    public void checkRewardItems() {
        AFRewardManager.checkRewardItems(AFActivityManager.getInstance().getApplicationContext(), false);
    }
    
    
    @Deprecated
    public void checkRewardItems(boolean isCheckArchivedItems) {
        AFRewardManager.checkRewardItems(AFActivityManager.getInstance().getApplicationContext(), isCheckArchivedItems);
    }
    
    
    /**
     * Clears the image cache first, then the request manager's cache.
     */
    public void clearCache() {
        AFImageCacheTable.getInstance().clear();
        AFRequestManager.getInstance().clearCache();
    }
    
    
    public void closeDefaultView() {
        AFViewManager.getInstance().closeDefaultView(true);
    }
    
    
    @Deprecated
    public List<AFRewardItem> getAvailableRewardItems() {
        return AFRewardManager.getAvailableRewardItems(AFActivityManager.getInstance().getApplicationContext());
    }
    
    
    public boolean getCustomParameterBooleanValue(int index) {
        return AFConfig.getBooleanCustomParameter(index);
    }
    
    
    public boolean getCustomParameterBooleanValue(String event_name) {
        return AFConfig.getBooleanCustomParameter(event_name);
    }
    
    
    public long getCustomParameterValue(int index) {
        return AFConfig.getCustomParameter(index);
    }
    
    
    public long getCustomParameterValue(String eventName) {
        return AFConfig.getCustomParameter(eventName);
    }
    
    
    public int getDefaultViewVisibility() {
        return AFViewManager.getInstance().getDefaultViewVisibility();
    }
    
    
    @Deprecated
    public int getNumberOfInAppPurchases() {
        return AFConfig.getInAppPurchaseCount();
    }
    
    
    public String getReferrer() {
        return AFRefererReciever.getReferrer(AFActivityManager.getInstance().getApplicationContext());
    }
    
    
    public String getSignnedUserId() {
        return AFUserProfile.getInstance().getUserId();
    }
    
    
    /**
     * Device data is fetched only when no unique id is cached yet, using the stored activity. If
     * fetching fails, the exception is reported and the id is still returned, so the result may be
     * null.
     */
    public String getTestDeviceId() {
        DeviceInfo device = DeviceInfo.sharedDevcie();
        if (null == device.uniqueId) {
            try {
                device.fetchData(AFActivityManager.getInstance().getActivity());
            } catch (Exception e) {
                AFException exception = new AFException(e);
                AFGlobal.onExceptionCaught(exception);
            }
        }
        return device.uniqueId;
    }
    
    
    public boolean hasCustomParameterValue(int index) {
        return AFConfig.hasCustomParameter(index);
    }
    
    
    public boolean hasCustomParameterValue(String eventName) {
        return AFConfig.hasCustomParameter(eventName);
    }
    
    
    /**
     * Delegates with an increment of 1, so both integer-keyed overloads end in
     * AFConfig.incrCustomParameter.
     */
    public void incrCustomParameterValue(int index) {
        incrCustomParameterValue(index, 1);
    }
    
    
    public void incrCustomParameterValue(int index, long increment) {
        AFConfig.incrCustomParameter(index, increment);
    }
    
    
    /**
     * Same default increment of 1 as the integer-keyed form, but keyed by event name.
     */
    public void incrCustomParameterValue(String eventName) {
        incrCustomParameterValue(eventName, 1);
    }
    
    
    public void incrCustomParameterValue(String eventName, long increment) {
        AFConfig.incrCustomParameter(eventName, increment);
    }
    
    
    public void load() {
        load(1);
    }
    
    
    /**
     * matchCount is passed unchanged to the request manager; load() uses 1. A missing API key ends
     * the call before any device work or request.
     */
    public void load(int matchCount) {
        String apiKey = AFConfig.getApiKey();
        if (null == apiKey || apiKey.length() == 0) {
            AFException exception = new AFException(AFExceptionCode.NO_APIKEY);
            AFLogger.e_ex(exception.getMessage());
            AFGlobal.onExceptionCaught(exception);
            return;
        }
        
        // Unlike getTestDeviceId, device data is refetched on every load. A failed fetch is only
        // reported, and the load request below is still sent.
        DeviceInfo device = DeviceInfo.sharedDevcie();
        try {
            device.fetchData(AFActivityManager.getInstance().getActivity());
        } catch (Exception e) {
            AFException exception = new AFException(e);
            AFGlobal.onExceptionCaught(exception);
        }
        
        AFRequestManager.getInstance().load(matchCount);
    }
    
    
    public void logPurchase(AFPurchase purchase) {
        logPurchase(purchase, null);
    }
    
    
    /**
     * The listener may be null; the one-argument overload passes null.
     */
    public void logPurchase(AFPurchase purchase, AFPurchaseExceptionListener l) {
        AFPurchaseManager.getInstance().logPurchase(purchase, l);
    }
    
    
    /**
     * Resets through the application context held by the activity manager, so getInstance must
     * have stored an activity first.
     */
    public void resetCustomParameterValues() {
        AFConfig.resetCustomParameters(AFActivityManager.getInstance().getApplicationContext());
    }
    
    
    /**
     * Also takes its context from the activity manager, so it depends on the activity stored by
     * getInstance in the same way.
     */
    public void resetNumberOfInAppPurchases() {
        AFConfig.resetInAppPurchaseCount(AFActivityManager.getInstance().getApplicationContext());
    }
    
    
    /**
     * The boolean and long setters share index and event-name keys with the matching get, has and
     * incr methods.
     */
    public void setCustomParameterValue(int index, boolean value) {
        AFConfig.setCustomParameter(index, value);
    }
    
    
    public void setCustomParameterValue(String eventName, boolean value) {
        AFConfig.setCustomParameter(eventName, value);
    }
    
    
    public void setCustomParameterValue(int index, long value) {
        AFConfig.setCustomParameter(index, value);
    }
    
    
    public void setCustomParameterValue(String eventName, long value) {
        AFConfig.setCustomParameter(eventName, value);
    }
    
    
    @Deprecated
    public void setNumberOfInAppPurchases(int count) {
        AFConfig.setInAppPurchaseCount(count);
    }
    
    
    public void setPrintTestDeviceId(boolean isVisible) {
        AFViewManager.getInstance().setDeviceIdVisible(isVisible);
    }
    
    public void setPushRegistrationIdentifier(String registrationId) {
        AFPushManager.setPushRegistrationId(registrationId);
    }
    
    
    /**
     * Stored through the application context, the same context getReferrer reads from.
     */
    public void setReferrer(String referer) {
        AFRefererReciever.setReferrer(AFActivityManager.getInstance().getApplicationContext(), referer);
    }
    
    /**
     * Every show overload ends in an AFViewManager.show call with true as its flag; those without
     * a listener pass null.
     */
    public void show() {
        show(null);
    }
    
    public void show(int layoutid) {
        show(layoutid, null);
    }
    
    /**
     * The layout id variant goes to a separate view manager overload that takes the layout id.
     */
    public void show(int layoutid, AFShowListener l) {
        AFViewManager.getInstance().show(layoutid, true, l);
    }
    
    public void show(AFShowListener l) {
        AFViewManager.getInstance().show(true, l);
    }
    
    /**
     * Signs in with AFUserType.USER as the default user type.
     */
    public void signIn(String userId) {
        signIn(userId, AFUserType.USER);
    }
    
    
    /**
     * Despite its name, the second parameter is the AFUserType passed to the profile.
     */
    public void signIn(String userId, AFUserType gender) {
        AFUserProfile.getInstance().userSignIn(userId, gender);
    }
    
    
    public void signOut() {
        AFUserProfile.getInstance().userSignOut();
    }
    
    
    /**
     * Performs the same API key check and device fetch as load, then validates push registration
     * before starting the session. A device fetch failure is reported but does not stop the
     * session from starting.
     */
    public void startSession() {
        String apiKey = AFConfig.getApiKey();
        if (null == apiKey || apiKey.length() == 0) {
            AFException exception = new AFException(AFExceptionCode.NO_APIKEY);
            AFLogger.e_ex(exception.getMessage());
            AFGlobal.onExceptionCaught(exception);
            return;
        }
        
        DeviceInfo device = DeviceInfo.sharedDevcie();
        try {
            device.fetchData(AFActivityManager.getInstance().getActivity());
        } catch (Exception e) {
            AFException exception = new AFException(e);
            AFGlobal.onExceptionCaught(exception);
        }
        
        AFPushManager.validatePushRegistration();
        
        // Runs the global session-start hook before the session request is sent.
        AFGlobal.onStartSession();
        AFRequestManager.getInstance().requestSession();
        
        // Only in test mode, logs the simple class name of the stored activity with the call.
        if (AFConfig.isTestMode()) {
            String className = AFActivityManager.getInstance().getActivity().getClass().getSimpleName();
            AFLogger.i_ex("startSession() with " + className );
        }
    }
    
    
}
