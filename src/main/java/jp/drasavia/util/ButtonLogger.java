package jp.drasavia.util;

import jp.drasavia.plus.utils.NClickUtil;

/**
 * Tracks a button press by its code (an NClick hit).
 */
public class ButtonLogger {
	public static void log(String code) {
		NClickUtil.nclick(code, "", "", "");
	}

	public static void logClick(String code) {
		log(code);
	}
}
