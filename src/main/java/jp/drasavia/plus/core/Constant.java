/*
 * Process-wide constants and mutable static fields that screens and managers read and write
 * directly: list positions carried from one screen to the next, display and login-related flags,
 * preference file and key names, analytics dimension and event indexes, and integer codes for
 * notice lists, rankings, bookshelf tabs and sort order. The mutable fields have no
 * synchronization or reset logic here, so the last writer wins and values persist for the life of
 * the process.
 */
package jp.drasavia.plus.core;

public class Constant {
	/** 一覧（お気に入り・最新配信・ランキング）から詳細画面に遷移する時、一覧にある作品リストのポジションを保持する*/
	public static int indexTitle = 0;
	/** 詳細（一覧）から閲覧画面に遷移する時、一覧にある記事リストのポジションを保持する*/
	public static int indexArticle = 0;
	/** 最後に閲覧した記事の位置を保持する*/
	public static int currentPosition = -1;	
	/** チャレンジ作品時の位置を保持する*/
	public static int challengeCurrentPosition = -1;
	
	public static final String DIRECT_FIRST = "directFirst";
	public static final String DIRECT_NEW = "directNew";
	
	/**
	 * 一覧(最新更新)画面から閲覧画面に遷移する時、詳細画面(作品詳細ではない）からの遷移ならtrueに　その後false
	 */
	public static boolean isDownLoadDetail = false;
	
	// コミコ上のアニメーションOK/NG
	public static boolean isAnimationToon = false;
	//コミコ上の動画は再生中であるか否か
	public static boolean isAnimationNow = false;
	public static final String MAKERAMAZON = "Amazon";
	
	/**
	 * Days run 0 for Sunday to 6 for Saturday, which differs from java.util.Calendar where Sunday
	 * is 1 and Saturday 7; subtract 1 from a Calendar value before comparing, e.g. Calendar.MONDAY
	 * (2) becomes 1.
	 */
	public final static int VALUE_WEEK_SUNDAY = 0;
	public final static int VALUE_WEEK_MONDAY = 1;
	public final static int VALUE_WEEK_TUESDAY = 2;
	public final static int VALUE_WEEK_WEDENSDAY = 3; 
	public final static int VALUE_WEEK_THURSDAY = 4;
	public final static int VALUE_WEEK_FRIDAY = 5;
	public final static int VALUE_WEEK_SATURDAY = 6;
	
	/**
	 * Two-value string flag, "Y" or "N"; compare with equals rather than ==.
	 */
	public final static String REGIST_MAIL_OK = "Y";
	public final static String REGIST_MAIL_NG = "N";
	
	//  SNS
	public final static String REGIST_MAIL_FROM_SNS_KEY = "SNS";
	public final static String REGIST_MAIL_FROM_SNS_VALUE = "FROMSNS";
	/**
	 * Starts as an empty string, not null, so reads before any assignment get "".
	 */
	public static String facebookName = "";
	
	/**
	 * Held as an int rather than a boolean; tests should compare against 0 instead of assuming
	 * only 0 and 1 occur.
	 */
	public static int isFromNudgePush = 0;	//nudge pushから来たかどうか
	public static int isSearchBarGoback = 0;
	
	/** 画像のダウンロード */
	public static final int TYPE_OF_IMAGE_DOWNLOAD = 0;
	/** 動くマンガのリソースのダウンロード */
	public static final int TYPE_OF_UGOKU_MANGA_RESOUCE_DOWNLOAD = 1;
	
	//カスタムディメンジョンのインデクス
	/** 読了数 */
	public static final int CUSTOM_PARAM_INDEX_READ_COUNT = 1;
	/** コマンドロード */
	public static final int CUSTOM_PARAM_INDEX_COMMAND_COUNT = 2;
	/** ファボみられる */
	public static final int CUSTOM_PARAM_INDEX_FAVORITE_COUNT = 3;
	/** オープン */
	public static final int CUSTOM_PARAM_INDEX_OPEN_COUNT = 4;
	
