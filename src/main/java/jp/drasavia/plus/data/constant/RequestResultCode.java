/*
 * Lists int codes used to label requests and results, grouped by blank lines. Values are inlined
 * into callers at compile time. A new code must be checked against the existing numbers so it does
 * not take one already used for another purpose.
 */
package jp.drasavia.plus.data.constant;

public class RequestResultCode {
    public static final int LIBRARY = 0;
    public static final int BANNER = 1;
    public static final int REGISTRATION = 1;
    public static final int FAVORITY = 2;
    public static final int SETTING = 3;
    public static final int MAINMENU = 4;
    public static final int BOOKMARK = 5;
    public static final int GOOD = 6;
    public static final int REMOVE_COMMENT = 7;
    public static final int WRITE_COMMENT = 8;
    public static final int BAD_COMMENT = 9;
    public static final int SHARE_IMAGE = 10;
    public static final int MARK_BOX = 11;
    public static final int COMMENT_LIST = 12;
    public static final int SCORE_BOX = 13;
    public static final int SMART_LOGIN_REQUEST_CODE = 200;
    public static final int AD_REWARD_POPUP = 2001;
    public static final int LOGIN_EVENT = 501;
    public static final int TUTORIAL_STORE = 500;
    public static final int PURCHASE_POPUP = 202;
    public static final int ACCOUNT_SETTING_REQUEST_CODE_LOGIN = 401;
    public static final int DETAIL_LOGIN = 300;
    public static final int DETAIL_VIEW = 20;
    public static final int REGRISTRATION = 30;
    public static final int WRITE_NICKNAME = 32;
    public static final int WEBVIEW = 33;
    public static final int SNS_REGRISTRATION = 31;
    public static final int TOC_PAGE = 2101;


    public final static int DRAWER_REQUEST_CODE = 100;
    public final static int DRAWER_REQUEST_CODE_TO_SETTING = 101;
    public final static int BOOKSHELF_DELETE_VIEW = 99;

    /**
     * 1000 differs from Android's Activity.RESULT_OK, which is -1, so the two are not
     * interchangeable.
     */
    public final static int RESULT_OK = 1000;
    public final static int RESULT_RELOAD = 1001;

    public final static int TUTORIAL = 88;

    /**
     * The five purchase codes run in sequence from 70 to 74.
     */
    public final static int PUCHASE_COME_BACK = 70;
    public final static int PUCHASE_REQUEST_CODE = 71;
    public final static int REQUEST_LIST_PURCHASE = 72;
    public final static int REQUEST_LIST_PURCHASE_CONTENT = 73;
    public final static int REQUEST_LIST_PURCHASE_COIN = 74;
}
