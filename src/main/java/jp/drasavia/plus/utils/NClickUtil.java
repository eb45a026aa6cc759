/*
 * Builds and sends analytics hits to two endpoints: screen views through lcs and click events
 * through nclick. lcs looks up the advertising ID on an IO thread when none is cached, then on the
 * main thread moves the static referer forward, builds a query with createBaseParam and
 * createPath, and passes it to request. The nclick overloads build their URL with createNclickURL
 * and go straight to request. request sends each hit as a GET on its own thread with the shared
 * cookie and user agent, and an LCS hit can capture and save the first cookie. The static referer
 * and bcookie are shared by every call, so an nclick hit carries whichever screen lcs or
 * lcsRecommendPopup recorded last.
 */
package jp.drasavia.plus.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.ad.reward.VideoRewardUtil;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.PopupManager;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.utils.DebugUtil;

/**
 * Holds only static members: event-name constants that callers pass to nclick, the LcsParamerter
 * screen list for lcs, and the referer and cookie state that the senders read and write.
 */
public class NClickUtil {

    //게스트 회원 Limit Alert 다이얼로그
    public static final String GUEST_DIALOG_LIMIT_DONE = "tw.DialogGuestLimitation.doneBT";
    /**
     * Event names are dot-separated, with a service tag first, then the screen or dialog, then the
     * control; createNclickURL sends them unchanged as the a parameter.
     */
    public static final String GUEST_DIALOG_LIMIT_CANCEL = "tw.DialogGuestLimitation.cancelBT";
    public static final String GUEST_DIALOG_LIMIT_CLOSE = "tw.DialogGuestLimitation.closeBT";

    //계정 정보 입력 오류 다이얼로그
    public static final String ACCOUNT_REGIST_ERROR_RESET = "tw.AccountError.ResignError.resetBT";
    /**
     * The Regist and Guest variants split the same reset and confirm actions by account kind, so
     * each kind is counted under its own name.
     */
    public static final String ACCOUNT_REGIST_ERROR_RESET_CONFIRM = "tw.AccountError.ResignError.resetConfirmBT";
    public static final String ACCOUNT_GUEST_ERROR_RESET = "tw.AccountError.GuestError.resetBT";
    public static final String ACCOUNT_GUEST_ERROR_RESET_CONFIRM = "tw.AccountError.GuestError.resetConfirmBT";
    public static final String ACCOUNT_GUEST_ERROR_RETRY = "tw.AccountError.GuestError.retryBT";

    //게스트 회원정보 수정 다이얼로그
    public static final String GUEST_DIALOG_PROFILE_EDIT_LINK = "tw.DialogProfileEditConfirm.link";
    /**
     * The link, done and close controls of one dialog each get their own name, so every exit path
     * from the dialog is counted separately.
     */
    public static final String GUEST_DIALOG_PROFILE_EDIT_DONE = "tw.DialogProfileEditConfirm.doneBT";
    public static final String GUEST_DIALOG_PROFILE_EDIT_CLOSE = "tw.DialogProfileEditConfirm.closeBT";

    //성별, 생년월일 입력 다이얼로그
    public static final String GUEST_DIALOG_GENDER_CANCEL = "tw.DialogGender.cancelBT";
    /**
     * The man and woman buttons are counted apart from cancel and close, so a count of choices
     * excludes dismissals.
     */
    public static final String GUEST_DIALOG_GENDER_CLOSE = "tw.DialogGender.closeBT";
    public static final String GUEST_DIALOG_GENDER_MAN = "tw.DialogGender.manBT";
    public static final String GUEST_DIALOG_GENDER_WOMAN = "tw.DialogGender.womanBT";

    //다른 계정으로 전환시 주의 알림 다이얼로그
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_DONE = "tw.DialogChangeAccount.doneBT";
    /**
     * Done, cancel and close follow the same three-way pattern as the other guest dialogs above.
     */
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_CANCEL = "tw.DialogChangeAccount.cancelBT";
    public static final String GUEST_DIALOG_CHANGE_ACCOUNT_CLOSE = "tw.DialogChangeAccount.closeBT";

    //회원구매 다이얼로그
    public static final String GUEST_DIALOG_PURCHASE_LOGIN = "tw.DialogPurchase.loginBT";
    /**
     * The login and purchase buttons of the member purchase dialog are counted apart, which
     * separates users who sign in from users who buy straight away.
     */
    public static final String GUEST_DIALOG_PURCHASE_PURCHASE = "tw.DialogPurchase.purchaseBT";
    public static final String GUEST_DIALOG_PURCHASE_CLOSE = "tw.DialogPurchase.closeBT";

    //성인 유무 확인 다이얼로그
    public static final String GUEST_DIALOG_CHECK_AGE_OVER = "tw.DialogCheckAge.overBT";
    /**
     * The over and under answers of the age check are separate names, and close counts a dismissal
     * with no answer.
     */
    public static final String GUEST_DIALOG_CHECK_AGE_UNDER = "tw.DialogCheckAge.underBT";
    public static final String GUEST_DIALOG_CHECK_AGE_CLOSE = "tw.DialogCheckAge.closeBT";

    //회원정보 알림 다이얼로그
    public static final String GUEST_DIALOG_REMINDER_DONE = "tw.DialogGuestReminder.doneBT";
    /**
     * Names for the reminder dialog, in the same done, cancel and close pattern as the other guest
     * dialogs.
     */
    public static final String GUEST_DIALOG_REMINDER_CANCEL = "tw.DialogGuestReminder.cancelBT";
    public static final String GUEST_DIALOG_REMINDER_CLOSE = "tw.DialogGuestReminder.closeBT";

    //대량구매 다이얼로그
    public static final String PURCHASEBULK_BANNER = "tw.PurchaseBulk.banner";
    /**
     * The bulk purchase flow gets one name for each step, from banner and order through cancel and
     * completion, so the steps can be compared in order.
     */
    public static final String PURCHASEBULK_ORDER_BT = "tw.PurchaseBulk.orderBT";
    public static final String PURCHASEBULK_TO_PURCHASE_CANCEL = "tw.PurchaseBulk.toPurchaseCancel";
    public static final String PURCHASEBULK_CANCLE = "tw.PurchaseBulk.purchaseBulkCancel";
    public static final String PURCHASEBULK_TO_PURCHASE = "tw.PurchaseBulk.toPurchase";
    public static final String PURCHASEBULK_COMPLETE = "tw.PurchaseBulk.complete";
    public static final String PURCHASEBULK = "tw.PurchaseBulk.purchaseBulk";

    public static final String SPECIFIED_SELECTED = "tw.Purchase.act_on_specified_commercial_transaction"; // 특정상거래법에 있어서의 표기 선택
    public static final String SETTLEMENT_SELECTED = "tw.Purchase.act_on_settlement"; // 결재 법률에 있어서의 표기 선택
    public static final String PURCHASE_ITEM_SELECTED = "tw.Purchase.slcPoint"; // 포인트 선택 다이얼롯 확인 버튼 선택
    public static final String PURCHASE_FAILED = "tw.Purchase.iap.fail"; // 유료 결제에 실패했을 때

    public static final int SPECIFIED_COMMERCIAL_TRANSACTION_DIALOG = 2;
    public static final int SETTLEMENT_DIALOG = 3;

    public static final int TERMS_DIALOG = 1;

    /**
     * Gacha confirm and play share the gacha segment with NCLICK_GACHA_MENU below, so all three
     * group under one screen.
     */
    public static final String GACHA_CONFIRM = "tw.gacha.confirmBT";
    public static final String GACHA_PLAY = "tw.gacha.gachaBT";

    /**
     * Prefixes that lcs joins with an LcsParamerter screen name to form the u referer. Constants
     * built on the store prefix report in a space separate from the common ones, even where the
     * screen name is the same.
     */
    private static final String LCS_PRIFIX_COMMON = "client://drasaviaTwApp/";    // Drasavia 공통
    private static final String LCS_PRIFIX_MANGA = "client://drasaviaTwApp/";        // Drasavia Manga
    private static final String LCS_PRIFIX_STORE = "client://twStoreApp/";        // Drasavia Store


    /**
     * One constant per screen for lcs: each carries a prefix and a screen name that join into the
     * referer, plus TID, ArID and AtID values that start as "na" and are sent as query parameters
     * of the same name.
     */
    public enum LcsParamerter {

        //common item
        Splash(LCS_PRIFIX_COMMON, "splash", "na", "na", "na"),
        /**
         * Entries in this group all use the common prefix with placeholder ids.
         */
        Ad(LCS_PRIFIX_COMMON, "ad", "na", "na", "na"),
        Intro(LCS_PRIFIX_COMMON, "intro", "na", "na", "na"),
        Home(LCS_PRIFIX_COMMON, "home", "na", "na", "na"),
        WeekListManga(LCS_PRIFIX_COMMON, "weekList", "na", "na", "na"),

