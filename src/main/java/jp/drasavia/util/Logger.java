package jp.drasavia.util;

import jp.drasavia.utils.DebugUtil;

/**
 * The older screens' log calls, written through the project's debug logger (DebugUtil).
 */
public class Logger {
	public static void debug(Object... args) {
		DebugUtil.d(args);
	}

	public static void log(Object... args) {
		DebugUtil.v(args);
	}

	public static void info(Object... args) {
		DebugUtil.v(args);
	}

	public static void error(Object... args) {
		DebugUtil.e(args);
	}
}
