package jp.drasavia.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Text checks of the older account screens, and the file places of profile pictures.
 */
public class StringUtil {
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** The date in another pattern, or the text as given when it does not match the first. */
	public static String convertDateFormat(String date, String from, String to) {
		try {
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/** A password may hold only printable ASCII letters, digits and signs. */
	public static boolean isInvalidPasswordContent(String password) {
		return !password.matches("[\\x21-\\x7e]*");
	}

	/** A password has 6 to 16 characters. */
	public static boolean failsPasswordRule(String password) {
		return password.length() < 6 || password.length() > 16;
	}

	/** A password mixes letters and digits. */
	public static boolean failsPasswordPatternRule(String password) {
		return !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*");
	}

	public static Uri createImageUri(String name, Context context) {
		return Uri.fromFile(new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), name + ".jpg"));
	}

	public static Uri createCameraImageUri(Context context) {
		return createImageUri("camera_" + System.currentTimeMillis(), context);
	}
}
