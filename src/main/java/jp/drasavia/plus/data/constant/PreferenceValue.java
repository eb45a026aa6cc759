/*
 * Defines String constants for stored settings and adds them to those inherited from
 * BasePreferenceValue. The NAME_ constants hold ".dat" names and are followed by KEY_ constants
 * grouped beneath them. KEY_ and VALUE_ strings are case-sensitive, and renaming one changes where
 * its entry is read and written, so data under the old string is no longer found through it.
 * Constants ending in PREFIX are meant to be joined with a suffix.
 */
package jp.drasavia.plus.data.constant;

import jp.drasavia.data.constant.BasePreferenceValue;

/**
 * Static fields of the base class are also reachable through the name PreferenceValue. A field
 * here with the same name would hide the base one.
 */
public class PreferenceValue extends BasePreferenceValue {

    //PUBLIC
    public static final String KEY_FACEBOOKNAME = "facebookName";
    public static final String KEY_TWITTERNAME = "twitterName";
    public static final String KEY_PROFILEURL = "profileurl";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_USERNO = "userno";
    public static final String KEY_NEOID = "neoid";
    public static final String KEY_USERID = "userid";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_SEX = "sex";
    public static final String KEY_PUSH_NO = "pushno";

    //HEADER
    public static final String KEY_MAILSEND = "mailSend";
    /**
     * The value is "mailAuth", unlike the field name.
     */
    public static final String KEY_MAILOUTH = "mailAuth";
    /**
     * Use the field: its value spells "blightness".
     */
    public static final String KEY_NOVEL_BRIGHTNESS_PROGRESS = "novelblightnessprogress";

    //COUNT
    public static final String KEY_REVIEW_COUNT_VIEW = "countView";

    //DEVICE
    public static final String NAME_DEVICE = "device.dat";
    /**
     * Holds one of the three VALUE_DEVICE_ strings below rather than a boolean, judging by those
     * values.
     */
    public static final String KEY_DEVICE_ISTABLET = "tablet";
    public static final String KEY_ANDROID_UUID = "KEY_ANDROID_UUID";
    /**
     * VALUE_ marks these as stored values, not keys. "tablet7" and "tablet10" both begin with
     * "tablet", the same text as the KEY_DEVICE_ISTABLET key.
     */
    public static final String VALUE_DEVICE_PHONE = "phone";
    public static final String VALUE_DEVICE_TABLET_7 = "tablet7";
    public static final String VALUE_DEVICE_TABLET_10 = "tablet10";
    public static final String NAME_VIEW_INDEX = "viewindex.dat";
    public static final String KEY_VIEW_INDEX_MAIN = "viewindexMain";
    public static final String KEY_VIEW_INDEX_SUB = "viewindexSub";
    public static final String KEY_PROFILE_POPUP = "profilepopup";
    public static final String KEY_ADULT_POPUP = "adultpopup";
    public static final String KEY_PURCHASE_POPUP = "purchasepopup";
    public static final String KEY_SMARTLOGIN_POPUP = "smartloginpopup";
    public static final String KEY_TUTORIAL_TICKET_HELP = "tickethelp";
    public static final String KEY_TUTORIAL_WISH_EVENT_TUTORIAL = "wishviewTotorial";
    public static final String KEY_SENT_LOG = "sentlog";

    //ARTICLELIST
    public static final String NAME_ARTICLELIST = "articlelist.dat";
    /**
     * Appending a suffix such as 42 gives "articlelistsortorder_42". The trailing underscore keeps
     * the prefix and the suffix apart.
     */
    public static final String KEY_ARTICLELIST_SORT_ORDER_PREFIX = "articlelistsortorder_";
    /**
     * This prefix contains "articlelistsortorder_" but does not start with it. A startsWith check
     * on the plain prefix therefore does not match store sort-order keys.
     */
    public final static String KEY_STOREARTICLELIST_SORT_ORDER_PREFIX = "storearticlelistsortorder_";
    public static final String KEY_PREFIX_SORT_TOOLTIP = "sorttooltip_";
    public static final String KEY_PREFIX_TOOLTIP = "favtooltip_";
    public static final String KEY_PREFIX_TICKETPOPUP = "ticketpopup_";

    //POPUPREVIEW
    public static final String KEY_POPUP_REVIEW_BANNER_VERSION = "popupreviewbannerversion";
    public static final String KEY_POPUP_BANNER_DATE_PREFIX = "popupbanner_";