        //manga
        BestChallengeManga(LCS_PRIFIX_COMMON, "bhome", "na", "na", "na"),
        /**
         * Genre, tag and finished-list screens differ only by screen name, since all use the
         * common prefix.
         */
        GenreManga(LCS_PRIFIX_COMMON, "genre", "na", "na", "na"),
        TagManga(LCS_PRIFIX_COMMON, "tag", "na", "na", "na"),
        FinishList(LCS_PRIFIX_COMMON, "finishedList", "na", "na", "na"),
        /**
         * StoreTop sits in this group but uses the store prefix, so its hit lands in the store
         * space and not the common one.
         */
        StoreTop(LCS_PRIFIX_STORE, "storetop", "na", "na", "na"),

        //Bookshelf
        BookShelfManga_Fav(LCS_PRIFIX_COMMON, "bookshelfComic_fav", "na", "na", "na"),
        /**
         * The four bookshelf tabs share one stem and differ by suffix, so the server can match all
         * of them through the shared stem.
         */
        BookShelfManga_Pur(LCS_PRIFIX_COMMON, "bookshelfComic_purchased", "na", "na", "na"),
        BookShelfManga_Bm(LCS_PRIFIX_COMMON, "bookshelfComic_bm", "na", "na", "na"),
        BookShelfManga_His(LCS_PRIFIX_COMMON, "bookshelfComic_his", "na", "na", "na"),

        //ranking/event/archive
        RankingManga(LCS_PRIFIX_COMMON, "ranking", "na", "na", "na"),
        /**
         * Event, feature and best-feature screens each report their own name with placeholder ids.
         */
        Event(LCS_PRIFIX_COMMON, "event", "na", "na", "na"),
        Feature(LCS_PRIFIX_COMMON, "feature", "na", "na", "na"),
        BFeature(LCS_PRIFIX_COMMON, "bfeature", "na", "na", "na"),

        BFeatureList(LCS_PRIFIX_COMMON, "bfeature_lst", "na", "na", "na"),

        /**
         * Contest list and archive screens report with the common prefix.
         */
        BContestListManga(LCS_PRIFIX_COMMON, "bcontest_lst", "na", "na", "na"),
        Archive(LCS_PRIFIX_COMMON, "archive", "na", "na", "na"),

        //arricle list
        ArticleListManga(LCS_PRIFIX_COMMON, "plist", "na", "na", "na"),
        /**
         * ArticleListStore has the same screen name as ArticleListManga, and only the prefix tells
         * the two apart in the referer.
         */
        ArticleListStore(LCS_PRIFIX_STORE, "plist", "na", "na", "na"),
        Download(LCS_PRIFIX_COMMON, "dl_title", "na", "na", "na"),
        Downloaded(LCS_PRIFIX_COMMON, "downloaded", "na", "na", "na"),

        //detail
        DetailMangaPurchase(LCS_PRIFIX_COMMON, "pdtil_Purchase", "na", "na", "na"),
        /**
         * Reader screens for the manga side; a caller can set TID, ArID or AtID through the
         * setters before lcs so the hit names the title or episode instead of "na".
         */
        DetailManga(LCS_PRIFIX_COMMON, "pdtil", "na", "na", "na"),
        DetailMangaImageCut(LCS_PRIFIX_COMMON, "plist_img", "na", "na", "na"),
        DetailMangaComment(LCS_PRIFIX_COMMON, "pdtil_Cmnt", "na", "na", "na"),
        DetailMangaCommentInput(LCS_PRIFIX_COMMON, "pdtil_Cmnt_inp", "na", "na", "na"),
        CommentHistory(LCS_PRIFIX_COMMON, "pdtil_Cmnt_history", "na", "na", "na"),

        /**
         * RankingStore shares its screen name with RankingManga and is told apart only by the
         * store prefix.
         */
        RankingStore(LCS_PRIFIX_STORE, "ranking", "na", "na", "na"),

        //store detail
        DetailStorePurchase(LCS_PRIFIX_STORE, "pdtil_Purchase", "na", "na", "na"),
        /**
         * Store detail screens mirror the manga detail pair and differ from it only by prefix.
         */
        DetailStore(LCS_PRIFIX_STORE, "pdtil", "na", "na", "na"),

        //setting
        Setting(LCS_PRIFIX_COMMON, "Settings", "na", "na", "na"),
        /**
         * Settings and account screens, all under the common prefix with placeholder ids.
         */
        RegistMember(LCS_PRIFIX_COMMON, "Regist_m", "na", "na", "na"),
        RegistSNS(LCS_PRIFIX_COMMON, "Regist_s", "na", "na", "na"),
        AccountMail(LCS_PRIFIX_COMMON, "account_ma", "na", "na", "na"),
        AccountMailRegist(LCS_PRIFIX_COMMON, "account_mr", "na", "na", "na"),
        AccountMailModify(LCS_PRIFIX_COMMON, "account_mc", "na", "na", "na"),
        LoginMail(LCS_PRIFIX_COMMON, "LoginMail", "na", "na", "na"),
        EasyLogin(LCS_PRIFIX_COMMON, "Login", "na", "na", "na"),
        AccountPasswordForget(LCS_PRIFIX_COMMON, "account_pwr", "na", "na", "na"),
        Setting_ios(LCS_PRIFIX_COMMON, "Settings_ist", "na", "na", "na"),
        Account(LCS_PRIFIX_COMMON, "account", "na", "na", "na"),
        AccountPassword(LCS_PRIFIX_COMMON, "account_pw", "na", "na", "na"),
        AccountProfile(LCS_PRIFIX_COMMON, "account_profile", "na", "na", "na"),

        /**
         * Remaining settings sub-screens, reported the same way as the account screens.
         */
        CommentHistoryMine(LCS_PRIFIX_COMMON, "Settings_Cmnt_history", "na", "na", "na"),
        DownloadList(LCS_PRIFIX_COMMON, "dl_lst", "na", "na", "na"),
        NoticeList(LCS_PRIFIX_COMMON, "info_lst", "na", "na", "na"),
        NoticeDetail(LCS_PRIFIX_COMMON, "Info_dtil_", "na", "na", "na"),
        AppList(LCS_PRIFIX_COMMON, "applst", "na", "na", "na"),
        About(LCS_PRIFIX_COMMON, "about", "na", "na", "na"),
        Inquiry(LCS_PRIFIX_COMMON, "inquiry_inp", "na", "na", "na"),
        Terms(LCS_PRIFIX_COMMON, "terms", "na", "na", "na"),
        Privacy(LCS_PRIFIX_COMMON, "privacy", "na", "na", "na"),
        SpecifiedCommercial(LCS_PRIFIX_COMMON, "act_on_specified_commercial_transaction", "na", "na", "na"),
        Settlement(LCS_PRIFIX_COMMON, "act_on_settlement", "na", "na", "na"),
        License(LCS_PRIFIX_COMMON, "license", "na", "na", "na"),
        HelpList(LCS_PRIFIX_COMMON, "help_lst", "na", "na", "na"),
        HelpDetail(LCS_PRIFIX_COMMON, "help_dtl_", "na", "na", "na"),

        //webview
        Webview(LCS_PRIFIX_COMMON, "webview", "na", "na", "na"),

        //api webview
        PointPurchase(LCS_PRIFIX_COMMON, "purchase", "na", "na", "na"),
        /**
         * Purchase pages and the terms dialog are logged as screens of their own.
         */
        TermsDialog(LCS_PRIFIX_COMMON, "terms_dialog", "na", "na", "na"),
        PointPurchaseHistory(LCS_PRIFIX_COMMON, "purchase_history", "na", "na", "na"),

        /**
         * History, author and account-error screens, reported with the common prefix.
         */
        CheerHistory(LCS_PRIFIX_COMMON, "cheer_history", "na", "na", "na"),
        CheerMangaArticleHist(LCS_PRIFIX_COMMON, "cheer_title_history", "na", "na", "na"),
        AuthorInfo(LCS_PRIFIX_COMMON, "authorInfo", "na", "na", "na"),
        AccountInfoError(LCS_PRIFIX_COMMON, "accounterror", "na", "na", "na"),


        //api manager dialog
        OtherAccountWarning(LCS_PRIFIX_COMMON, "dialog_changeAccount", "na", "na", "na"),
        /**
         * Each dialog logs as a screen of its own, so the next lcs call sends the dialog as the
         * previous screen (e).
         */
        CheckAgeDialog(LCS_PRIFIX_COMMON, "dialog_checkAge", "na", "na", "na"),
        GuestFunctionLimitDialog(LCS_PRIFIX_COMMON, "dialog_guestLimitation", "na", "na", "na"),
        PrfileEditDialog(LCS_PRIFIX_COMMON, "dialog_profileEditConfirm", "na", "na", "na"),
        GenderBirthDialog(LCS_PRIFIX_COMMON, "dialog_genderNBirth", "na", "na", "na"),
        GuestCoinAlertDialog(LCS_PRIFIX_COMMON, "dialog_purchase_alert", "na", "na", "na"),
        RegistTypeConfirmDialog(LCS_PRIFIX_COMMON, "dialog_RegistTypeConfirm", "na", "na", "na"),
        RegsitReminder(LCS_PRIFIX_COMMON, "dialog_reminder", "na", "na", "na"),
        ChannelList(LCS_PRIFIX_COMMON, "channelList", "na", "na", "na"),

