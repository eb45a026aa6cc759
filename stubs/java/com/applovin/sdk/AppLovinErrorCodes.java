// Stand-in for the AppLovin SDK 9.x (ad network, not served here): lets the app's code run; loads no ads.
package com.applovin.sdk;

public class AppLovinErrorCodes {
    /** The ad server had no ad to give. */
    public static final int NO_FILL = 204;
}
