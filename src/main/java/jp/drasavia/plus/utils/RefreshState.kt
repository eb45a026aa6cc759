package jp.drasavia.plus.utils

/**
 * Loading state of a paged list. The binding layouts compare the current value with [LOADING] by
 * reference, so only the two shared instances exist.
 */
class RefreshState private constructor(val loading: Boolean) {
    companion object {
        @JvmStatic
        val LOADING = RefreshState(true)
        @JvmStatic
        val LOADED = RefreshState(false)
    }
}
