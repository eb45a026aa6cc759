package jp.drasavia.util;

import jp.drasavia.plus.utils.NClickUtil;

/**
 * The older screens' click tracking: each call sends an NClick hit (code, then its r, i, k values).
 */
public class TrackingLogger {
	/** the screen name that the episode list's shares are tracked under */
	public static final String SCREEN_NAME = "tw.EPList";
	public static String currentPage = "";
	public static String trackingTag = "";

	public static void send(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void sendEvent(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void logEvent(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void trackEvent(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void track(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void sendLog(String code, String r, String i, String k) {
		NClickUtil.nclick(code, r, i, k);
	}

	public static void sendLog(String code, String r, String i, String k, String c) {
		NClickUtil.nclick(code, r, i, k, c);
	}
}
