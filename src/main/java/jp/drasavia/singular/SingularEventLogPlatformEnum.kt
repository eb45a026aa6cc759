/*
 * Content platform kinds, each mapped to a fixed string in platformName.
 */
package jp.drasavia.singular

enum class SingularEventLogPlatformEnum(val platformName:String) {
    MANGA("comic"),
    NOVEL("novel"),
    STORE("store")
}
