/*
 * Int identifiers for main activity pages; the values 0, 2, 4, 8 and 16 are not consecutive.
 */
package jp.drasavia.data.constant;

public class MainActivityPageIndex {

	public static final int HOME           = 0;   // マンガトップ
	public static final int BOOKSHELF      = 4;   // 本棚
	public static final int DATE           = 2;
	public static final int SEARCH         = 16;  // 検索
    public static final int BEST_CHALLENGE = 8;
}