	//イベントのインデクス
	/** 記事一覧表示 */
	public static final int EVENT_INDEX_FIRST_MAIN = 1;
	/** 詳細表示（通知） */
	public static final int EVENT_INDEX_PUSH_MAIN = 2;
	/** 記事を閲覧 */
	public static final int EVENT_INDEX_ARTICLE_READ = 3;
	/** ０枚目読了 */
	public static final int EVENT_INDEX_COMMENT_0_READ = 4;
	/** おすすめ作品リロード */
	public static final int EVENT_INDEX_RECOMMAND = 5;
	/** 最終コマ読了後リロード */
	public static final int EVENT_INDEX_COMMENT_RELOAD = 6;
	
	/**
	 * Notice list codes run contiguously from 0 for all notices to 5, so a code can be used
	 * directly as an array or tab position.
	 */
	public static final int NOTICE_LIST_ALL = 0;
	public static final int NOTICE_LIST_IMPORTANCE = 1;
	public static final int NOTICE_LIST_NOTICE = 2;
	public static final int NOTICE_LIST_MAINTENANCE = 3;
	public static final int NOTICE_LIST_EVENTS = 4;
	public static final int NOTICE_LIST_CARTOON_INTRODUCTION = 5;
	
	/**
	 * File name passed to PreferenceManager.pref. DrasaviaState keeps the rotation, low-quality
	 * image and joystick settings in this file.
	 */
	public static final String PREFERENCE_NAME_SETTING = "setting.dat";
	/** ベストチャレンジ Prefkey*/
	public static final String PREF_BEST_CHALLENGE = "prefBestChallenge";
	public static final String BEST_CHALLENGE_ENTRANCE = "BEST_CHALLENGE_ENTRANCE";
	public static final String BEST_CHALLENGE_DETAIL = "bestChallengeDetail";
	/** スタンプラリー*/
	public static final String PREF_STAMP_RALLY = "StampRally";
	/** スタンプラリーに関するキー*/
	public static final String PREF_KEY_STAMP_RALLY_ENABLE = "StampRallyEnable";
	/** スタンプラリーのサーバーエラー */
	public static final String STAMP_RALLY_SERVER_ERROR = "STAMP_RALLY_SERVER_ERROR";
	/** スタンプラリー用フラグメントタグ*/
	public static final String STAMP_RALLY_FLAGMENT_TAG = "stampRally";
	/** 未ログイン時のスタンプラリー表示キー*/
	public static final String STAMP_RALLY_NO_LOGIN_IS_SHOW = "stampRallyNoLogin";
	

	/**
	 * Ranking codes 0 to 2, with 0 covering every ranking and 1 and 2 the two split views.
	 */
	public static final int RANKING_TYPE_ALL = 0;
	public static final int RANKING_TYPE_MALE = 1;
	public static final int RANKING_TYPE_FEMALE = 2;
	
	/** お気に入り */
	public static final int BOOKSHELF_FAVORITY = 0;
	/** キャッチアップ */
	public static final int BOOKSHELF_BOOKMARK = 1;	
	/** 読書履歴 */
	public static final int BOOKSHELF_HISTORY = 2;	
	/** Twitter共有URL */
	public static final String TWITTER_SHARE_URL = "http://twitter.com/share?text=";
	
	/** 作品一覧：ソートタイプ選択：日付 */
	public static final int SORT_TYPE_DATE = 0;
	/** 作品一覧：ソートタイプ選択：閲覧数 */
	public static final int SORT_TYPE_VIEWCOUNT = 1;
	/** 作品一覧：ソートタイプ選択：評価 */
	public static final int SORT_TYPE_STAR = 2;
	
	/** 記事一覧 Receive */
	public static final int VALUE_REVIEW_VIEW = 2;
	
	public  static String FLURRY_UNIQUE_APPLICATION_KEY = "YOUR_FLURRY_API_KEY";

	/** 暗号鍵 (DrasaviaApplication sets it from R.string.aes_key) */
	public static String AES_KEY = "";
	/** AppLovin MAX reward unit ID (GlobalConfig sets it from the config API) */
	public static String KEY_AD_MAX = "";
	/**
	 * These fields are mutable and start empty, zero, -1 or false; code reading them before they
	 * are set sees those start values.
	 */
	public static String RENTAL_PURCHASE_DESC = "";
	public static String adFiveAppID = "";
	public static String adFivePopupSlotID = "";
	public static String adfurikinMovieRewardID = "";
	public static int launcherAdId = 0;
	public static int featureNo = -1;
	public static boolean isSmartToon = false;
	/** メール設定の処理種別 (0, 1, 2) */
	public static int mailProccess = 0;
	
	
}
