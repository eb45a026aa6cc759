/*
 * Holds string keys so that the code writing a value and the code reading it use the same literal.
 * The values mix camelCase, snake_case and upper case, and keys match only on the exact text, so
 * pass the constant rather than retyping it. Every value is distinct.
 */
package jp.drasavia.data.constant;

public class IntentExtraName {

	public static final String DIRECT_SHOW                = "directShow";
	public static final String ARTICLE_NO                 = "articleNo";
	public static final String TITLE_NO                   = "titleNo";
	public static final String CURRENT_NO                 = "currentNo";
	public static final String LAST_ARTICLE_NO            = "lastArticleNo";
	public static final String SHARE_TYPE                 = "shareType";
	public static final String SHARE_TEXT                 = "shareText";
	public static final String COMMENT_COUNT              = "commentCount";
	/**
	 * The value differs from the name: IS_FAVOR is "articleFav".
	 */
	public static final String IS_FAVOR                   = "articleFav";
	public static final String TITLE_INFO                 = "TITLE_INFO";
	public static final String COMMENT_HISTORY_USERID     = "comment_history_userid";
	public static final String USER_NICKNAME              = "usernickname";
	public static final String RANK_IGNORE                = "rankIgnore";
	public static final String IS_BESTCHALLENGE           = "bestchallenge";

	public static final String GCM                        = "gcm";
	public static final String GCM_MESSAGE                = "gcmMessage";

	/**
	 * These values do not follow the GCM_ names; GCM_NOTICE, for instance, is
	 * "NOTIFICATION_NOTICE".
	 */
	public static final String GCM_NOTICE                 = "NOTIFICATION_NOTICE";
	public static final String GCM_NOTICE_URL             = "NOTIFICATION_NOTICE_URL";
	public static final String GCM_BOOKMARK               = "NOTIFICATION_BOOKMARK";
	public static final String GCM_PUSH_NO                = "NOTIFICATION_PUSH_NO";
	public static final String GCM_ARTICLENO              = "gcmArticleNo";

	/**
	 * Values here use the prefix "WEB_" rather than "WEBVIEW_".
	 */
	public static final String WEBVIEW_URL                = "WEB_URL";
	public static final String WEBVIEW_TYPE               = "WEB_TYPE";
	public static final String WEBVIEW_INTERNETURL        = "WEB_INTERNETURL";
	public static final String WEBVIEW_HEADER             = "WEB_HEADER";
	public static final String WEBVIEW_TITLE              = "WEB_TITLE";
	public static final String ARTICLE_NO_ARRAY           = "articleNoArray";
	public static final String USER_THUMBNAIL             = "userThumbnail";
	public static final String PATH_THUMBNAIL             = "pathThumbnail";
	public static final String ACTIVATE_MODE              = "ACTIVATE_MODE";
	/**
	 * The value is spelled "detailpsition", so any code reading this key must use the constant or
	 * that exact text.
	 */
	public static final String DETAIL_POSITION            = "detailpsition";

	public static final String MAIN_CURRENT_PAGE          = "maincurrentpage";
}