    //AD
    public static final String NAME_AD = "ad.dat";
    public static final String KEY_AD_MAIO_MEDIA_ID = "maiomediaid";
    public static final String KEY_AD_MAIO_ZONE_ID = "maiozoneid";
    public final static String KEY_AD_APPLOVIN_ID = "applovinid";
    /**
     * The four zone keys differ only in their two-digit suffix, 01 to 04.
     */
    public final static String KEY_AD_APPLOVIN_ZONE_ID_01 = "applovinidzone01";
    public final static String KEY_AD_APPLOVIN_ZONE_ID_02 = "applovinidzone02";
    public final static String KEY_AD_APPLOVIN_ZONE_ID_03 = "applovinidzone03";
    public final static String KEY_AD_APPLOVIN_ZONE_ID_04 = "applovinidzone04";
    public final static String KEY_AD_VUNGLE_APP_ID = "vungle_appid";
    public final static String KEY_AD_VUNGLE_PLACEMENT_ID = "vungle_placement";
    public final static String KEY_AD_MAX = "key_ad_max";
    public final static String KEY_AD_REWARD_IGNORE = "keyrewardignore";
    public final static String KEY_AD_ENABLE_REWARD_ORDER = "keyadenablerewardorder";
    public final static String KEY_AD_ENABLE_ADG = "keyadenableadg";
    /**
     * The value lacks the "logininbox" part of the field name.
     */
    public final static String KEY_AD_VALUE_LOGININBOX_REWARD_ORDER = "keyadvaluerewardorder";
    public final static String KEY_AD_VALUE_RENTAL_REWARD_ORDER = "keyadrentalvaluerewardorder";
    public final static String KEY_AD_VALUE_TICKET_REWARD_ORDER = "keyadticketvaluerewardorder";
    public final static String KEY_AD_ENABLE_LAUNCH_SCREEN_AD_SCROLL = "keyadenablelaunchscreenadscroll";
    public final static String KEY_AD_ID_ADG_INBOX = "adgenerationinboxid";
    public final static String KEY_AD_ID_ADG_RENTAL = "adgenerationrentalid";
    public final static String KEY_AD_ID_ADG_TICKET = "adgenerationticketid";
    public final static String KEY_AD_ID_ADG_LOGIN = "adgenerationloginid";

    public final static String KEY_AD_TAPJOY_PLACEMENT_ID = "key_ad_tapjoy_placement_id";
    public final static String KEY_AD_TAPJOY_SDK_KEY = "key_ad_tapjoy_sdk_key";
    public final static String KEY_AD_FACEBOOK_PLACEMENT_ID = "key_ad_facebook_placement_id";

    //SETTING
    public static final String NAME_SETTING = "setting.dat";
    public static final String KEY_OLD_CACHE_CLEAN_FLG = "oldcache";
    /**
     * A file name, not to be confused with the "oldcache" key just above.
     */
    public static final String NAME_OLD_CACHE = "old_cache.dat";
    public static final String KEY_SEX_CHAR = "sexchar";
    public static final String KEY_IS_SMS_AUTH = "issmsauth";
    public static final String KEY_PHONE_NO = "phoneno";
    public static final String KEY_ATTRIBUTE = "userattribute";
    public static final String KEY_POPUP_RECOMMEND_INTERVAL = "popupreceommendinterval";
    public static final String KEY_POPUP_RECOMMEND_DATE = "popupreceommenddate";
    public final static String KET_STORE_DETAIL_ORIENTATION = "keystoredetailorientation";
    public static final String KEY_REMAINDER_POPUP_TIME = "remainderpopuptime";
    public static final String KEY_REMAINDER_POPUP_SEX = "remainderpopupsex";
    public static final String KEY_SETTING_REWARD_INTERVAL = "rewardinterval";
    public static final String KEY_SETTING_REWARD_POPUP_COUNT = "rewardpopupcount";
    public static final String KEY_SETTING_REWARD_POPUP_INTERVAL = "rewardpopupinterval";
    public static final String KEY_SETTING_BCOOKIE = "bcookie";
    /**
     * Field name and value differ: the value is "isLoginFromDrasavia".
     */
    public static final String KEY_IS_LOGIN_FROMCOMICO = "isLoginFromDrasavia";
    public static final String KEY_IS_LOGIN_FROMFACEBOOK = "isLoginFromFacebook";
    public static final String KEY_IS_LOGIN_FROMTWITTER = "isLoginFromTwitter";
    /**
     * "islogin" is all lowercase. It does not collide with the camelCase isLoginFrom keys above.
     */
    public static final String KEY_IS_LOGIN = "islogin";
    public static final String KEY_IS_GUEST = "isguest";
    public final static String KEY_SETTING_DOWNLOAD_INFO = "downloadinfo";
    public final static String KEY_TUTORIAL_CHALLENGE_INFO = "challengeInfo";
    public final static String KEY_IS_POLICYAGREE = "isPolicyAgree";
    public final static String KEY_SETTING_DETAIL_JOYSTICK = "modeJoystick";
    public final static String KEY_SETTING_RENTAL_PUSH = "modelocalpush";
    public final static String KEY_SETTING_PUBLIC_PUSH = "publicpush";

