package jp.drasavia.plus.ui.detail.layout.epub

import jp.drasavia.plus.utils.Utility

/** Byte helpers of the EPUB readers; the conversion is the app's own (Utility). */
object ByteUtil {
    @JvmStatic
    fun hexToByteArray(hex: String?): ByteArray = Utility.hexToByteArray(hex)
}
