/*
 * Opens an encrypted EPUB through the content reader and builds two page lists from it: a portrait
 * list with one entry per page, and a landscape list where adjacent left and right pages are
 * paired into spreads. Entries in each list point at their counterparts in the other through
 * indexOpposite, so a position can be carried across an orientation change. Call init before
 * loadEpub, because loadEpub reads the isNextPage flag that init sets. loadNav runs after
 * loadEpub, since it maps navigation hrefs onto both lists. Call destory to release the reader.
 */
package jp.drasavia.epub

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.Serializable
import jp.drasavia.plus.ui.detail.layout.epub.ByteUtil
import jp.mediado.mdbooks.io.ContentReader
import jp.mediado.mdbooks.io.ContentReaderFactory

class EpubDatas {
    /**
     * Pages in reading order, then a trailing "last" sentinel and, when isNextPage is set, a
     * "move" sentinel; indexOpposite holds the landscape spread that contains the page.
     */
    var arrItemPortrait: ArrayList<Item> = arrayListOf()
    /**
     * Each spread holds one or two pages; indexOpposite lists the portrait indices it shows.
     */
    var arrItemLandscape: ArrayList<Item> = arrayListOf()
    /**
     * Filled asynchronously by loadNav, so it can still be empty right after that call returns.
     */
    val arrNavi: ArrayList<Navi> = arrayListOf()
    var reader: ContentReader? = null
    var isPortrait: Boolean = false
    var navPath: String? = null
    private val epubParser = EpubParser()

    private var isNextPage = false
    private var enableData = false
    fun setEnableData(b: Boolean){
        enableData = b
    }
    /**
     * Returns true once loadEpub has put pages in the portrait list; the trailing sentinels count
     * toward this.
     */
    fun getEnableData() : Boolean{
        return arrItemPortrait.isNotEmpty()
    }

    /**
     * Includes the sentinel entries.
     */
    fun getPageCount(): Int {
        return if (isPortrait)
            arrItemPortrait.size
        else
            arrItemLandscape.size
    }

    /**
     * Drops the sentinels from the count: 10 pages with isNextPage give 12 portrait entries, so
     * this returns 10. Sentinels have no place, so each gets its own spread, and the same
     * subtraction holds in landscape.
     */
    fun getCountRealPage(): Int {
        return if (isPortrait)
            arrItemPortrait.size + (if (isNextPage) -2 else -1)
        else
            arrItemLandscape.size + (if (isNextPage) -2 else -1)
    }

    fun getCountPortraitReal(): Int {
        return arrItemPortrait.size - (if (isNextPage) 2 else 1)
    }

