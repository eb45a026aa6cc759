/*
 * Purchase channel kinds, each mapped to a fixed string in purchaseTypeName.
 */
package jp.drasavia.singular

enum class SingularEventLogPurchaseTypeEnum (val purchaseTypeName:String) {
    APP("in_app"),
    WEB("web"),
    WEB_AUTO("subscription")
}
