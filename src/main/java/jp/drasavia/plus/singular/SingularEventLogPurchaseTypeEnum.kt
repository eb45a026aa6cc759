/*
 * Attribute values naming the kind of purchase behind an event.
 */
package jp.drasavia.plus.singular

enum class SingularEventLogPurchaseTypeEnum(val purchaseTypeName: String) {
    APP("in_app"),
    WEB("web"),
    WEB_AUTO("subscription")
}
