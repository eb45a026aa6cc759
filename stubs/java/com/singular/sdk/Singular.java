// Stand-in for the Singular SDK (attribution analytics, not served here): lets the app's code run; sends and records nothing, only logs.
package com.singular.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Singular {
    private static final String TAG = "Singular";

    public static boolean event(String name) {
        Log.d(TAG, "event " + name);
        return true;
    }

    public static boolean eventJSON(String name, JSONObject args) {
        Log.d(TAG, "event " + name + " " + args);
        return true;
    }

    public static boolean revenue(String currency, double amount) {
        Log.d(TAG, "revenue " + currency + " " + amount);
        return true;
    }

    public static boolean customRevenue(String eventName, String currency, double amount) {
        Log.d(TAG, "customRevenue " + eventName + " " + currency + " " + amount);
        return true;
    }

    public static void setCustomUserId(String customId) {
        Log.d(TAG, "setCustomUserId " + customId);
    }

    public static void unsetCustomUserId() {
        Log.d(TAG, "unsetCustomUserId");
    }
}