    //CARD
    public static final String NAME_CARD = "card.dat";
    public static final String KEY_CARD_MAILBOX = "mailbox";
    public static final String KEY_CARD_UPDATE = "update";
    public static final String KEY_CARD_MENU_DATE = "keycardmenudate";
    public static final String KEY_APPINFO_STORE_DATE = "keyappinfostoredate";

    //PUSH
    public static final String NAME_PUSH = "push.dat";
    public static final String KEY_SETTING_UPDATE_NOTICE = "updatenotice";
    public static final String KEY_SETTING_INBOX_LAST_DATE = "drawerinbox";
    public static final String KEY_SETTING_ETC_APPS_DATE = "drawerapps";
    public static final String KEY_SETTING_ETC_NOTICE_DATE = "drawernotice";
    public static final String KEY_SETTING_ETC_SHOP_DATE = "drawershop";

    //BANNER
    public static final String NAME_BANNER = "banner.dat";
    public static final String KEY_SETTING_HOME_AD_INTERVAL = "homeadinterval";
    public static final String KEY_TUTORIAL_MAIN_DATE = "maindateView";

    //DRASAVIA
    public static final String NAME_DRASAVIA_MESSAGE = "comicomessage.dat";
    public static final String KEY_SETTING_INIT_INSTALL = "initInstall";
    public static final String NAME_LOGIN = "login.dat";

    //STORE_NOVEL
    public static final String NAME_STORE_NOVEL_LAST_READ = "storenovellast.dat";
    /**
     * The value repeats the field name exactly.
     */
    public static final String KEY_STORE_NOVEL_LAST_READ_ID = "KEY_STORE_NOVEL_LAST_READ_ID";

    //REVIEW
    public static final String NAME_REVIEW = "review.dat";
    public static final String KEY_REVIEW_IS_INIT = "initReview";
    public static final String KEY_REVIEW_IS_COMPLETE = "initComplete";
    public static final String KEY_SETTING_IS_NOVICE = "isnovice";
    public static final String KEY_SETTING_IS_QUEST = "isquest";


    //POPUPRECOMMEND
    public static final String NAME_POPUP_RECOMMEND = "popuprecommend.dat";

    //TUTORIAL
    public static final String NAME_TUTORIAL = "tutorial.dat";
    /**
     * A file name kept apart from KEY_ANDROID_UUID, which is a key in the DEVICE group.
     */
    public static final String NAME_UUID = "uuid.dat";

    /**
     * The trailing digits are part of the key. Changing them gives a fresh key with no stored
     * value.
     */
    public static final String KEY_TUTORIAL_FIRST_TUTORIAL = "viewTotorial321";
    public static final String KEY_TUTORIAL_MAIN_BOOKSHELF = "boomarkView";
    public static final String KEY_TUTORIAL_ARTICLE_LIST = "tutorialarticlelist";
    public static final String KEY_TUTORIAL_SUPPORT_MODE = "supportmode";


    //NOVEL_DETAIL
    public static final String NAME_NOVEL_DETAIL = "noveldetail.dat";
    public static final String KEY_NOVEL_TEXT_SIZE = "noveltextsize";
    /**
     * Unlike the other prefixes it has no trailing underscore, so a suffix joins directly, for
     * example "novelcommentswitch42".
     */
    public final static String KEY_NOVEL_COMMENT_SWITCH_PREFIX = "novelcommentswitch";

    /**
     * These three keys sit under no group heading and no NAME_ constant of their own.
     */
    public static final String KEY_REFRESH_TOKEN = "refreshtoken";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USERINFO = "userinfo";
}
