// Stand-in for the i-mobile ad SDK (ad network, not served here): lets the app's code run; shows no ads.
package jp.co.imobile.sdkads.android;

public enum FailNotificationReason {
    NOT_DELIVERY_AD
}