        /**
         * Post box, ticket, bulk purchase and ad platform screens, all under the common prefix.
         */
        PostBox(LCS_PRIFIX_COMMON, "postbox", "na", "na", "na"),
        MasterTicketValidity(LCS_PRIFIX_COMMON, "masterTicketValidity", "na", "na", "na"),
        PurchasebulkManga(LCS_PRIFIX_COMMON, "purchasebulk", "na", "na", "na"),
        AdPlatform(LCS_PRIFIX_COMMON, "adPlatform", "na", "na", "na"),

        /**
         * Search and StoreSearch share a screen name and differ only by prefix, like the other
         * store pairs.
         */
        Search(LCS_PRIFIX_COMMON, "search", "na", "na", "na"),
        StoreSearch(LCS_PRIFIX_STORE, "search", "na", "na", "na"),
        SearchResult(LCS_PRIFIX_COMMON, "searchResult", "na", "na", "na"),
        NickName(LCS_PRIFIX_COMMON, "nicknameedit", "na", "na", "na");

        /**
         * Public, mutable fields. lcs reads them at send time, so whatever value a setter left is
         * what every later hit for this constant carries.
         */
        public String baseReferer;
        public String referer;
        public String tid;
        public String arId;
        public String atId;

        /**
         * Stores the five values as given; every constant above passes "na" for the three ids.
         */
        LcsParamerter(String baseReferer, String referer, String tid, String arId, String atId) {
            this.baseReferer = baseReferer;
            this.referer = referer;
            this.tid = tid;
            this.arId = arId;
            this.atId = atId;
        }

        /**
         * Each setter writes the shared enum constant in place and returns it for chaining, so a
         * value set for one hit stays on that constant for every later lcs call until it is set
         * again; returning to the default means setting "na" explicitly.
         */
        public LcsParamerter setReferer(String refer) {
            this.referer = refer;
            return this;
        }

        /**
         * Sets the value that createBaseParam sends as TID.
         */
        public LcsParamerter setTid(String tiId) {
            this.tid = tiId;
            return this;
        }

        /**
         * Sets the value that createBaseParam sends as ArID.
         */
        public LcsParamerter setArId(String arId) {
            this.arId = arId;
            return this;
        }

        /**
         * Sets the value that createBaseParam sends as AtID.
         */
        public LcsParamerter setAtId(String atId) {
            this.atId = atId;
            return this;
        }
    }

    /**
     * Genre and search title selections; the storeApp segment marks the store-side version of the
     * same action.
     */
    public static final String MANGA_GENRE_RESULT_TITLE = "tw.genre.slcTitle";
    public static final String MANGA_SEARCH_GENRE = "tw.search.genre";
    public static final String MANGA_SEARCH_RESULT_TITLE = "tw.search.slcTitle";
    public static final String SEARCH_STORE_GENRE = "tw.storeApp.search.genre";
    public static final String SEARCH_STORE_TITLE = "tw.storeApp.search.slcTitle";

    /**
     * Tag title selections for the manga side and the store side.
     */
    public static final String TAG_TITLE = "tw.tag.slcTitle";

    public static final String STORE_TAG_TITLE = "tw.storeApp.tag.slcTitle";

    /**
     * Each login method has its own name, so the share of each method can be counted.
     */
    public static final String LOGIN_SMART_LOGIN_BUTTON = "tw.smart.loginbtn";
    public static final String LOGIN_TW = "tw.Login.tw";
    public static final String LOGIN_FB = "tw.Login.fb";
    public static final String LOGIN_MAIL = "tw.Login.mail";

    /**
     * Login-page buttons are named apart from the intro-popup buttons below, so a login is counted
     * by the place it started from.
     */
    public static final String EASYLOGIN_PAGE_LOGINBUTTON = "tw.Login.plus";
    public static final String EASYLOGIN_PAGE_OTHER = "tw.Login.other";

    /**
     * Buttons of the easy-login popup shown at intro, with close counted separately.
     */
    public static final String EASYLOGIN_POPUP_LOGINBUTTON = "tw.Intro.EasyLogin.LoginBT";
    public static final String EASYLOGIN_POPUP_OTHER = "tw.Intro.EasyLogin.OtherBT";
    public static final String EASYLOGIN_POPUP_CLOSE = "tw.Intro.EasyLogin.CloseBT";

    /**
     * Registration, launch popup banner and notification taps.
     */
    public static final String LOGIN_REGIT = "tw.regit";
    public static final String POPUP = "tw.Launch.PopupBanner";
    public static final String HOME_NOTIFY = "tw.notify";

    /**
     * Banner taps on the week list and on the best-challenge home.
     */
    public static final String HOME_MANGA_DATE_TODAY_BANNER = "tw.weekList.Banner";
    public static final String HOME_MANGA_BESTCHALLENGE = "tw.bHome.Banner";


    /**
     * Home screen controls, with the gacha entry split by whether it was enabled at the time of
     * the tap.
     */
    public static final String HOME_LOGINEVENTBUTTON = "tw.Home.LoginEventButton";
    public static final String HOME_CARD_CONTENT = "tw.Home.cardContent";
    public static final String HOME_GACHA_ENABLE = "tw.Home.gacha.enabled";
    public static final String HOME_GACHA_DISABLED = "tw.Home.gacha.disabled";

    /**
     * Ranking-more and search buttons on the week list.
     */
    public static final String HOME_MANGA_DATE_RANKING = "tw.weekList.comicRankMore";
    public static final String HOME_MANGA_DATE_SEARCHBUTTON = "tw.weekList.SearchButton";

    /**
     * Home share and other header buttons, plus two inbox entry points, menu and drawer.
     */
    public static final String HOME_SHRBUTTON = "tw.Home.shrButton";
    public static final String HOME_OFBBUTTON = "tw.Home.ofbButton";
    public static final String HOME_MENU_INBOX = "tw.Home.inbox";
    public static final String HOME_DRAWER_INBOX = "tw.Home.inBox";

    /**
     * Bookshelf main screen tap.
     */
    public static final String NCLICK_BOOKSHELF_MAIN = "tw.BookshelfMain";

    /**
     * Gacha menu entry, grouped with the gacha names above.
     */
    public static final String NCLICK_GACHA_MENU = "tw.gacha.menu";

    /**
     * Bookshelf tab actions. The storeApp variants record the same action on the store side, and
     * the ON/OFF pairs let a caller send the state the user switched to.
     */
    public static final String NCLICK_MANGA_PUR_CLICK_TITLE = "tw.BSComicPurchased.slcTitle";
    public static final String NCLICK_NOVEL_HS_CLICK_ARTICLE = "tw.BSNovelHis.slcArticle";
    public static final String NCLICK_STORE_PUR_CLICK_TITLE = "tw.storeApp.BSComicPurchased.slcTitle";
    public static final String NCLICK_MANGA_FAV_OFF = "tw.BSComicFav.pushOff";
    public static final String NCLICK_MANGA_FAV_ON = "tw.BSComicFav.pushOn";
    public static final String NCLICK_MANGA_FAV_CLICK_TITLE = "tw.BSComicFav.slcTitle";
    public static final String NCLICK_STORE_FAV_OFF = "tw.storeApp.BSComicFav.pushOff";
    public static final String NCLICK_STORE_FAV_ON = "tw.storeApp.BSComicFav.pushOn";
    public static final String NCLICK_STORE_FAV_CLICK_TITLE = "tw.storeApp.BSComicFav.slcTitle";
    public static final String NCLICK_MANGA_FAV_EDIT = "tw.BSComicFav.editBT";
    public static final String NCLICK_MANGA_FAV_EDIT_CANCEL = "tw.BSComicFav.cancelBT";
    public static final String NCLICK_MANGA_FAV_EDIT_DEL = "tw.BSComicFav.deleteBT";
    public static final String NCLICK_MANGA_BM_CLICK_ARTICLE = "tw.BSComicBM.slcArticle";
    public static final String NCLICK_STORE_BM_CLICK_ARTICLE = "tw.storeApp.BSComicBM.slcArticle";
    public static final String NCLICK_MANGA_BM_EDIT = "tw.BSComicBM.editBT";
    public static final String NCLICK_MANGA_BM_EDIT_CANCEL = "tw.BSComicBM.cancelBT";
    public static final String NCLICK_MANGA_BM_EDIT_DEL = "tw.BSComicBM.deleteBT";
    public static final String NCLICK_MANGA_HS_CLICK_ARTICLE = "tw.BSComicHis.slcArticle";
    public static final String NCLICK_STORE_HS_CLICK_ARTICLE = "tw.storeApp.BSComicHis.slcTitle";

    /**
     * Launch from a push notification.
     */
    public static final String NCLICK_LAUNCH_PUSHNOTIFY = "tw.Launch.PushNotify";

    /**
     * Archive item selection.
     */
    public static final String ARCHIVE_ITEM_TITLE_CLICK = "tw.archive.item";

