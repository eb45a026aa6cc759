/*
 * Names stores and keys for preference data. Each NAME_ constant, whose value ends in ".dat", is
 * followed by the KEY_ constants listed under it. VALUE_ constants are values rather than keys.
 * Once data has been written under a key, its text must stay exactly as it is, or the stored entry
 * is no longer found under the new text.
 */
package jp.drasavia.data.constant;

public class PreferenceValue {
	public static final String NAME_SETTING           = "setting.dat";
	/**
	 * Three of these values spell "Totorial". The text, not the constant name, is what identifies
	 * the entry, so keep it unchanged.
	 */
	public static final String KEY_SETTING_IS_VIEW_TUTORIAL         = "viewTotorial";
	public static final String KEY_SETTING_IS_VIEW_WISH_EVENT_TUTORIAL         = "wishviewTotorial";
	public static final String KEY_SETTING_IS_VIEW_WISH_EVENT_NEW_MARK         = "wishviewNewMark";
	public static final String KEY_SETTING_IS_VIEW_DRAWER_TUTORIAL = "drawerTotorial";
	public static final String KEY_SETTING_DRAWER_APPS_DATE   = "drawerapps";
	public static final String KEY_SETTING_DRAWER_NOTICE_DATE = "drawernotice";
	/**
	 * The three VALUE_DEVICE_ constants listed after this key are string values, not keys:
	 * "phone", "tablet7" and "tablet10".
	 */
	public static final String KEY_DEVICE_ISTABLET       = "tablet";
	public static final String VALUE_DEVICE_PHONE        = "phone";
	public static final String VALUE_DEVICE_TABLET_7     = "tablet7";
	public static final String VALUE_DEVICE_TABLET_10    = "tablet10";
	public static final String KEY_SETTING_DETAIL_JOYSTICK       = "modeJoystick";
	public static final String KEY_SETTING_DETAIL_ACCELEROMETER  = "modeAccelerometer";
	public static final String KEY_SETTING_UPDATE_NOTICE          = "updatenotice";
	public static final String KEY_SETTING_ENABLE_LOWQUALITY_IMAGE = "enableLowQualityImage";
	public static final String KEY_SETTING_ENABLE_ROTATION         = "enableRotation";
	public static final String KEY_SETTING_ROTATION_MODE               = "rotationMode";
	public static final String KEY_SETTING_ENABLE_PUSH          = "enablePush";
	public static final String KEY_SETTING_DOWNLOAD_INFO          = "downloadinfo";
	public static final String KEY_SETTING_BCOOKIE          = "bcookie";

	public static final String NAME_PUSH              = "push.dat";
	public static final String KEY_PUSH_NO            = "pushno";

	public static final String NAME_DIALOG            = "dialog.dat";
	public static final String KEY_DIALOG_CHALLENGE_INFO            = "challengeInfo";

	public static final String NAME_VIEW_INDEX        = "viewindex.dat";
	public static final String KEY_VIEW_INDEX_MAIN = "viewindexMain";
	public static final String KEY_VIEW_INDEX_SUB  = "viewindexSub";

	public static final String NAME_LOGIN             = "login.dat";
	public static final String KEY_IS_LOGIN           = "islogin";
	public static final String KEY_TOKEN              = "token";
	public static final String KEY_USERNO             = "userno";
	public static final String KEY_NICKNAME           = "nickname";
	public static final String KEY_BIRTHDAY           = "birthday";
	public static final String KEY_PROFILEURL         = "profileurl";
	public static final String KEY_SEX                = "sex";
	public static final String KEY_NEOID              = "neoid";
	/**
	 * The value is "isLoginFromDrasavia", which does not match the constant name.
	 */
	public static final String KEY_IS_LOGIN_FROMCOMICO  = "isLoginFromDrasavia";
	public static final String KEY_USERID             = "userid";
	public static final String KEY_IS_LOGIN_FROMFACEBOOK  = "isLoginFromFacebook";
	public static final String KEY_FACEBOOKNAME       = "facebookName";
	public static final String KEY_IS_LOGIN_FROMTWITTER  = "isLoginFromTwitter";
	public static final String KEY_TWITTERNAME        = "twitterName";
	public static final String KEY_MAILSEND           = "mailSend";
	/**
	 * KEY_MAILOUTH's value is "mailAuth".
	 */
	public static final String KEY_MAILOUTH           = "mailAuth";

	/**
	 * No KEY_ constants are listed after NAME_BANNER.
	 */
	public static final String NAME_BANNER = "banner.dat";

	public static final String NAME_REVIEW  = "review.dat";
	public static final String KEY_REVIEW_IS_COMPLETE = "initComplete";
	public static final String KEY_REVIEW_COUNT_VIEW  = "countView";
	public static final String KEY_REVIEW_IS_INIT     = "initReview";

	public static final String NAME_DEVICE                          = "device.dat";
	public static final String KEY_SETTING_INIT_INSTALL             = "initInstall";

	public static final String NAME_OLD_CACHE     = "old_cache.dat";
	public static final String KEY_OLD_CACHE_CLEAN_FLG        = "oldcache";
}
