// Stand-in for the AppLovin SDK 9.x (ad network, not served here): lets the app's code run; loads no ads.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAdService;

/** Initialising succeeds at once; native ads then fail with {@link AppLovinErrorCodes#NO_FILL} (a rewarded video fills: MaxRewardedAd). */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context) {
        initializeSdk(context, null);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        getInstance(context);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration() {});
                }
            });
        }
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }
}