    public static final String COLLECTED_TITLELIST_OFFICIAL_COMIC = "tw.CollectedTitleList.slcOfficialComic";                                              // 수집된 만화에서 제목 클릭
    public static final String COLLECTED_TITLELIST_OFFICIAL_NOVEL = "twCollectedTitleList.slcOfficialNovel";                                              // 수집된 을펑에서 제목 클릭
    public static final String COLLECTED_TITLELIST_CHALLENGE_COMIC = "twCollectedTitleList.slcUccComic";                                              // 수집된 도전만화에서 제목 클릭
    public static final String COLLECTED_TITLELIST_CHALLENGE_NOVEL = "twCollectedTitleList.slcUccNovel";                                              // 수집된 도전을펑에서 제목 클릭
    public static final String COLLECTED_TITLELIST_STORE = "twCollectedTitleList.slcStore";                                                          // 수집된 스토어에서 제목 클릭

    public static final String FEATURE_ITEM_TITLE_CLICK = "tw.bfeature.slcTitle";               // bFeature 최종화 클릭
    public static final String FEATURE_ITEM_FEATURE_CLICK = "tw.bfeature.slcFeature";           // bFeature 이어보기 클릭

    public static final String CONTEST_ITEM_TITLE_CLICK = "tw.bcontest.slcTitle";               // b컨테스트 제목 클릭
    public static final String CONTEST_NOVEL_ITEM_TITLE_CLICK = "tw.bcontest.slcTitle";         // b컨테스트(을펑) 제목 클릭

    public static final String EVENT_ITEM_CLICK = "tw.Event.event";                      // 이벤트 제목 선택

    /**
     * Ranking screen actions; the manga and novel genre and search names hold identical values, so
     * taps from either side arrive under one name.
     */
    public static final String RANKING_MANGA_CLICK_TITLE = "tw.ranking.slcTitle";
    public static final String RANKING_MANGA_GENREBUTTON = "tw.ranking.GenreButton";
    public static final String RANKING_NOVEL_GENREBUTTON = "tw.ranking.GenreButton";
    public static final String RANKING_MANGA_SEARCHBUTTON = "tw.ranking.SearchButton";
    public static final String RANKING_NOVEL_SEARCHBUTTON = "tw.ranking.SearchButton";

    /**
     * Store ranking title and search taps.
     */
    public static final String RANKING_STORE_CLICK_TITLE = "tw.storeApp.ranking.slcTitle";
    public static final String RANKING_STORE_SEARCHBUTTON = "tw.storeApp.ranking.SearchButton";


    /**
     * Store top buttons; continue and its close button are counted apart.
     */
    public static final String STORE_HOME_CONTINUE_BTN = "tw.storeApp.StoreTop.continueBT";
    public static final String STORE_HOME_CONTINUE_CLOSE_BTN = "tw.storeApp.StoreTop.continueCloseBT";
    public static final String STORE_HOME_SEARCH_BTN = "tw.storeApp.StoreTop.searchBT";
    public static final String STORE_HOME_RANKING_BTN = "tw.storeApp.StoreTop.rankingBT";

    /**
     * Card content tap on the store top, the store counterpart of HOME_CARD_CONTENT.
     */
    public static final String STORE_HOME_CARD_CONTENT = "tw.storeApp.StoreTop.cardContent";

    /**
     * Bookshelf banner tap.
     */
    public static final String BOOKSHELF_BANNER = "tw.BSComic.Banner";

    /**
     * Entries of the other menu, one name for each destination.
     */
    public static final String ETC_SHOP = "tw.Other.Shop";
    public static final String ETC_BOOKS = "tw.Other.Books";
    public static final String ETC_PURCHASE = "tw.Other.Purchase";
    public static final String ETC_PURCHASEHISTORY = "tw.Other.PurchaseHistory";
    public static final String ETC_CHEERHISTORY = "tw.Other.CheerHistory";
    public static final String ETC_DRASAVIA_APPS = "tw.Other.cApps";
    public static final String ETC_APPS = "tw.Other.cApps";
    public static final String APPLIST_DRASAVIA_APPS = "tw.Other.drasaviaApps";
    public static final String ETC_COMMENT = "tw.Other.comment";
    public static final String ETC_DOWNLOAD_LIST = "tw.Other.DLlist";
    public static final String ETC_SETTING = "tw.Other.Setting";
    public static final String ETC_ABOUT = "tw.Other.About";
    public static final String ETC_INFO = "tw.Other.Info";
    public static final String ETC_PROFILE = "tw.Other.Profile";

    /**
     * Join, login, account setting and ticket validity entries of the other menu.
     */
    public static final String ETC_JOIN = "tw.Other.Join";
    public static final String ETC_LOGIN = "tw.Other.Login";
    public static final String ETC_SETTING_ACCOUNT = "tw.Setting.account";
    public static final String ETC_MASTERTICKETVALIDITY = "tw.Other.MasterTicketValidity";


    /**
     * Share sheet buttons of the reader, one name for each target, with cancel counted separately.
     */
    public static final String DETAIL_COMMENT = "tw.Detail.CommentBT";
    public static final String DETAIL_SHARE = "tw.Detail.ShareBT";
    public static final String DETAIL_SHARELINE = "tw.Detail.ShareLINE";
    public static final String DETAIL_SHARETW = "tw.Detail.ShareTwitter";
    public static final String DETAIL_SHAREFB = "tw.Detail.ShareFacebook";
    public static final String DETAIL_SHAREURL = "tw.Detail.ShareURL";
    public static final String DETAIL_SHARECANCEL = "tw.Detail.ShareCancell";

    /**
     * Tie-up banner events: show, tap and shown on scroll.
     */
    public static final String DETAIL_TIEUP_SHOW = "tw.Detail.Show";
    public static final String DETAIL_TIEUP = "tw.Detail.Banner";
    public static final String DETAIL_TIEUP_SCROLL = "tw.Detail.TieupBannerShow";

    /**
     * Recommendation taps, split between manga and store.
     */
    public static final String DETAIL_RECOMMEND = "tw.Detail.Recommend";
    public static final String DETAIL_RECOMMEND_STORE = "tw.storeApp.Detail.StoreRecommend";

    /**
     * Cheer controls in the reader.
     */
    public static final String DETAIL_MORE_OSUSUME = "tw.Detail.CheerMoreBT";
    public static final String DETAIL_MORE_OSUSUME_COMPLETE = "tw.Detail.Cheer";

    /**
     * Recommend, favorite and forward buttons in the reader body.
     */
    public static final String DETAIL_OSUSUME = "tw.Detail.OsusumeBT";
    public static final String DETAIL_FAVORITEON = "tw.Detail.FavoriteON";
    public static final String DETAIL_FORWARD = "tw.Detail.ThumbForwardBT";

    /**
     * Reader header toggles come in ON/OFF pairs; the caller picks the name that matches the new
     * state.
     */
    public static final String DETAIL_HEADER_AUTHORINFO = "tw.Detail.AuthorInfoBT";
    public static final String DETAIL_HEADER_EPLIST = "tw.Detail.Header.EPListBT";
    public static final String DETAIL_HEADER_FAVON = "tw.Detail.Header.FavoriteON";
    public static final String DETAIL_HEADER_FAVOFF = "tw.Detail.Header.FavoriteOFF";
    public static final String DETAIL_HEADER_BKMKON = "tw.Detail.Header.BookmarkON";
    public static final String DETAIL_HEADER_BKMKOFF = "tw.Detail.Header.BookmarkOFF";
    public static final String DETAIL_HEADER_ROTATEON = "tw.Detail.Header.RotateON";
    public static final String DETAIL_HEADER_ROTATEOFF = "tw.Detail.Header.RotateOFF";
    public static final String DETAIL_HEADER_SCROLLON = "tw.Detail.Header.ScrollON";
    public static final String DETAIL_HEADER_SCROLLOFF = "tw.Detail.Header.ScrollOFF";
    public static final String DETAIL_HEADER_RELOADBT = "tw.Detail.Header.ReloadBT";

    /**
     * Reader footer buttons and share targets, named apart from the in-body share names above.
     */
    public static final String DETAIL_FOOTER_FORWARDBT = "tw.Detail.Footer.ForwardBT";
    public static final String DETAIL_FOOTER_IMAGECUTBT = "tw.Detail.Footer.ImageCutBT";
    public static final String DETAIL_FOOTER_COMMENTBT = "tw.Detail.Footer.CommentBT";
    public static final String DETAIL_FOOTER_SHAREBT = "tw.Detail.Footer.ShareBT";
    public static final String DETAIL_FOOTER_SHARELINE = "tw.Detail.Footer.ShareLINE";
    public static final String DETAIL_FOOTER_SHARETW = "tw.Detail.Footer.ShareTwitter";
    public static final String DETAIL_FOOTER_SHAREFB = "tw.Detail.Footer.ShareFacebook";
    public static final String DETAIL_FOOTER_SHAREURL = "tw.Detail.Footer.ShareURL";
    public static final String DETAIL_FOOTER_PREVIOUSBT = "tw.Detail.Footer.ReviousBT";

    /**
     * Purchase panel buttons: rental, purchase, coin rental, dialog confirm and cancel, and the
     * reward impression.
     */
    public static final String DETAIL_DETAILPURCHASE_DRENTALBT = "tw.DetailPurchase.DRentalBT";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEBT = "tw.DetailPurchase.PurchaseBT";
    public static final String DETAIL_DETAILPURCHASE_RENTALBT = "tw.DetailPurchase.RentalBT";
    public static final String DETAIL_DETAILPURCHASE_RENTALCOINBT = "tw.DetailPurchase.RentalCoinBT";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEDIALOG_TOBUY = "tw.DetailPurchase.PurchaseDialog.ToBuy";
    public static final String DETAIL_DETAILPURCHASE_PURCHASEDIALOG_CANCEL = "tw.DetailPurchase.PurchaseDialog.Cancel";
    public static final String DETAIL_DETAILPURCHASE_IMPRESSION = "tw.DetailPurchase.Reward.Impression";


