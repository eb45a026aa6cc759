// Stand-in for the Five ad SDK 2.x (ad network, not served here): lets the app's code run; loads no ads.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED, LOADED, ERROR
}
