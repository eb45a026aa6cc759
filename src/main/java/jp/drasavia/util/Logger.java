package jp.drasavia.util;

import jp.drasavia.utils.du;

/**
 * The older screens' log calls, written through the project's debug logger (du).
 */
public class Logger {
	public static void debug(Object... args) {
		du.d(args);
	}

	public static void log(Object... args) {
		du.v(args);
	}

	public static void info(Object... args) {
		du.v(args);
	}

	public static void error(Object... args) {
		du.e(args);
	}
}
