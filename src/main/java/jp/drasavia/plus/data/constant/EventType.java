/*
 * Holds only public static final String constants that serve as event tokens, grouped by the
 * inline Japanese comments into areas such as login, cheer, purchase, home inbox, store, search,
 * push and ads. The class has no methods or state. Every field is a compile-time constant, so Java
 * copies the literal into each class that reads it, and a changed value reaches that class only
 * when it is recompiled. Tokens can only be told apart by their string value, so a new token must
 * differ from every value here. Several field names do not match their strings letter for letter,
 * so a hand-written literal must copy the value, not the name.
 */
package jp.drasavia.plus.data.constant;

/**
 * カスタムイベント型
 */
public class EventType {
    //ネットワーク状態変化
    public static final String NETWORK_STATE_CHANGE = "networkstatechange";

    //ログイン・ログアウト
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    /**
     * Its value differs from both LOGIN and LOGOUT, so code matching either of those strings does
     * not match this one.
     */
    public static final String LOGIN_TOKEN_ERROR = "logintokenerror";

    //残量の排出
    public static final String SETTING_POINT_COUNT_FOR_USERINFO = "settingpointcountforuserinfo";
    public static final String SETTING_TICKET_COUNT = "settingticketcount";

    //Cheer関連
    public static final String CHEER_FREE_COMPLETE = "cheerfreecomplete";
    public static final String CHEER_COIN_COMPLETE = "cheercoincomplete";
    /**
     * The free and coin completions are separate strings, so handling both needs two matches.
     */
    public static final String CHEER_COIN_VIEW_OPEN = "cheercoinviewopen";

    //課金関連
    public static final String PURCHASE_COMPLETE = "purchasecomplete";
    public static final String PURCHASE_CONETENT_COMPLETE = "purchasecontentcomplete";

    //ホームインボックス関連
    public static final String HOME_CARD_REMOVE = "homecardremove";
    public static final String HOME_CARD_INBOX_REMOVE = "homecardreinboxmove";
    /**
     * Only the string value takes part in comparisons, and it is worded differently from the field
     * name.
     */
    public static final String HOME_SHOW_FLOATING_VIEW = "homecardfragmentcreated";

    //アプリ起動　アプリ内　周辺
    public static final String LAUNCH_SCREEN_DESTROY = "launchscreendestory"; //起動画面破棄
    public static final String LAUNCHER_AD_COMPLETE = "launcheradcomplete";
    public static final String LAUNCHER_AD_CLOSE = "launcheradclose";
    /**
     * Distinct from LAUNCHER_AD_CLOSE, so code that matches only that plain close token does not
     * see a close sent with this one.
     */
    public static final String LAUNCHER_AD_CLOSE_FORM_VIEWAPGER = "launcheradcloseformviewpager";
    public static final String CUSTOM_AD_CLOSE = "customadclose";
    public static final String CUSTOM_AD_COMPLETE = "customadcomplete";
    public static final String LOGIN_EVENT_READY = "logineventready";
    public static final String LOGIN_EVENT_AD_CLOSE = "logineventadclose";
    public static final String STORE_RANKING_CLICKLISTENER = "storerankingclicklistener"; //ストアのランキングのアイテムクリックから移動の際に使用
    public static final String RESPONSE_STORE_RANKING = "responsestoreranking";
    public static final String RESPONSE_STORE_NOVEL_RANKING = "responsestorenovelranking";
    /**
     * The value "responsestore" is also the start of RESPONSE_STORE_RANKING,
     * RESPONSE_STORE_NOVEL_RANKING and RESPONSE_STORE_CATEGORY. A startsWith test on it would
     * match all four store tokens, so exact equality is needed to single one out.
     */
    public static final String RESPONSE_STORE = "responsestore";
    public static final String RESPONSE_STORE_CATEGORY = "responsestorecategory";

    public static final String COMMENT_WRITE_EVENT = "commentwriteevent"; //コメント投稿
    public static final String RESPONSE_CONTEST = "responsecontest";

    public static final String EVENT_NEW_ICON_SHOW = "neweventshow";
    /**
     * Pairs with EVENT_NEW_ICON_SHOW. The two values share no prefix beyond "newevent", so each
     * needs its own match.
     */
    public static final String EVENT_NEW_ICON_HIDE = "neweventhide";
    public static final String KEEP_VIDEO_NOT_SHOW = "keepvideonotshow";

    //report
    public static final String RESPONSE_BOOKSHELF_LOGOUT = "responsebookshelflogout";
    public static final String RESPONSE_BOOKSHELF_STORE_FAV = "responsebookshelfstorefav";
    public static final String RESPONSE_BOOKSHELF_STORE_BOOK = "responsebookshelfstorebook";
    public static final String RESPONSE_GENERAL_TITLE_LIST = "responsegeneraltitlelist";
    public static final String RESPONSE_RELOAD_COMMENT = "responsereloadcomment";

