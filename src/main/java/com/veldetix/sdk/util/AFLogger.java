/*
 * Static logging front end over Android's Log, using the fixed tag TAG. The d/e/i/v/w methods and
 * logCurrentLocation write only while the static debug flag is true, and that flag starts false.
 * The _ex variants log regardless of the flag. The Object overloads prefix the message with the
 * caller's simple class name in brackets.
 */
package com.veldetix.sdk.util;

import android.util.Log;

public class AFLogger {

    public static final String TAG = "VeldeTix";

    /**
     * Every gated method checks this flag, so changing it affects all callers at once.
     */
    private static boolean debug = false;

    public static void d(Object obj, String msg) {
        // For a String instance, the message "x" becomes "[String]x"; a null obj yields "[null]x".
        d("[" + (obj != null ? obj.getClass().getSimpleName() : null) + "]" + msg);
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(Object obj, String msg) {
        e("[" + (obj != null ? obj.getClass().getSimpleName() : null) + "]" + msg);
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
    
    /**
     * Bypasses the debug gate and always writes at error level under TAG.
     */
    public static void e_ex(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(Object obj, String msg) {
        i("[" + (obj != null ? obj.getClass().getSimpleName() : null) + "]" + msg);
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void i_ex(String msg) {
        Log.i(TAG, msg);
    }

    public static void logCurrentLocation() {
        logCurrentLocation("AdLogger");
    }

    public static void logCurrentLocation(String tag) {
        if (debug) {
            // Frame 0 is this method itself; through the no-argument overload, the first two
            // frames are both logger frames. At most 15 frames are printed, each as
            // Class.method(at:line), under the given tag rather than TAG.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            int length = stackTraceElements.length;
            for (int i = 0; i < Math.min(15, length); ++i) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                StringBuffer str = new StringBuffer()
                        .append(stackTraceElement.getClassName())
                        .append(".")
                        .append(stackTraceElement.getMethodName())
                        .append("(at:")
                        .append(stackTraceElement.getLineNumber())
                        .append(")");
                Log.d(tag, str.toString());
            }
        }
    }

    public static void v(Object obj, String msg) {
        v("[" + (obj != null ? obj.getClass().getSimpleName() : null) + "]" + msg);
    }

    public static void v(String msg) {
        if (debug) {
            Log.v(TAG, msg);
        }
    }

    public static void w(Object obj, String msg) {
        w("[" + (obj != null ? obj.getClass().getSimpleName() : null) + "]" + msg);
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void w_ex(String msg) {
        Log.w(TAG, msg);
    }
}
