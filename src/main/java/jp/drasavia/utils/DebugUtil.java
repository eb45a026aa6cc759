package jp.drasavia.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The project's debug logger. v and d write to logcat only while isDebugMode is on; e always
 * writes. The arguments of a call are joined with spaces into one line.
 */
public class DebugUtil {
	private static final String TAG = "Drasavia";

	public static boolean isDebugMode = false;

	public static void v(Object... args) {
		if (isDebugMode) Log.v(TAG, join(args));
	}

	public static void d(Object... args) {
		if (isDebugMode) Log.d(TAG, join(args));
	}

	public static void e(Object... args) {
		Log.e(TAG, join(args));
	}

	/**
	 * Writes content to "<tag>_<yyyyMMdd_HHmmss>.txt" in the folder path, making the folder if
	 * needed. Failures are only logged.
	 */
	public static void saveLogFile(Context context, String tag, String content, String path) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			FileWriter writer = new FileWriter(new File(dir, tag + "_" + time + ".txt"));
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "saveLogFile failed", ex);
		}
	}

	static String join(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) sb.append(' ');
			sb.append(arg);
		}
		return sb.toString();
	}
}
