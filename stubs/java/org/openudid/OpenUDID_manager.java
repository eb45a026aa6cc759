// Stand-in for OpenUDID (a source-drop library, not served here): keeps one random device id per install in the app's
// preferences; shares nothing with other apps.
package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String openUDID;

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        openUDID = prefs.getString(PREF_KEY, null);
        if (openUDID == null) {
            openUDID = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, openUDID).apply();
        }
    }

    /** Null until {@link #sync} ran. */
    public static synchronized String getOpenUDID() {
        return openUDID;
    }
}
