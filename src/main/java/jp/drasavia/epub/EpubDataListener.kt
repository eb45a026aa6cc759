/*
 * Supplies an optional content reader and a vertical-mode flag to its users.
 */
package jp.drasavia.epub

import jp.mediado.mdbooks.io.ContentReader

interface EpubDataListener {
    fun getRender(): ContentReader?
    fun getIsVerticalMode() : Boolean
}
