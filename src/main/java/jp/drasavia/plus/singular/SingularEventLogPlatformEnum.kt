/*
 * Attribute values naming which content platform an event refers to.
 */
package jp.drasavia.plus.singular

enum class SingularEventLogPlatformEnum(val platformName: String){
    MANGA("comic"),
    NOVEL("novel"),
    STORE("store")
}
