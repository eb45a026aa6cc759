package jp.drasavia.core;

/**
 * The older screens' shared state between screens: the open title, values waiting for the next
 * screen, and screen modes.
 */
public class AppConfig2 {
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
