package jp.drasavia.core;

import jp.drasavia.plus.core.DrasaviaState;

/**
 * The older version's app state: DrasaviaState's fields (login, SDK level, badges, network) with
 * the older screens' own switches and the state they share between screens: the open title, values
 * waiting for the next screen, and screen modes.
 */
public class AppConfig extends DrasaviaState {
	/** list rows show no pressed highlight */
	public static boolean useTransparentSelector = false;
	/** the episode list reloads when a screen it started returns */
	public static boolean reloadOnResult = false;
	/** no review prompt on the episode lists */
	public static boolean reviewPopupBlocked = false;
	/** the episode list keeps the plain action bar instead of its coloured tool bar */
	public static boolean legacyToolbar = false;
	/** images of closed detail views are recycled at once */
	public static boolean useImageRecycle = false;

	/** the title whose episode list is open */
	public static int titleNo = -1;
	/** an SNS screen name waiting for the profile screen */
	public static String pendingScreenName = "";
	/** a referral code waiting for the registration */
	public static String pendingReferralCode = "";
	/** the image cut screen stays in portrait */
	public static boolean forcePortrait = false;
	/** 1 while the search screen must clear its keyword when it returns */
	public static int searchState = 0;
}
