/*
 * Holds purchase type codes, history type numbers, product code templates and the yen currency
 * code as static fields that are not final.
 */
package jp.drasavia.plus.ui.billing.common;

public class PurchaseConstants {
    public static String PURCHASE_FIRST_PROPERTY_USE_TYPE = "0";
    public static String PURCHASE_SECOND_PROPERTY_GET_TYPE = "1";
    public static int PURCHASE_BUY_COIN_TYPE = 0;
    public static int PURCHASE_GET_POINT_HIST_TYPE = 2;
    public static int PURCHASE_USED_HIST_TYPE = 3;

    public static int PURCHASE_HIST_TYPE = 1;

    public static String PURCHASE_CODE_DO_CHEER = "CHEER";          // 응원하기
    /**
     * Format templates take two integer arguments in order; for example,
     * String.format(PURCHASE_CODE_DIVIDE_MANGA, 12, 3) gives MANGA_12_3.
     */
    public static String PURCHASE_CODE_DIVIDE_MANGA = "MANGA_%1$d_%2$d";
    public static String PURCHASE_CODE_DIVIDE_NOVEL = "NOVEL_%1$d_%2$d";

    public static String PURCHASE_CURRENCY_JP = "JPY";
}
