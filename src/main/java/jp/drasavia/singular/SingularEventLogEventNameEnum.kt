/*
 * Fixed catalogue of analytics event names, each with a numeric index; eventName is the string
 * handed to Singular, as the logging functions do for REWARD_CM, DAU and ACHIEVED.
 */
package jp.drasavia.singular

enum class SingularEventLogEventNameEnum(val index:Int, val eventName:String) {

    OPEN(1, "open"),
    FIRST_OPEN(2, "1st open (unique)"),
    PURCHASE(3, "purchase"),
    FIRST_PURCHASE(4, "1st purchase (unique)"),
    CONTENT_VIEW(5, "content_view"),
    UPDATE(6, "update"),
    REGISTRATION(7, "registration"),
    ADD_FAVORITE(8, "add to favorite"),
    ADD_BOOKMARK(9, "bookmark"),
    REWARD_CM(10, "rwd_completion"),
    REVENUE(11, "__iap__"),
    EACH_REVENUE(12, "iap_"),
    DAU(13, "DAU"),
    ACHIEVED(14,"level achieved"),
    INITIAL_REVENUE(15, "InitialRevenue")
}
