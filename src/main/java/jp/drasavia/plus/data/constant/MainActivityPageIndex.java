/*
 * Holds int page indices for the main screen and two bookshelf content types, all final except
 * MANGA_SUB_INDEX and BOOKSHELF_CONTENT_TYPE_INDEX. Those two are mutable statics shared by all
 * code in the process and are not inlined.
 */
package jp.drasavia.plus.data.constant;

public class MainActivityPageIndex {
    public static final int HOME = 0;
    public static final int ARTICLE_LIST_COMIC = 100;
    public static final int ARTICLE_LIST_NOVEL = 101;
    public static final int NOVEL = 6;
    public static final int ETC = 14;
    public static final int MANGA_BOOKSHELF = 10;
    public static final int NOVEL_BOOKSHELF = 12;
    public static final int STORE = 16;

    public static int MANGA_SUB_INDEX=0;
    public static final int BEST_CHALLENGE = 4;
    public static final int DATE = 2;
    public static final int NOVEL_BEST_CHALLENGE = 8;

    public static final int BOOKSHELF_CONTENT_TYPE_MANGA = 0;
    public static final int BOOKSHELF_CONTENT_TYPE_NOVEL = 1;

    /**
     * Starts at 0 (the manga type). Any class may reassign it, and others then read the new value.
     */
    public static int BOOKSHELF_CONTENT_TYPE_INDEX = BOOKSHELF_CONTENT_TYPE_MANGA;
}
