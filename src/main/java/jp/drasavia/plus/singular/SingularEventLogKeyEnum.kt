/*
 * Names the attribute keys placed in Singular event JSON, such as user in the update and DAU
 * events.
 */
package jp.drasavia.plus.singular

enum class SingularEventLogKeyEnum(val keyName: String) {
    TITLE_NO("titleno"),
    ARTICLE_NO("articleno"),
    TITLE("title"),
    VIEW_METHOD("view_method"),
    PLATFORM("platform"),
    USER("user"),
    PRICE("r"),
    CURRENCY("pcc"),
    PURCHASE_ITEM("itemid"),    //商品ID
    PURCHASE_TYPE("purchase_type"),
    PRODUCT("product"),
}
