package jp.drasavia.core;

/**
 * Device and build state shared by the common library.
 */
public class State {
	/** スマートフォンか (R.bool.is_smart_phone) */
	public static boolean isSmartphone = true;
	/** PLUSアプリか */
	public static boolean isPLUS = false;
}
