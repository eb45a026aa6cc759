// Stand-in for the AppLovin SDK 9.x (ad network, not served here): lets the app's code run; loads no ads.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinErrorCodes;

public class AppLovinNativeAdService {
    /** Answers as a network with no fill: the listener hears of the failure on the main thread. */
    public void loadNativeAds(int numberOfAdsToLoad, final AppLovinNativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeAdsFailedToLoad(AppLovinErrorCodes.NO_FILL);
            }
        });
    }
}
