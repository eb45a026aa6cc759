/*
 * Collects small EPUB helpers: reading a stream into a string, building storage paths and
 * classifying a tap into an edge region. None of them keeps state. getPathFolder supplies the
 * folder prefix that EpubParser adds to manifest hrefs.
 */
package jp.drasavia.epub

import android.content.Context
import android.view.MotionEvent
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import jp.drasavia.core.BaseDrasaviaApplication
import jp.drasavia.security.MD5

object EpubUtil {

    /**
     * Fraction of width or height that counts as an edge zone for taps.
     */
    const val STATE_SINGLE_TAP_AREA = 0.25f
    const val STATE_SINGLE_TAP_NONE = 0
    const val STATE_SINGLE_TAP_TOP = 10
    const val STATE_SINGLE_TAP_BOTTOM = 11
    const val STATE_SINGLE_TAP_LEFT = 12
    const val STATE_SINGLE_TAP_RIGHT = 13

    /**
     * InputStream から文字列を取得
     */
    @JvmStatic
    fun getInputStreamToString(ins: InputStream): String {
        var sb = ""
        val reader = BufferedReader(InputStreamReader(ins))
        try {
            val stringBuffer = StringBuffer()
            // readText keeps line terminators, so "a\nb" stays "a\nb".
            stringBuffer.append(reader.readText())
            reader.close()
            sb += stringBuffer
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb
    }

    /**
     * Epubファイルの保存パスを取得
     */
    @JvmStatic
    fun getEpubFilePath(context: Context, epubUrl: String): String {
        val dir = context.filesDir.absolutePath + "/data"
        try {
            val pass = File(dir)
            if (!pass.exists()) pass.mkdirs()
        } catch (ignored: Exception) {
        }
        return "$dir/${MD5.getHash(epubUrl)}"
    }

    /**
     * ファイルのパスからフォルダパスを取得
     */
    @JvmStatic
    fun getPathFolder(path: String): String {
        var folder = ""
        val paths = path.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 0 until paths.size - 1) {
            folder += paths[i] + "/"
        }
        return folder
    }

    /**
     * 一時保存用フォルダ
     */
    fun getTempEpubFilePath(): String {
        return BaseDrasaviaApplication.getPathLogFile() + "Epub/"
    }

    /**
     * シングルタップされた位置から方向を取得
     */
    @JvmStatic
    fun getDirection(e: MotionEvent, width: Float, height: Float): Int {
        var ret = STATE_SINGLE_TAP_NONE
        try {
            var state = STATE_SINGLE_TAP_NONE
            val area = width * STATE_SINGLE_TAP_AREA

            var stateW = STATE_SINGLE_TAP_NONE
            if (e.x < area) {
                stateW = STATE_SINGLE_TAP_LEFT
            } else if (e.x > width - area) {
                stateW = STATE_SINGLE_TAP_RIGHT
            }

            var stateH = STATE_SINGLE_TAP_NONE
            if (e.y < height * STATE_SINGLE_TAP_AREA) {
                stateH = STATE_SINGLE_TAP_TOP
            } else if (e.y > height - height * STATE_SINGLE_TAP_AREA) {
                stateH = STATE_SINGLE_TAP_BOTTOM
            }

            // A tap in a corner matches both axes and is treated as no direction, so at most one
            // of the two is ever returned.
            if (stateH != STATE_SINGLE_TAP_NONE && stateW != STATE_SINGLE_TAP_NONE) {
                stateH = STATE_SINGLE_TAP_NONE
                stateW = STATE_SINGLE_TAP_NONE
            }
            if (stateH != STATE_SINGLE_TAP_NONE) state = stateH
            else if (stateW != STATE_SINGLE_TAP_NONE) state = stateW

            ret = state
        } catch (err: Exception) {
            err.printStackTrace()
        }
        return ret
    }
}