    // 광고 보고 코인 받기 (구매화면)
    public static final String AD_REQUEST_DETAIL = "tw.Detail.AD.Request";

    // 애드엘러스 SSP Request
    public static final String AD_REQUEST_COMIC_DETAIL_PURCHASE = "tw.Detail.AD.Request";                  // 만화 ( 상세화면 )
    public static final String AD_REQUEST_COMIC_DETAIL_BT_PURCHASE = "tw.DetailPurchase.BT.AD.Request";    // 만화 ( 구매바텀 )
    public static final String AD_REQUEST_COMIC_WEEKLIST = "tw.weekList.AD.Request";                       // 이번주 신작
    public static final String AD_REQUEST_COMIC_EPLIST = "tw.EPList.AD.Request";                           // 에피소드 리스트
    public static final String AD_REQUEST_HOME = "tw.Home.AD.Request";                                     // 만화 / 을펑 홈
    public static final String AD_REQUEST_POSTBOX = "tw.PostBox.AD.Request";                               // Post Box Request
    public static final String AD_REQUEST_POSTBOX_IMPRESSION = "tw.PostBox.AD.Impression";                 // Post Box Impression

    // 유니티 Request
    public static final String AD_REQUEST_HOME_LOGIN_BY_REQUEST_OLD = "twApp.Home.AD.Request";          // HOME BY LOGIN OLD
    /**
     * The five names for each placement (Request, Impression, Viewable, Rewarded, Completion) feed
     * one RewardNclick constant each, in that constructor order.
     */
    public static final String AD_REQUEST_HOME_LOGIN_BY_REQUEST = "twApp.Home.Reward.Request";          // HOME BY LOGIN Request
    public static final String AD_REQUEST_HOME_LOGIN_IMPRESSION_BY_CLICK = "twApp.Home.Reward.Impression"; // HOME BY LOGIN impression click
    public static final String AD_REQUEST_HOME_LOGIN_VIEWABLE_BY_START = "twApp.Home.Reward.Viewable"; // HOME BY LOGIN viewable start
    public static final String AD_REQUEST_HOME_LOGIN_REWARDED_BY_GET = "twApp.Home.Reward.Rewarded";   // HOME BY LOGIN rewarded get
    public static final String AD_REQUEST_HOME_LOGIN_COMPLETION_BY_FINISH = "twApp.Home.Reward.Completion"; // HOME BY LOGIN Completion finish
    public static final String AD_REQUEST_POSTBOX_BY_REQUEST = "twApp.PostBox.Reward.Request";          // PostBox Request
    public static final String AD_REQUEST_POSTBOX_IMPRESSION_BY_CLICK = "twApp.PostBox.Reward.Impression"; // PostBox impression click
    public static final String AD_REQUEST_POSTBOX_VIEWABLE_BY_START = "twApp.PostBox.Reward.Viewable"; // PostBox viewable start
    public static final String AD_REQUEST_POSTBOX_REWARDED_BY_GET = "twApp.PostBox.Reward.Rewarded";   // PostBox rewarded get
    public static final String AD_REQUEST_POSTBOX_COMPLETION_BY_FINISH = "twApp.PostBox.Reward.Completion"; // PostBox Completion finish
    public static final String AD_REQUEST_STORE_DETAIL_PURCHASE = "tw.StoreApp.Detail.AD.Request";  // 스토어 상세 ( 광고로 구매 )
    public static final String AD_REQUEST_COMIC_DETAIL_AD_REWARD_BY_REQUEST = "twApp.DetailPurchase.Reward.Request"; //만화 상세 구매 리워드 광고 리퀘스트
    public static final String AD_REQUEST_COMIC_DETAIL_AD_REWARD_IMPRESSION_BY_CLICK = "twApp.DetailPurchase.Reward.Impression"; //만화 상세 구매 리워드 광고 impression click
    public static final String AD_REQUEST_COMIC_DETAIL_AD_REWARD_VIEWABLE_BY_START = "twApp.DetailPurchase.Reward.Viewable"; //만화 상세 구매 리워드 광고 viewable start
    public static final String AD_REQUEST_COMIC_DETAIL_AD_REWARD_REWARDED_BY_GET = "twApp.DetailPurchase.Reward.Rewarded"; //만화 상세 구매 리워드 광고 rewarded get
    public static final String AD_REQUEST_COMIC_DETAIL_AD_REWARD_COMPLETION_BY_FINISH = "twApp.DetailPurchase.Reward.Completion"; //만화 상세 구매 리워드 광고 Completion finish

    // 코인획득
    public static final String COIN_USERINFO_SUCCESS = "tw.coin.userinfo.success";
    /**
     * Coin user-info outcome events, one for success and one for error.
     */
    public static final String COIN_USERINFO_ERROR = "tw.coin.userinfo.error";



    /**
     * Store reader header toggles, in ON/OFF pairs like the manga reader header.
     */
    public static final String STORE_DETAIL_HEADER_FAVORITE_ON = "tw.storeApp.Detail.Header.FavoriteON";

    public static final String STORE_DETAIL_HEADER_FAVORITE_OFF = "tw.storeApp.Detail.Header.FavoriteOFF";

    public static final String STORE_DETAIL_HEADER_BOOKMARK_ON = "tw.storeApp.Detail.Header.BookmarkON";

    public static final String STORE_DETAIL_HEADER_BOOKMARK_OFF = "tw.storeApp.Detail.Header.BookmarkOFF";

    public static final String STORE_DETAIL_HEADER_RELOAD = "tw.storeApp.Detail.Header.ReloadBT";

    /**
     * Store reader footer buttons and share targets.
     */
    public static final String STORE_DETAIL_FOOTER_CHANGE_DIRECTION = "tw.storeApp.Detail.Footer.ChangeDirection";

    public static final String STORE_DETAIL_FOOTER_FORWARD = "tw.storeApp.Detail.Footer.ForwardBT";

    public static final String STORE_DETAIL_FOOTER_SHARE = "tw.storeApp.Detail.Footer.ShareBT";

    public static final String STORE_DETAIL_FOOTER_SHARE_CANCEL = "tw.storeApp.Detail.Footer.ShareCancell";

    public static final String STORE_DETAIL_FOOTER_SHARE_LINE = "tw.storeApp.Detail.Footer.ShareLINE";

    public static final String STORE_DETAIL_FOOTER_SHARE_TWITTER = "tw.storeApp.Detail.Footer.ShareTwitter";

    public static final String STORE_DETAIL_FOOTER_SHARE_FACEBOOK = "tw.storeApp.Detail.Footer.ShareFacebook";

    public static final String STORE_DETAIL_FOOTER_SHARE_URL = "tw.storeApp.Detail.Footer.ShareURL";


    /**
     * Events of the store reader's last page: appear, favorite, forward and recommend.
     */
    public static final String STORE_DETAIL_LAST_PAGE_APPEAR = "tw.storeApp.Detail.LastPage.viewDidAppear";

    public static final String STORE_DETAIL_LAST_PAGE_FAVORITE_ON = "tw.storeApp.Detail.LastPage.FavoriteON";

    public static final String STORE_DETAIL_LAST_PAGE_FORWARD = "tw.storeApp.Detail.LastPage.ForwardBT";

    public static final String STORE_DETAIL_LAST_PAGE_RECOMMEND = "tw.storeApp.Detail.Recommend";


    /**
     * Store footer previous button.
     */
    public static final String STORE_DETAIL_FOOTER_REVIOUS = "tw.storeApp.Detail.Footer.ReviousBT";


    /**
     * Store episode list buttons for the first and the continued article.
     */
    public static final String STORE_EPLIST_FIRSTBT = "tw.storeApp.EPList.FirstArticleBT";
    public static final String STORE_EPLIST_CONTINUEBT = "tw.storeApp.EPList.ContinueArticleBT";


    /**
     * Store episode list order, banner, push setting and info links.
     */
    public static final String STORE_EPLIST_ORDERBT = "tw.storeApp.EPList.OrderBT";

    public static final String STORE_EPLIST_BANNER = "tw.storeApp.EPList.Banner";

    public static final String STORE_EPLIST_PUSH_SETTING = "tw.storeApp.EPList.PushSettingBT";

    public static final String STORE_EPLIST_INFO_GENRE = "tw.storeApp.EPList.InfoGenreBT";

    public static final String STORE_EPLIST_INFO_TAG = "tw.storeApp.EPList.InfoTagBT";

    /**
     * The favorite ON/OFF pair on the store episode list.
     */
    public static final String STORE_EPLIST_FAVONBT = "tw.storeApp.EPList.FavOnBT";
    public static final String STORE_EPLIST_FAVOFFBT = "tw.storeApp.EPList.FavOffBT";

