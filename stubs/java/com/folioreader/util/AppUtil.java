// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.folioreader.Config;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
    private static final String PREFS = "folioreader";
    private static final String KEY_CONFIG = "config";

    public static void saveConfig(Context context, Config config) {
        try {
            String json = new JSONObject().put("fontSize", config.fontSize).put("nightMode", config.nightMode).toString();
            prefs(context).edit().putString(KEY_CONFIG, json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when no config was saved. */
    public static Config getSavedConfig(Context context) {
        String json = prefs(context).getString(KEY_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new Config(object.getInt("fontSize"), object.getBoolean("nightMode"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