    /**
     * The hex string is decoded into the key bytes. Failures are only printed. If createReader
     * throws, reader keeps its previous value.
     */
    fun openEpub(file: File, epubDecypt: String) {
        try {
            reader = ContentReaderFactory.createReader(file, ByteUtil.hexToByteArray(epubDecypt))
            reader?.open()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must precede loadEpub, which reads isNextPage to decide whether to append the "move"
     * sentinel.
     */
    fun init(isNextPageView: Boolean) {
        isNextPage = isNextPageView
        arrItemPortrait.clear()
        arrItemLandscape.clear()
        arrNavi.clear()
    }

    /**
     * Returns the first landscape spread holding this page. Example: if pages 1 and 2 form spread
     * 1, index 2 gives 1. Out-of-range or unmapped indices give 0.
     */
    fun getPtIndexToLsIndex(_ptIndex: Int): Int {
        return if (arrItemPortrait.size > _ptIndex)
            arrItemPortrait[_ptIndex].indexOpposite?.firstOrNull() ?: 0
        else
            0
    }

    /**
     * _lsIndex must be within arrItemLandscape; an empty or missing mapping gives 0.
     */
    fun getLsIndexToPtIndex(_lsIndex: Int): Int {
        val item = arrItemLandscape[_lsIndex].indexOpposite
        return if (item!=null && item.isNotEmpty())
            item.firstOrNull() ?: 0
        else
            0
    }

    fun destory() {
        arrItemPortrait.clear()
        arrItemLandscape.clear()
        reader?.close()
        reader?.setListener(null)
        arrNavi.clear()
    }

    /**
     * Returns false when there is no reader, no root path, or no pages, leaving the landscape list
     * untouched in those cases.
     */
    fun loadEpub(): Boolean {
        val reader = reader ?: return false

        val rootPath = epubParser.readPathRootFile(reader)
        if (rootPath.isNullOrEmpty()) return false

        val result = epubParser.readArrayImagePath(reader, rootPath)

        arrItemPortrait.clear()

        result.first?.let { arrItemPortrait.addAll(it) }
        navPath = result.second

        if (arrItemPortrait.size <= 0) return false
        // This sentinel also makes loadLandscapeMode flush a page still waiting for its partner.
        arrItemPortrait.add(Item(null, arrayOf("last")))
        if (isNextPage) arrItemPortrait.add(Item(null, arrayOf("move")))
        loadLandscapeMode()
        return true
    }

    // Builds landscape spreads by pairing adjacent left/right portrait pages
    private fun loadLandscapeMode() {
        arrItemLandscape.clear()

        // These hold a single page waiting for its partner, with its place used to check that the
        // partner is on the opposite side.
        var currentIndex = 0
        var currentSrc: String? = null
        var currentXml: String? = null
        var currentPlace = TYPE_PLACE_NONE

        arrItemPortrait.forEachIndexed { index, item ->
            val itemPath = item.path.first()
            val itemXml = item.xml?.first()

            // Flushes the waiting page as a single spread so the last real page is not lost.
            if (itemPath == "last" && !TextUtils.isEmpty(currentSrc)) {
                arrItemLandscape.add(Item(arrayOf(currentIndex), arrayOf(currentSrc!!), arrayOf(currentXml), TYPE_PLACE_NONE))
                arrItemPortrait[currentIndex].indexOpposite = arrayOf(arrItemLandscape.lastIndex)
            }

            // Makes a left-placed first page stand alone instead of pairing it with the page after
            // it.
            if (index == 0 && item.place == TYPE_PLACE_LEFT) {
                item.place = TYPE_PLACE_CENTER
            }

            when (item.place) {
                // Centered or unplaced pages, including the sentinels, each get a spread of their
                // own.
                TYPE_PLACE_CENTER, TYPE_PLACE_NONE -> {
                    arrItemLandscape.add(Item(arrayOf(index), item.path, item.xml, TYPE_PLACE_NONE))
                    arrItemPortrait[index].indexOpposite = arrayOf(arrItemLandscape.lastIndex)
                }
                TYPE_PLACE_LEFT -> {
                    // A left page after a waiting right page completes a spread. Slot 0 is always
                    // the left page, so pages 1(R) and 2(L) give index [2,1]. The shared array is
                    // pointed to by both portrait entries.
                    if (!TextUtils.isEmpty(currentSrc) && currentPlace == TYPE_PLACE_RIGHT) {
                        // This local array shadows the loop's index.
                        val index = arrayOf(index, currentIndex)
                        arrItemLandscape.add(Item(index, arrayOf(itemPath, currentSrc!!), arrayOf(itemXml, currentXml), 0))
                        index.forEach { arrItemPortrait[it].indexOpposite = arrayOf(arrItemLandscape.lastIndex) }
                        currentIndex = 0
                        currentSrc = null
                        currentXml = null
                        currentPlace = TYPE_PLACE_NONE
                    } else {
                        if (!TextUtils.isEmpty(currentSrc)) {
                            arrItemLandscape.add(Item(arrayOf(currentIndex), arrayOf(currentSrc!!), arrayOf(currentXml), TYPE_PLACE_NONE))
                            arrItemPortrait[currentIndex].indexOpposite = arrayOf(arrItemLandscape.lastIndex)
                        }
                        currentIndex = index
                        currentSrc = itemPath
                        currentXml = itemXml
                        currentPlace = item.place
                    }
                }
                TYPE_PLACE_RIGHT -> {
                    // Mirror of the left case, again storing the left page first.
                    if (!TextUtils.isEmpty(currentSrc) && currentPlace == TYPE_PLACE_LEFT) {
                        val index = arrayOf(currentIndex, index)
                        arrItemLandscape.add(Item(index, arrayOf(currentSrc!!, itemPath), arrayOf(currentXml, itemXml), 0))
                        index.forEach { arrItemPortrait[it].indexOpposite = arrayOf(arrItemLandscape.lastIndex) }
                        currentIndex = 0
                        currentSrc = null
                        currentXml = null
                        currentPlace = TYPE_PLACE_NONE
                    } else {
                        if (!TextUtils.isEmpty(currentSrc)) {
                            arrItemLandscape.add(Item(arrayOf(currentIndex), arrayOf(currentSrc!!), arrayOf(currentXml), TYPE_PLACE_NONE))
                            arrItemPortrait[currentIndex].indexOpposite = arrayOf(arrItemLandscape.lastIndex)
                        }
                        currentIndex = index
                        currentSrc = itemPath
                        currentXml = itemXml
                        currentPlace = item.place
                    }
                }
            }
        }
    }

    /**
     * Needs navPath and the portrait and landscape lists, so it must run after loadEpub.
     */
    fun loadNav() {
        val reader = reader
        val navPath = navPath
        if (reader == null || navPath == null) return
        // Maps each portrait page's first href to its index. A repeated href keeps the later
        // index.
        val arrItemId: HashMap<String, Int> = hashMapOf()
        arrItemPortrait.forEachIndexed { i, item ->
            item.xml?.firstOrNull()?.let {
                arrItemId[it] = i
            }
        }
        // Maps every href in a spread, both sides of a pair, to the spread's index.
        val arrItemLS: HashMap<String, Int> = hashMapOf()
        arrItemLandscape.forEachIndexed { i, item ->
            item.xml?.forEach {
                it?.let { arrItemLS[it] = i }
            }
        }
        // The stream is opened and parsed on an io thread, and arrNavi is filled on the main
        // thread after this method returns.
        Observable.just(navPath)
                .observeOn(Schedulers.io())
                .map { reader.getItemStream(it) }
                .subscribe {
                    try {
                        // Titles are resolved into portrait and landscape page indices through the
                        // two maps.
                        val navis = epubParser.readArrayNavi(it, arrItemId, arrItemLS)
                        Handler(Looper.getMainLooper()).post {
                            arrNavi.clear()
                            arrNavi.addAll(navis)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Closes the stream whether parsing succeeded or threw.
                        it.close()
                    }
                }
    }

    /**
     * A page or spread: parallel arrays of image paths and hrefs, with slot 0 left for pairs, plus
     * a place value from the companion constants.
     */
    data class Item(var indexOpposite: Array<Int>?
                    , val pathPages: Array<String>
                    , var hrefs: Array<String?>? = null
                    , var pagePlace: Int = TYPE_PLACE_NONE): Serializable{
        val path get() = pathPages
        var xml get() = hrefs; set(value) { hrefs = value }
        var place get() = pagePlace; set(value) { pagePlace = value }

        /**
         * Compares paths, hrefs and place by content and ignores indexOpposite, so cross-links do
         * not affect equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Item

            if (!path.contentEquals(other.path)) return false
            if (!xml.contentEquals(other.xml)) return false
            if (place != other.place) return false

            return true
        }

        /**
         * Uses the same fields as equals so equal items hash alike.
         */
        override fun hashCode(): Int {
            var result = path.contentHashCode()
            result = 31 * result + (xml?.contentHashCode() ?: 0)
            result = 31 * result + place
            return result
        }
    }

    /**
     * A navigation entry; -1 means no page was found in that orientation.
     */
    @SuppressLint("ParcelCreator")
    data class Navi(val title: String = ""
                    , val pageIndex: Int = -1
                    , val pageIndexL: Int = -1
                    , val href: String = "") : Parcelable {
        val page get() = pageIndex
        val pageLS get() = pageIndexL
        val src get() = href

        override fun describeContents(): Int {
            TODO("not implemented")
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            TODO("not implemented")
        }
    }

    /**
     * Place values for a page; paired spreads are stored with 0, the same value as
     * TYPE_PLACE_NONE.
     */
    companion object {
        const val TYPE_PLACE_NONE = 0
        const val TYPE_PLACE_LEFT = 1
        const val TYPE_PLACE_RIGHT = 2
        const val TYPE_PLACE_CENTER = 3
    }
}