    public static final String STORE_EPLIST_AUTHORINFO = "tw.storeApp.EPList.AuthorInfo";
    public static final String STORE_EPLIST_SHAREBT = "tw.storeApp.EPList.ShareBT";
    public static final String STORE_EPLIST_SHARELINE = "tw.storeApp.EPList.ShareLINE";
    public static final String STORE_EPLIST_SHARETW = "tw.storeApp.EPList.ShareTwitter";
    public static final String STORE_EPLIST_SHAREFB = "tw.storeApp.EPList.ShareFacebook";
    public static final String STORE_EPLIST_SHAREURL = "tw.storeApp.EPList.ShareURL";
    public static final String STORE_EPLIST_SHARECANCEL = "tw.storeApp.EPList.ShareCancell";
    /**
     * Ticket explanation button on the store episode list.
     */
    public static final String STORE_EPLIST_WHAT_TICKET = "tw.storeApp.EPList.WhatIsTicketBT";

    /**
     * Ticket login and ticket help buttons.
     */
    public static final String STORE_EPLIST_TICKETLOGINBT = "tw.storeApp.EPList.TicketLoginBT";
    public static final String STORE_EPLIST_TICKETHELPBT = "tw.storeApp.EPList.TicketHelpBT";

    /**
     * Related banner, page change and other menu on the store episode list.
     */
    public static final String STORE_EPLIST_RELATIONAL_BANNER = "tw.storeApp.EPList.RelationalBanner";

    public static final String STORE_EPLIST_CHANGE_PAGE = "tw.storeApp.EPList.ChangePage";

    public static final String STORE_EPLIST_OTHER_MENU = "tw.storeApp.EPList.OtherMenuBT";


    /**
     * Manga episode list buttons for the first and the continued article.
     */
    public static final String EPLIST_FIRSTBT = "tw.EPList.FirstArticleBT";
    public static final String EPLIST_CONTINUEBT = "tw.EPList.ContinueArticleBT";

    /**
     * Download and order buttons of the manga episode list.
     */
    public static final String EPLIST_DOWNLOADBT = "tw.EPList.DownloadBT";
    public static final String EPLIST_ORDERBT = "tw.EPList.OrderBT";

    public static final String EPLIST_BANNER = "tw.EPList.Banner";

    /**
     * Push setting button of the manga episode list.
     */
    public static final String EPLIST_PUSH_SETTING = "tw.EPList.PushSettingBT";

    /**
     * Info area taps, with genre and tag links named separately.
     */
    public static final String EPLIST_INFO = "tw.EPList.Info";
    public static final String EPLIST_INFO_GENRE = "tw.EPList.InfoGenreBT";
    public static final String EPLIST_INFO_TAG = "tw.EPList.InfoTagBT";

    /**
     * Favorite ON/OFF pair on the manga episode list.
     */
    public static final String EPLIST_FAVONBT = "tw.EPList.FavOnBT";
    public static final String EPLIST_FAVOFFBT = "tw.EPList.FavOffBT";

    public static final String EPLIST_AUTHOR_INFO = "tw.EPList.AuthorInfo";
    public static final String EPLIST_SHAREBT = "tw.EPList.ShareBT";
    public static final String EPLIST_SHARELINE = "tw.EPList.ShareLINE";
    public static final String EPLIST_SHARETW = "tw.EPList.ShareTwitter";
    public static final String EPLIST_SHAREFB = "tw.EPList.ShareFacebook";
    public static final String EPLIST_SHAREURL = "tw.EPList.ShareURL";
    public static final String EPLIST_SHARECANCEL = "tw.EPList.ShareCancell";


    /**
     * Ticket help buttons of the manga episode list.
     */
    public static final String EPLIST_WHAT_TICKET = "tw.EPList.WhatIsTicketBT";

    public static final String EPLIST_TICKETLOGINBT = "tw.EPList.TicketLoginBT";
    public static final String EPLIST_TICKETHELPBT = "tw.EPList.TicketHelpBT";

    /**
     * Answers of the login confirm dialog on the episode list.
     */
    public static final String EPLIST_LOGINCONFIRMDIALOG_LOGIN = "tw.EPList.LoginConfirmDialog.login";
    public static final String EPLIST_LOGINCONFIRMDIALOG_CANCEL = "tw.EPList.LoginConfirmDialog.cancel";

    public static final String EPLIST_RELATION_BANNER = "tw.EPList.RelationalBanner";

    public static final String EPLIST_CHANGE_PAGE = "tw.EPList.ChangePage";

    public static final String EPLIST_OTHER_MENU = "tw.EPList.OtherMenuBT";
    /**
     * The prior list button and the prior section.
     */
    public static final String EPLIST_PRIOR = "tw.EPList.PriorListBT";
    public static final String EPLIST_PRIOR_SECTION = "tw.EPList.PriorSection";

    /**
     * Post box button, message and banner events.
     */
    public static String INBOX_GET_BT = "tw.PostBox.getBT";
    public static String INBOX_ALL_GET_BT = "tw.PostBox.allgetBT";
    public static String INBOX_ALGO_READ_BT = "tw.PostBox.goRead";
    public static String INBOX_MESSAGE = "tw.PostBox.message";
    public static String INBOX_BANNER = "tw.PostBox.Banner";

    public static String RECOMMEND_POPUP_CLICK = "tw.RecommendPopup.slcTitle";  // 오스스메 팝업 클릭


    //AD Request 용 Referer
    public static final String LAUNCHER_AD_1Q = "twApp.AD.1Q";
    /**
     * Ad referer names for each ad stage or format; unlike LcsParamerter entries they are complete
     * names with no prefix to join.
     */
    public static final String LAUNCHER_AD_2Q = "twApp.AD.2Q";
    public static final String LAUNCHER_AD_3Q = "twApp.AD.3Q";
    public static final String LAUNCHER_AD_SK = "twApp.AD.SK";
    public static final String LAUNCHER_AD_BBEX = "twApp.AD.BBEX";
    public static final String LAUNCHER_AD_APRV = "twApp.AD.APRV";
    public static final String LAUNCHER_AD_CL = "twApp.AD.CL";
    public static final String LAUNCHER_AD_IMP = "twApp.AD.IMP";
    public static final String LAUNCHER_AD_VT = "twApp.AD.VT";
    public static final String LAUNCHER_AD_VIMP = "twApp.AD.VIMP";

    /**
     * Share tags that name the origin of a share.
     */
    public static String SHARE_TAG_PREFIX_HOME = "home";                                       // HOME
    public static String SHARE_TAG_PREFIX_HOME_BUNNER = "homebunner";                          //HOME BANNER - 기초 팝업공지 (수신내용)
    public static String SHARE_TAG_PREFIX_SETTING = "setting";                                   //설정화면
    public static String SHARE_TAG_PREFIX_ARTICLE = "articleList";                                                    // 에피소드리스트
    public static String SHARE_TAG_PREFIX_DETAILMENU = "detailmenu";                                //상세화면 메뉴창(스크롤)
    public static String SHARE_TAG_PREFIX_DETAILBUTTON = "detailbutton";
    public static String SHARE_TAG_PREFIX_DETAILPOPUP = "detailpopup";
    public static String SHARE_TAG_PREFIX_WEBVIEW = "webview";

    /**
     * Cookie sent on every request. It stays empty until it is loaded from preferences or taken
     * from an LCS response, and every request thread reads and writes it.
     */
    public static String bcookie = "";
    static String adId = "";
    /**
     * Full referer of the screen logged last by lcs or lcsRecommendPopup. The next lcs sends it as
     * e, request sends it as the Referer header of nclick hits, and adRewardNclick reads page
     * words from it.
     */
    public static String referer = "";

    private static final String COMIC_SERVICE_NAME = "tw";
    private static final String STORE_SERVICE_NAME = "tw.storeApp";
    private static final String OS = "A"; // Android
    /**
     * Both endpoint URLs are read once when the class loads, so a later change in GlobalInfoPath
     * is not picked up.
     */
    private static final String URL_LCS = GlobalInfoPath.getURLofLSC();
    private static final String URL_NCLICK = GlobalInfoPath.getURLofNClick();


    public static String READ_TYPE_F = "F";
    public static String READ_TYPE_P = "P";
    public static String READ_TYPE_R = "R";
    public static String READ_TYPE_W = "W";
    public static String READ_TYPE_RC = "CR";
    public static String READ_TYPE_AD = "AD";

    private static String tmpName = "";

    /**
     * Cache for getUserAgent; an empty value means it has not been built yet.
     */
    private static String userAgent = "";

    /**
     * The string is built once and cached for the life of the process. For example, version 5.0 on
     * Android 9 with model X gives "drasaviaTwApps/5.0 (Android 9:X)". A later change to
     * DrasaviaState.appVersion is not picked up.
     */
    private static String getUserAgent() {

        if (userAgent == "") {
            userAgent = "drasaviaTwApps/" + DrasaviaState.appVersion + " (Android " + Build.VERSION.RELEASE + ":" + Build.MODEL + ")";
        }

        DebugUtil.d("####userAgent####", userAgent);
        return userAgent;
    }

