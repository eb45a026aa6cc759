// Stand-in for the AppLovin SDK 9.x (ad network, not served here): lets the app's code run; loads no ads.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<? extends AppLovinNativeAd> nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
