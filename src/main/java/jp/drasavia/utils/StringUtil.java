package jp.drasavia.utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts shown on screen: counts with digit grouping ("1,234") and dates ("yyyy/MM/dd").
 */
public class StringUtil {

	public static String getNumberFormatString(int number) {
		return NumberFormat.getNumberInstance(Locale.JAPAN).format(number);
	}

	/** time: milliseconds since 1970, as the server sends them. */
	public static String getDate(long time) {
		return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date(time));
	}
}