    /**
     * Sends one GET hit on a new thread and returns at once, so the caller gets no result and no
     * error. A hit made while offline is dropped, not queued.
     */
    private static void request(final String path, final boolean isNclick) {
        if (!NetworkState.getIns().isNetworkConnected()) {
            return;
        }

        // Read on the caller's thread before the thread starts, so the header holds the screen
        // that was current when the hit was made.
        final String nclickReferer = referer;
        Thread th = new Thread(new Runnable() {
            String temp = "";

            @Override
            public void run() {
                try {
                    temp = "";
                    HttpURLConnection httpcon = null;
                    // Every path is passed through Api.toServer before the connection is opened.
                    URL url = new URL(Api.toServer(path));

                    httpcon = (HttpURLConnection) url.openConnection();
                    try {
                    httpcon.setRequestMethod("GET");
                    if (isNclick) {
                        // The header takes the referer held when nclick was called, so an lcs
                        // call that finishes in between does not switch it to the newer screen.
                        httpcon.setRequestProperty("Referer", nclickReferer);//Referer 값 세팅
                    }
                    httpcon.setRequestProperty("User-Agent", getUserAgent());
                    httpcon.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");

                    // When no cookie is held in memory, the one saved under bcookie in setting.dat
                    // is used; if none was saved, the current value is passed as the default and
                    // kept.
                    if (bcookie == null || bcookie.equals("")) {
                        bcookie = PreferenceManager.instance.pref("setting.dat").getString("bcookie", bcookie);
                    }

                    DebugUtil.v("bcookie: " + bcookie);
                    httpcon.setRequestProperty("Cookie", bcookie);//Cookie 설정

                    // Opening the input stream sends the request and waits for the reply; an HTTP
                    // error status throws IOException here, which the outer catch prints.
                    InputStreamReader in = new InputStreamReader(httpcon.getInputStream(), "UTF-8");
                    BufferedReader bufReader = new BufferedReader(in);
                    try {
                    StringBuilder builder = new StringBuilder();

                    String line = null;
                    // The whole body is read, with each line ending in a newline; the text stays
                    // in temp and is not returned.
                    while ((line = bufReader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    temp = builder.toString();
                    } finally {
                        // Closing the reader also closes the response stream it wraps.
                        bufReader.close();
                    }

                    // Only an LCS hit (isNclick false) can set the cookie, and only while none is
                    // held, so the first cookie from that endpoint is kept for the process and,
                    // once saved, for later launches.
                    if (bcookie == null || bcookie.equals("")) {
                        if (!isNclick) {
                            // When the response has no Set-Cookie header, getHeaderField returns
                            // null and split throws NullPointerException; the outer catch prints
                            // it and the cookie stays empty for the next LCS hit to try.
                            String cookie = httpcon.getHeaderField("Set-Cookie");
                            String[] ansArr = cookie.split(";");
                            if (ansArr.length > 0) {
                                // Only the part before the first ';' is kept; for example "sid=42;
                                // Path=/" gives "sid=42".
                                bcookie = ansArr[0];
                                PreferenceManager.instance.pref("setting.dat").setString("bcookie", bcookie).save();
                                // The cookie is written both to preferences and through
                                // NewItemDAO, so both stores hold the same value.
                                NewItemDAO.getIns(DrasaviaApplication.getIns().getApplicationContext()).saveBcookei(bcookie);
                            }
                        }
                    }

                    } finally {
                        // Runs even when reading fails, so the connection is released on every
                        // path after it opens.
                        httpcon.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }

    /**
     * Appends "name=value&" with the value inserted as given, without encoding; for example ("",
     * "u", "home") gives "u=home&". Every built string therefore ends with '&', which the callers
     * close with a final token.
     */
    private static String createPath(String path, String paramName, String paramValue) {
        return path + paramName + "=" + paramValue + "&";
    }

    /**
     * Builds the fixed head of every lcs query, with u as the screen being entered and e as the
     * one before it. User fields are read straight from GlobalInfoUser and DrasaviaState, so a
     * null UUID or push ID appears as the text "null".
     */
    private static String createBaseParam(String referer, String eventTo, String tid, String arId, String atId) {
        String path = "";

        path = createPath(path, "u", referer);
        path = createPath(path, "e", eventTo);
        path = createPath(path, "TID", tid);
        path = createPath(path, "ArID", arId);
        path = createPath(path, "AtID", atId);
        path = createPath(path, "DID", "app");

        // The user number is sent for guests too; usertype "guest" is what marks them, and members
        // get an empty value.
        path = createPath(path, "UID", "" + GlobalInfoUser.userNo);
        path = createPath(path, "UUID", GlobalInfoUser.deviceUUID);
        path = createPath(path, "os", "Android");
        path = createPath(path, "pushid", DrasaviaState.androidID);
        path = createPath(path, "adid", DrasaviaState.advertiginID);
        path = createPath(path, "usertype", GlobalInfoUser.isGuest ? "guest" : "");

        return path;
    }

    /**
     * Logs a screen with no extra parameters; the empty key and value are later dropped by the
     * non-empty check in the map overload.
     */
    public static void lcs(Context context, LcsParamerter paramerter) {
        lcs(context, paramerter, "", "");
    }

    /**
     * Wraps one extra parameter in a map; an empty key or value is skipped later, not sent.
     */
    public static void lcs(Context context, LcsParamerter paramerter, String key1, String value1) {
        Map<String, String> params = new HashMap<>();
        params.put(key1, value1);

        lcs(context, paramerter, params);
    }

    /**
     * Each call runs its own Single, so when two lcs calls overlap, referer ends on whichever call
     * finishes its ID step last. The screen constant is read in the subscribe step, after the
     * lookup, so a setter called in between still affects this hit.
     */
    public static void lcs(Context context, LcsParamerter paramerter, Map<String, String> paramsMap) {

        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on
        // the IO scheduler, and only while the cached ID is empty or "na".
        Single.just(1).subscribeOn(Schedulers.io()).map(x -> {
            DebugUtil.v("-------------LCS map-----------------");

            try {
                if (TextUtils.isEmpty(DrasaviaState.advertiginID) || TextUtils.equals("na", DrasaviaState.advertiginID)) {
                    DrasaviaState.advertiginID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                }
            } catch (Exception e) {
                // A failed lookup is printed and the old value, empty or "na", is kept and sent;
                // the hit still goes out.
                e.printStackTrace();
            }
            return DrasaviaState.advertiginID;

        }).observeOn(AndroidSchedulers.mainThread()).subscribe(adid -> {

            DebugUtil.v("-------------LCS subscribe-----------------");

            // The old referer becomes e and the new screen becomes u. For example, after Home then
            // Search, the Search hit has u set to the common prefix plus "search" and e set to the
            // common prefix plus "home".
            String reference = referer;

            referer = paramerter.baseReferer + paramerter.referer;

            String path = "";
            // createBaseParam reads the advertising ID from DrasaviaState, which the map step has
            // just filled, not from the value passed to subscribe.
            path = createBaseParam(referer, reference, paramerter.tid, paramerter.arId, paramerter.atId);

            // Extra pairs follow the base fields in HashMap iteration order, which is not fixed; a
            // pair with a null or empty key or value is left out.
            if (paramsMap != null && !paramsMap.isEmpty()) {
                for (Map.Entry<String, String> map : paramsMap.entrySet()) {

                    if (!TextUtils.isEmpty(map.getKey()) && !TextUtils.isEmpty(map.getValue())) {
                        path = createPath(path, map.getKey(), map.getValue());
                    }
                }
            }

            // PopupManager is told about the new referer on the main thread before the hit is
            // handed to request.
            PopupManager.getInstance().visiblePopup(referer);
            // EOU closes the query after the trailing '&' that createPath leaves.
            path = URL_LCS + "?" + path + "EOU";
            request(path, false);

            DebugUtil.v("【LCS】 ", path);
        }, error -> {
            error.printStackTrace();
        });
    }

    /**
     * Logs the recommend popup as a screen of its own, on the caller's thread, without the
     * advertising ID lookup or the PopupManager call that lcs makes. It also moves referer to the
     * popup, so the next lcs sends the popup as e and later nclick hits carry it as Referer.
     */
    public static void lcsRecommendPopup(String scene) {

        referer = "client://drasaviaTwApp/" + "recommendpopup";
        String path = "";
        path = createPath(path, "u", "client://drasaviaTwApp/" + "recommendpopup");
        // e is left empty here, unlike lcs, which sends the previous referer.
        path = createPath(path, "e", "");
        path = createPath(path, "TID", "na");
        path = createPath(path, "ArID", "na");
        path = createPath(path, "AtID", "na");
        path = createPath(path, "DID", "app");

        // UID is the user number only when logged in and "na" otherwise; a null UUID or push ID
        // also becomes "na", while adid is sent as held and can be empty.
        if (DrasaviaState.isLogin) {
            path = createPath(path, "UID", "" + GlobalInfoUser.userNo);
        } else {
            path = createPath(path, "UID", "na");
        }
        path = createPath(path, "UUID", GlobalInfoUser.deviceUUID == null ? "na" : GlobalInfoUser.deviceUUID);
        // os is sent as "A" here, while createBaseParam sends "Android" for lcs hits.
        path = createPath(path, "os", "A");
        path = createPath(path, "pushid", DrasaviaState.androidID != null ? DrasaviaState.androidID : "na");
        path = createPath(path, "adid", DrasaviaState.advertiginID);
        // The scene goes last as SC, without any check, so an empty or null scene is still sent.
        path = createPath(path, "SC", scene);

        path = URL_LCS + "?" + path + "EOU";

        DebugUtil.v("【LCS URL】 viewCLs ", path);
        request(path, false);
    }

    /**
     * Returns the full nclick URL without sending it. For example, ("tw.Home.inbox", "", "", "",
     * "") while logged out gives URL_NCLICK +
     * "?a=tw.Home.inbox&r=&i=&k=&c=&UID=na&pushid=…&adid=…&usertype=na&" followed by the closing m
     * and u pair.
     */
    public static String createNclickURL(String id, String r, String i, String k, String c) {
        String path = "";

        path = createPath(path, "a", id);
        path = createPath(path, "r", r);    // r id 값이 아니고 영역으로 세팅
        path = createPath(path, "i", i);
        path = createPath(path, "k", k);
        path = createPath(path, "c", c);

        // UID uses the login flag here, as in lcsRecommendPopup, and not the guest flag that
        // createBaseParam uses.
        if (DrasaviaState.isLogin)
            path = createPath(path, "UID", "" + GlobalInfoUser.userNo);
        else
            path = createPath(path, "UID", "na");
        path = createPath(path, "pushid", DrasaviaState.androidID);
        path = createPath(path, "adid", DrasaviaState.advertiginID);
        // usertype is "na" for a logged-out user and empty for a logged-in one.
        path = createPath(path, "usertype", !DrasaviaState.isLogin ? "na" : "");

        // The debug log shows the URL before the closing pair is added.
        DebugUtil.v("【NCLICK URL】 ", URL_NCLICK + "?" + path);

        // A fixed m and u pair ends the query in place of a trailing '&'.
        path += "m=" + 0 + "&u=" + "about%3Ablank";

        path = URL_NCLICK + "?" + path;

        return path;
    }

    /**
     * The four-argument form sends an empty c.
     */
    public static void nclick(String id, String r, String i, String k) {
        String URL = "";
        URL = createNclickURL(id, r, i, k, "");
        request(URL, true);
    }

    /**
     * Same as above, with c passed through.
     */
    public static void nclick(String id, String r, String i, String k, String c) {
        String URL = "";
        URL = createNclickURL(id, r, i, k, c);
        request(URL, true);
    }

    /**
     * Sends a URL the caller built, as is; request still adds the Referer header, the user agent
     * and the cookie, because isNclick is true.
     */
    public static void nclick(final String path) {
        request(path, true);
    }

    /**
     * Turns a reward-ad callback carried in a Bundle into one nclick hit. The callback name picks
     * the stage, the site id picks a label that is sent as c, and the reward type picks the
     * placement and the extra fields.
     */
    public static void adRewardNclick(Bundle bundleData) {
        // The key is read exactly as spelled in the Bundle; when it is missing the result is null,
        // and getNclick then returns an empty event name.
        String click = bundleData.getString("reawrd_nclick");
        String siteName = "";
        // -1 when the key is absent. Any id that matches none of the listed site values, -1
        // included, falls through to the label in the final else.
        int site_id = bundleData.getInt("key_bundle_id", -1);

        if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_MAIO.getSiteValue()) {
            siteName = "Reward(Maio)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_VUNGLE.getSiteValue()) {
            siteName = "Reward(Vungle)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_APPLOVIN.getSiteValue()) {
            siteName = "Reward(ApplovinMAX)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_APPLOVIN_Z2.getSiteValue()) {
            siteName = "Reward(AppLovin2)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_DRASAVIA.getSiteValue()) {
            siteName = "Reward(CMC)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_NEND.getSiteValue()) {
            siteName = "Reward(Nend)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_ADCORSA.getSiteValue()) {
            siteName = "Reward(Adcorsa)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_FIVE.getSiteValue()) {
            siteName = "Reward(Five)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_ADCOLONY.getSiteValue()) {
            siteName = "Reward(AdColony)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_TAPJOY.getSiteValue()) {
            siteName = "Reward(Tapjoy)";
        } else if (site_id == VideoRewardUtil.ServerRewardType.REWARD_SITE_TYPE_FACEBOOK.getSiteValue()) {
            siteName = "Reward(Facebook)";
        } else {
            siteName = "Reward(ADG)";
        }

        String url = "";
        String iid = "";
        String kid = "";
        // A reward type that matches none of the three branches leaves url, iid and kid empty, and
        // the hit is still sent with an empty a.
        int rewardId = bundleData.getInt("site_no", -1);
        if (rewardId == VideoRewardUtil.RewardType.REWARD_LOGIN_TYPE.getValue()) {
            url = NClickUtil.RewardNclick.getNclick(NClickUtil.RewardNclick.LOGIN, click, siteName);
            kid = "";

            // Later checks override earlier ones, so the last matching word wins. For example, a
            // referer ending in "bookshelfComic_fav" gives "bookshelfComic", and a referer
            // containing none of the words gives an empty page.
            String page = "";
            if (NClickUtil.referer.contains("home")) {
                page = "home";
            }
            if (NClickUtil.referer.contains("weekList")) {
                page = "weekList";
            }
            if (NClickUtil.referer.contains("plist")) {
                page = "plist";
            }
            if (NClickUtil.referer.contains("bookshelfComic")) {
                page = "bookshelfComic";
            }
            iid = page;
        } else if (rewardId == VideoRewardUtil.RewardType.REWARD_INBOX_TYPE.getValue()) {
            // Post box hits carry no extra fields.
            url = NClickUtil.RewardNclick.getNclick(NClickUtil.RewardNclick.POST, click, siteName);
            iid = "";
            kid = "";
        } else if (rewardId == VideoRewardUtil.RewardType.REWARD_RENTAL_TYPE.getValue()) {
            // Bundle.getString returns null for a missing key, and createPath then writes the text
            // "null" for that field.
            kid = bundleData.getString("key_bundle_title");
            iid = bundleData.getString("key_bundle_article");
            url = NClickUtil.RewardNclick.getNclick(NClickUtil.RewardNclick.AD_REWARD, click, siteName);
        }
        // url goes as a, iid as r, kid as i, k is empty and the site label goes as c, so the page
        // or article lands in r and the title lands in i.
        NClickUtil.nclick(url, iid, kid, "", siteName);
    }


    /**
     * Groups the five stage event names of one reward-ad placement; getNclick picks one of them by
     * callback name.
     */
    public enum RewardNclick {
        LOGIN(AD_REQUEST_HOME_LOGIN_BY_REQUEST, AD_REQUEST_HOME_LOGIN_IMPRESSION_BY_CLICK, AD_REQUEST_HOME_LOGIN_VIEWABLE_BY_START, AD_REQUEST_HOME_LOGIN_REWARDED_BY_GET, AD_REQUEST_HOME_LOGIN_COMPLETION_BY_FINISH),
        POST(AD_REQUEST_POSTBOX_BY_REQUEST, AD_REQUEST_POSTBOX_IMPRESSION_BY_CLICK, AD_REQUEST_POSTBOX_VIEWABLE_BY_START, AD_REQUEST_POSTBOX_REWARDED_BY_GET, AD_REQUEST_POSTBOX_COMPLETION_BY_FINISH),
        AD_REWARD(AD_REQUEST_COMIC_DETAIL_AD_REWARD_BY_REQUEST, AD_REQUEST_COMIC_DETAIL_AD_REWARD_IMPRESSION_BY_CLICK, AD_REQUEST_COMIC_DETAIL_AD_REWARD_VIEWABLE_BY_START, AD_REQUEST_COMIC_DETAIL_AD_REWARD_REWARDED_BY_GET, AD_REQUEST_COMIC_DETAIL_AD_REWARD_COMPLETION_BY_FINISH);

        /**
         * The fields are set once by the constructor from the constants above.
         */
        public String adRequest;
        public String adImpression;
        public String adViewable;
        public String adRewarded;
        public String adCompletion;

        RewardNclick(String adRequest, String adImpression, String adViewable, String adRewarded, String adCompletion) {
            this.adRequest = adRequest;
            this.adImpression = adImpression;
            this.adViewable = adViewable;
            this.adRewarded = adRewarded;
            this.adCompletion = adCompletion;
        }

        /**
         * Maps a callback name to a stage name. For example, "onAdVideoFinish" with POST gives
         * AD_REQUEST_POSTBOX_REWARDED_BY_GET. A null or unknown name returns an empty string, and
         * because equals is called on the literal, a null click does not throw.
         */
        public static String getNclick(RewardNclick rewardNclick, String click, String siteName) {

            if ("onAdRequest".equals(click)) {
                return rewardNclick.adRequest;
            } else if ("onShowClick".equals(click)) {
                return rewardNclick.adImpression;
            } else if ("onAdVideoStart".equals(click)) {
                return rewardNclick.adViewable;
            } else if ("onAdVideoFinish".equals(click)) {
                return rewardNclick.adRewarded;
            } else if ("onAdClose".equals(click)) {
                return rewardNclick.adCompletion;
            }
            return "";
        }
    }
}
