/*
 * Attribute keys for event JSON payloads; keyName is the field name written, as USER carries the
 * user number in DAU events.
 */
package jp.drasavia.singular

enum class SingularEventLogKeyEnum(val keyName:String) {
    TITLE_NO("titleno"),
    ARTICLE_NO("articleno"),
    TITLE("title"),
    VIEW_METHOD("view_method"),
    PLATFORM("platform"),
    USER("user"),
    PRICE("r"),
    CURRENCY("pcc"),
    PURCHASE_ITEM("itemid"),
    PURCHASE_TYPE("purchase_type"),
    PRODUCT("product")
}