    //プッシュ
    public static final String BADGE_HIDE = "badgehide";
    public static final String BADGE_PUSH = "badgepush";
    public static final String REGIST_GCMID = "registgcmid";

    public static final String SET_FAVORITE = "setfavorite";
    public static final String SET_STORE_FAVORITE = "setstorefavorite";

    public static final String RESPONSE_CHEER_RANKING = "responsecheerranking";

    /**
     * This value is RESPONSE_DATE's "responsedate" followed by "error", so a prefix test for
     * "responsedate" matches both tokens.
     */
    public static final String RESPONSE_DATE_ERROR = "responsedateerror";
    public static final String RESPONSE_DATE = "responsedate"; //データ読み込み完了

    public static final String LIST_CHANGE_CHECKED = "listchangechecked"; //リストの変更
    public static final String MAIN_HOME_DESTROY = "mainhomedestroy"; //HOME画面破棄
    public static final String HOME_APPLOVIN_AD_START = "homeapplovinadstart"; //アプロビンの広告
    public static final String CHANGE_USER_PROFILE_IMAGE = "changeuserprofileimage"; //マイページのユーザー画像変更

    //共通
    public static final String RESPONSE_RANKING = "responseranking";       //ランキング
    /**
     * A different string from RESPONSE_STORE_CATEGORY, so store and common category responses stay
     * apart.
     */
    public static final String RESPONSE_CATEGORY = "responsecategory";       //カテゴリーランキング
    /**
     * "responsebookshelf" begins each of the three RESPONSE_BOOKSHELF_ tokens in the report group.
     * RESPONSE_NOVEL_BOOKSHELF starts with "responsenovel" instead, so it does not share that
     * prefix.
     */
    public static final String RESPONSE_BOOKSHELF = "responsebookshelf";     //本棚
    public static final String RESPONSE_BOOKMARK = "responsebookmark";       //しおり
    public static final String RESPONSE_HISTORY = "responsehistory";         //履歴
    public static final String RESPONSE_FAVORITE = "responsefavirite";       //お気に入り

    //検索
    public static final String RESPONSE_SEARCH = "responsesearch";           //検索
    /**
     * Each of the four search values starts with "responsesearch". For example,
     * "responsesearchclear".startsWith("responsesearch") is true, so only exact equality separates
     * them.
     */
    public static final String RESPONSE_SEARCH_CLEAR = "responsesearchclear";   //検索クリア
    public static final String RESPONSE_SEARCH_REFINE = "responsesearchrefine";   //検索絞り込み
    public static final String RESPONSE_SEARCH_KEYBORD = "responsesearchkeybord";   //キーボード

    //TOP
    public static final String RESPONSE_HOME = "responsehome";
    public static final String RESPONSE_RECOMMEND = "responserecommend";
    public static final String RESPONSE_BEST_CHALLENGE = "responsebestchallenge";   //ベストチャレンジ
    /**
     * Starts with RESPONSE_BEST_CHALLENGE's value, so a prefix test on "responsebestchallenge"
     * also catches this close token.
     */
    public static final String RESPONSE_BEST_CHALLENGE_CATEGORY_CLOSE = "responsebestchallengecategoryclose";   //ベストチャレンジのカテゴリーを閉じる処理
    public static final String RESPONSE_NOVEL_BOOKSHELF = "responsenovelbookshelf";   //小説の本棚

    //ChallengeFeatureのNewマークを消す処理
    public static final String CHALLENGE_FEATURE_NEW_ICON_HIDE = "newchallengefeaturehide";

    //広告
    public final static String REWARD_COMPLETE_FOR_INBOX_LISTENER_IS_NULL = "rewardcompleteforinboxlistenerisnull"; //インボックスリウォードの広告終了受け取りリスナーがnullの時
    public final static String REWARD_COMPLETE_FOR_LISTENER_IS_NULL = "rewardcompleteforlistenerisnull"; //リウォードの広告終了受け取りリスナーがnullの時
    /**
     * Carries the same Japanese comment as the line above but a different string, so the login and
     * plain cases stay separate.
     */
    public final static String REWARD_COMPLETE_FOR_LOGIN_LISTENER_IS_NULL = "rewardcompleteforloginlistenerisnull"; //リウォードの広告終了受け取りリスナーがnullの時
    /**
     * All four ad tokens share the prefix "rewardcompletefor". Only the text after it tells them
     * apart.
     */
    public final static String REWARD_COMPLETE_FOR_LISTENER_IS_ADCORSA = "rewardcompleteforlistenerisadcorsa";
}
