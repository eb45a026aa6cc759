/*
 * Persists values in one private SharedPreferences file named by DOCUMENT_KEY. Scalars use the
 * native typed getters and setters. Maps are serialized to JSON with Gson and stored as strings
 * through putString/getString. Reads and writes of the store, except hasKey, run under the
 * class-level lock, and failures are logged at debug level and reported as a default value or
 * false rather than thrown. Each WithUser variant passes the key through AFUserProfile's
 * getUserKey and then delegates to the plain method of the same shape.
 */
package com.veldetix.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.veldetix.ads.AFUserProfile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AFSharedPreference {

    /**
     * All keys, plain and user-scoped, share this single preferences file.
     */
    public static final String DOCUMENT_KEY = "fresca_document";

    @SuppressLint("UseSparseArrays")
    public static Map<String, HashMap<Integer, Long>> get2DepthMap(Context context, String key) {
        // This empty map is returned when the stored JSON cannot be parsed, so a corrupt entry
        // reads as empty; a missing key parses the "{}" default.
        Map<String, HashMap<Integer, Long>> values = new HashMap<String, HashMap<Integer, Long>>();
        // Locks the class object, the same monitor getString takes inside. Java monitors are
        // reentrant, so the nested acquisition does not block.
        synchronized (AFSharedPreference.class) {
            try {
                String contentsString = getString(context, key, "{}");
                AFLogger.d("get2DepthMap" + " key = " + key + ", values = " + contentsString);
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                // HashMap<Integer, Long> values and converts the inner map's JSON string keys to
                // Integer.
                Type type = new TypeToken<Map<String, HashMap<Integer, Long>>>() {
                }.getType();
                Gson gson = new Gson();
                values = gson.fromJson(contentsString, type);
            } catch (Exception e) {
                AFLogger.d("get2DepthMap() Error: " + e.toString());
            }
            return values;
        }
    }

    public static Map<String, HashMap<Integer, Long>> get2DepthMapWithUser(Context context, String key) {
        // Key transformation is delegated to AFUserProfile's singleton; this class keeps no user
        // state itself.
        return get2DepthMap(context, AFUserProfile.getInstance().getUserKey((key)));
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * A missing key and a failed read both yield defaultValue; the two-argument form uses false.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            synchronized (AFSharedPreference.class) {
                value = getSharedPreferences(context).getBoolean(key, defaultValue);
                AFLogger.d("getBoolean" + " key = " + key + ", values = " + value);
            }
        } catch (Exception e) {
            AFLogger.d(e.toString());
        }

        return value;
    }

    public static boolean getBooleanWithUser(Context context, String key) {
        return getBoolean(context, AFUserProfile.getInstance().getUserKey((key)));
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    /**
     * A missing key gives defaultValue, which is 0 through the two-argument overload. A stored
     * non-int value makes SharedPreferences throw ClassCastException, which is caught and logged.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        int value = defaultValue;
        try {
            synchronized (AFSharedPreference.class) {
                value = getSharedPreferences(context).getInt(key, defaultValue);
                AFLogger.d("getInt" + " key = " + key + ", values = " + value);
            }
        } catch (Exception e) {
            AFLogger.d("getInt() Error: " + e.toString());
        }
        return value;
    }

    public static int getIntWithUser(Context context, String key, int defaultValue) {
        return getInt(context, AFUserProfile.getInstance().getUserKey((key)), defaultValue);
    }

    @SuppressLint("UseSparseArrays")
    public static Map<String, Object> getMap(Context context, String key) {
        // This is the fallback result. A later error returns either this empty map or, if fromJson
        // already succeeded, the parsed map as converted so far.
        Map<String, Object> values = new HashMap<String, Object>();
        synchronized (AFSharedPreference.class) {
            try {
                String contentsString = getString(context, key, "{}");
                AFLogger.d("getMap" + " key = " + key + ", values = " + contentsString);
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Gson gson = new Gson();
                values = gson.fromJson(contentsString, type);
                // Gson parses numbers as Double; store them as Long
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Double) {
                        // A stored {"count":3} comes back as 3.0 and is replaced by 3L; 2.6
                        // becomes 3. Replacing the value of an existing key is not a structural
                        // change, so calling put while iterating does not throw.
                        Long longValue = Math.round((Double) value);
                        values.put(entry.getKey(), longValue);
                    }

                    if (value instanceof Float) {
                        Long longValue = (long) Math.round((Float) value);
                        values.put(entry.getKey(), longValue);
                    }
                }
            } catch (Exception e) {
                AFLogger.d("getMap() Error: " + e.toString());
            }
            return values;
        }
    }

    public static Map<String, Object> getMapWithUser(Context context, String key) {
        return getMap(context, AFUserProfile.getInstance().getUserKey((key)));
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DOCUMENT_KEY, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        String value = null;
        try {
            synchronized (AFSharedPreference.class) {
                value = getSharedPreferences(context).getString(key, defaultValue);
            }
        } catch (Exception e) {
            AFLogger.d("getString() Error: " + e.toString());
        }
        return value;
    }

    public static String getStringWithUser(Context context, String key) {
        return getString(context, AFUserProfile.getInstance().getUserKey((key)));
    }

    public static boolean hasKey(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static boolean hasKeyWithUser(Context context, String key) {
        return hasKey(context, AFUserProfile.getInstance().getUserKey((key)));
    }

    public static boolean put2DepthMap(Context context, String key, Map<String, HashMap<Integer, Long>> values) {
        String contentsString = "{}";
        try {
            Gson gson = new Gson();
            // If serialization throws, the key is overwritten with "{}" rather than left
            // untouched, and the write still happens.
            contentsString = gson.toJson(values);
            AFLogger.d("put2DepthMap" + " key = " + key + ", values = " + contentsString);
        } catch (Exception e) {
        }

        return putString(context, key, contentsString);
    }

    public static boolean put2DepthMapWithUser(Context context, String key, Map<String, HashMap<Integer, Long>> values) {
        return put2DepthMap(context, AFUserProfile.getInstance().getUserKey((key)), values);
    }

    public static boolean putBoolean(Context context, String key, boolean values) {
        boolean createSuccessful = false;
        try {
            synchronized (AFSharedPreference.class) {
                AFLogger.d("putBoolean" + " key = " + key + ", values = " + values);
                // commit() writes synchronously before it returns. Its boolean result is ignored,
                // so true means only that no exception was thrown.
                getSharedPreferences(context).edit().putBoolean(key, values).commit();
                createSuccessful = true;
            }
        } catch (Exception e) {
            AFLogger.d("putBoolean() Error: " + e.toString());
        }
        return createSuccessful;
    }

    public static boolean putBooleanWithUser(Context context, String key, boolean values) {
        return putBoolean(context, AFUserProfile.getInstance().getUserKey((key)), values);
    }

    public static boolean putInt(Context context, String key, int values) {
        boolean createSuccessful = false;
        try {
            synchronized (AFSharedPreference.class) {
                AFLogger.d("putInt" + " key = " + key + ", values = " + values);
                getSharedPreferences(context).edit().putInt(key, values).commit();
                createSuccessful = true;
            }
        } catch (Exception e) {
            AFLogger.d("putInt() Error: " + e.toString());
        }

        return createSuccessful;
    }

    public static boolean putIntWithUser(Context context, String key, int values) {
        return putInt(context, AFUserProfile.getInstance().getUserKey((key)), values);
    }

    public static boolean putMap(Context context, String key, Map<String, Object> values) {
        String contentsString = "{}";
        try {
            Gson gson = new Gson();
            // Gson writes Long values as plain JSON numbers, which getMap reads back as Double
            // before converting them.
            contentsString = gson.toJson(values);
            AFLogger.d("putMap" + " key = " + key + ", values = " + contentsString);
        } catch (Exception e) {
        }

        return putString(context, key, contentsString);
    }

    public static boolean putMapWithUser(Context context, String key, Map<String, Object> values) {
        return putMap(context, AFUserProfile.getInstance().getUserKey((key)), values);
    }

    public static boolean putString(Context context, String key, String value) {
        boolean createSuccessful = false;
        try {
            synchronized (AFSharedPreference.class) {
                // putMap and put2DepthMap also end in this string write. The key is logged after
                // the attempt, whether or not it succeeded.
                getSharedPreferences(context).edit().putString(key, value).commit();
                createSuccessful = true;
            }
        } catch (Exception e) {
            AFLogger.d("putString() Error: " + e.toString());
        }

        AFLogger.d("putString()" + ": " + key);
        return createSuccessful;
    }

    public static boolean putStringWithUser(Context context, String key, String value) {
        return putString(context, AFUserProfile.getInstance().getUserKey((key)), value);
    }
}
