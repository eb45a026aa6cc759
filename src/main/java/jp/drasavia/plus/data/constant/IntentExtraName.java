/*
 * Supplies String constants used as keys and action strings, grouped by the comments into
 * remoteview actions, button extras, push types, comment history, deeplink, webview, share and
 * view pager entries. The values mix upper case, lower case and camelCase. String keys compare
 * case-sensitively, so each must be used exactly as written. Like every constant here, each field
 * is inlined by the compiler into the classes that read it.
 */
package jp.drasavia.plus.data.constant;

public class IntentExtraName {
    public static final String ACTIVATE_MODE = "ACTIVATE_MODE";
    public static final String FROM_DEEPLINK = "fromdeeplink";
    /**
     * The value is "SUPPORT_MODE", unlike the field name.
     */
    public static final String IS_SUPPORT_ARTICLE_HIST_MODE_INTENT = "SUPPORT_MODE";
    public static final String IS_FIRST = "isfirst";

    //remoteview intent action
    public static final String INTENT_LOGIN_ACTION = "LOGIN_ACTION";
    public static final String INTENT_LOGOUT_ACTION = "LOGOUT_ACTION";
    public static final String INTENT_MANGA_COMMENT_ACTION = "MANGA_COMMENT_ACTION";
    public static final String INTENT_NOVEL_COMMENT_ACTION = "NOVEL_COMMENT_ACTION";
    /**
     * From here the group switches to lowercase snake_case keys. The four action strings above are
     * uppercase, so the two sets never collide.
     */
    public final static String INTENT_ACTION_KEY = "action_type";
    public final static String INTENT_BOOKSHELF_ACTION_KEY = "bookshelf_action_type";
    public final static String INTENT_BOOKSHELF_INDEX = "bookshelf_index";
    public final static String INTENT_BOOKSHELF_PAGE_INDEX = "bookshelf_page_index";

    //button instant
    public static final String CURRENT_NO = "currentNo";
    public static final String TITLE_NO = "titleNo";
    public static final String ARTICLE_NO = "articleNo";
    /**
     * "articleNo" is the start of "articleNoArray". They are still two separate keys, and an exact
     * lookup of one never returns the other.
     */
    public static final String ARTICLE_NO_ARRAY = "articleNoArray";
    public static final String IS_NAVIGATION_DRAWER = "is_navigation_drawer";
    /**
     * The value "articleFav" is not formed from the field name.
     */
    public static final String IS_FAVOR = "articleFav";
    public static final String IS_STORE = "isStore";
    public static final String IS_FORM_COMIC_LIST = "is_form_comic_list";
    public static final String RANK_IGNORE = "rankIgnore";
    public static final String IS_BESTCHALLENGE = "bestchallenge";

    //push type
    public static final String GCM_NOTICE = "NOTIFICATION_NOTICE";
    public static final String GCM_NOTICE_URL = "NOTIFICATION_NOTICE_URL";
    public static final String GCM_PUSH_NO = "NOTIFICATION_PUSH_NO";
    public static final String GCM_PUSH_URL = "NOTIFICATION_PUSH_URL";
    public static final String GCM_BOOKMARK = "NOTIFICATION_BOOKMARK";
    public static final String PATH_THUMBNAIL = "pathThumbnail";
    public static final String LAST_ARTICLE_NO = "lastArticleNo";
    /**
     * "gcmArticleNo" is separate from ARTICLE_NO and LAST_ARTICLE_NO, so these three article
     * numbers are held apart.
     */
    public static final String GCM_ARTICLENO = "gcmArticleNo";
    public static final String GCM_MESSAGE = "gcmMessage";
    public static final String USER_THUMBNAIL = "userThumbnail";
    public static final String USER_NICKNAME = "usernickname";

    //comment history intent
    public static final String HIGHLIGHT_SELECTED = "highlight_selected";
    public static final String CHAPTER_SELECTED = "chapter_selected";
    public static final String COMMENT_HISTORY_USERID = "comment_history_userid";

    //change novel epub type
    public static final String NOVEL_EPUB_TYPE = "novel_epub_type";

    //deeplink
    public static final String DEEPLINK_URL = "deeplinkurl";

    /**
     * The value matches the field name exactly, in upper case.
     */
    public static final String IS_PORTRAIT = "IS_PORTRAIT";


    //webview intent name
    public static final String WEBVIEW_URL = "WEB_URL";
    public static final String WEBVIEW_AUTH = "WEB_AUTH";
    public static final String WEBVIEW_HEADER = "WEB_HEADER";
    public static final String WEBVIEW_TITLE = "WEB_TITLE";
    public static final String WEBVIEW_EVENT = "WEB_EVENT";
    public static final String WEBVIEW_TYPE = "WEB_TYPE";

    //for gcm
    public static final String GCM = "gcm";
    /**
     * "local_gcm" ends with GCM's value "gcm", yet the two are separate keys.
     */
    public static final String LOCAL_GCM = "local_gcm";

    //for other
    public static final String NAVI_LIST = "NAVI_LIST";

    public static final String COMMENT_TYPE = "commenttype";
    public static final String COMMENT_COUNT = "commentCount";

    public static final String BOOK_TITLE = "book_title";
    public static final String SHARE_TEXT = "shareText";
    public static final String SHARE_URL = "shareUrl";
    public static final String SHARE_TYPE = "shareType";
    public static final String DIRECT_SHOW = "directShow";

    public static final String IS_STORE_DETAIL = "isstoredetail";

    //social logn key
    public static final String LOGIN_REDIRECT_URL = "rogin_redirect_url";

    //for view pager viewtype
    public static final String DETAIL_POSITION = "detailpsition";
    public static final String VERSION_ID = "VERSION_ID";
    public static final String CHALLENGE_FLAG = "CHALLENGE_FLAG";
    public static final String ENABLECOMMENT = "ENABLECOMMENT";

    public static final String MAIN_CURRENT_PAGE = "maincurrentpage";
    public static final String HISTTYPE = "histtype";
    public static final String VIEW_TYPE = "viewtype";

    public static final String MAIN_OPEN_NAVIGATION_DRAWER = "mainopennavigationdrawer";
    public static final String TITLE_INFO = "TITLE_INFO";
}
