/*
 * Keeps test tokens for product ids in two stores: type 1 (sandbox) in a per-user JSON map in
 * shared preferences, and type 2 (test group) in an in-memory map. Each entry is itself a JSON
 * object string holding testToken and an optional expireDate, so stored values are encoded twice.
 * AFPurchaseManager.logPurchase reads an entry with get and then consumes it with remove. add, get
 * and remove lock the class, and any other type value is ignored.
 */
package com.veldetix.sdk.iap;

import android.content.Context;

import com.veldetix.sdk.util.AFSharedPreference;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFTestPurchaseQueue {

    private static final String TEST_PURCHASE_LIST_KEY = "fresca_test_purhcases";
    private static AFTestPurchaseQueue instance = null;

    /**
     * Maps a product id to its entry JSON for type 2; the map is lost when the process ends and is
     * emptied by clearTestGroupMap.
     */
    private HashMap<String, String> testGroupTrackidngMap = new HashMap<String, String>();

    public static AFTestPurchaseQueue getInstance() {
        if (instance == null) {
            instance = new AFTestPurchaseQueue();
        }
        return instance;
    }

    /**
     * A new entry for the same product id and type replaces the old one. For example, add("gem",
     * 1, "t1", null) stores {"testToken":"t1"} under "gem" with no expireDate key, which
     * logPurchase treats as never expiring. Failures are printed and swallowed.
     */
    public void add(String productId, int type, String testToken, Date expireDate) {

        synchronized (AFTestPurchaseQueue.class) {
            try {
                Map<String, String>  kvs = new HashMap<String, String>();
                kvs.put("testToken", testToken);
                if(expireDate != null) {
                    // Uses the same pattern and locale that logPurchase parses, so the date
                    // survives the round trip to the second.
                    SimpleDateFormat expireDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    kvs.put("expireDate", expireDateFormat.format(expireDate));
                }
                Gson gson = new Gson();
                String expireString = gson.toJson(kvs);
                switch (type) {
                    case 1:
                        // Sandbox: kept per user in shared preferences
                        Context context = AFActivityManager.getInstance().getApplicationContext();
                        // Reads, changes and writes back the whole per-user map; when nothing is
                        // stored yet, a new map is started.
                        String userTestMapString = AFSharedPreference.getStringWithUser(context, TEST_PURCHASE_LIST_KEY);
                        Map<String, String> userTestMap = null;
                        if(userTestMapString != null) {
                            userTestMap = new Gson().fromJson(userTestMapString, new TypeToken<Map<String, String>>(){}.getType());
                        } else {
                            userTestMap = new HashMap<String, String>();
                        }
                        userTestMap.put(productId, expireString);
                        AFSharedPreference.putStringWithUser(context, TEST_PURCHASE_LIST_KEY, gson.toJson(userTestMap));
                        break;
                    case 2:
                        // Test group: kept in memory only
                        testGroupTrackidngMap.put(productId, expireString);
                        break;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }

    }

    /**
     * Clears type 2 entries only; sandbox entries stay in preferences.
     */
    public void clearTestGroupMap() {
        testGroupTrackidngMap.clear();
    }

    /**
     * Returns the decoded entry, or null when there is none, the type is unknown or any parse
     * fails.
     */
    public Map<String, String> get(String productId, int type) {
        synchronized (AFTestPurchaseQueue.class) {
            Map<String, String>  kvs = null;
            String value = null;
            try {
                switch (type) {
                    case 1:
                        Context context = AFActivityManager.getInstance().getApplicationContext();
                        String userTestMapString = AFSharedPreference.getStringWithUser(context, TEST_PURCHASE_LIST_KEY);
                        if(userTestMapString != null) {
                            Map<String, String> userTestMap = (Map<String, String>) new Gson().fromJson(userTestMapString, new TypeToken<Map<String, String>>() {}.getType());
                            value = userTestMap.get(productId);
                        }
                        break;
                    case 2:
                        value = testGroupTrackidngMap.get(productId);
                        break;
                }
                if(value != null) {
                    kvs = new Gson().fromJson(value, new TypeToken<Map<String, String>>() {
                    }.getType());
                }
            } catch (Exception e) {
                return null;
            }
            return kvs;
        }
    }

    /**
     * For type 1, the map is written back even when the product id was absent, and an empty map is
     * stored if nothing existed before.
     */
    public void remove(String productId, int type) {
        synchronized (AFTestPurchaseQueue.class) {
            try {
                switch (type) {
                    case 1:
                        Context context = AFActivityManager.getInstance().getApplicationContext();
                        String userTestMapString = AFSharedPreference.getStringWithUser(context, TEST_PURCHASE_LIST_KEY);
                        Map<String, String> userTestMap = null;
                        if(userTestMapString != null) {
                             userTestMap = new Gson().fromJson(userTestMapString, new TypeToken<Map<String, String>>(){}.getType());
                        } else {
                            userTestMap = new HashMap<String, String>();
                        }
                        try {
                            userTestMap.remove(productId);
                        } catch (Exception e) {}
                        AFSharedPreference.putStringWithUser(context, TEST_PURCHASE_LIST_KEY, new Gson().toJson(userTestMap));
                        break;
                    case 2:
                        testGroupTrackidngMap.remove(productId);
                        break;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

}
