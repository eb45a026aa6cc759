/*
 * Reads an EPUB package to get the page images of an image-only book and its table of contents.
 * readPathRootFile takes the OPF path from META-INF/container.xml. readArrayImagePath then parses
 * that OPF and returns one page entry per page plus the nav document path. For each spine item it
 * tries, in order, the manifest JPEG or its JPEG fallback, the image referenced inside the XHTML
 * page, and finally every JPEG in the manifest. readArrayNavi turns the toc nav into entries whose
 * page indices come from maps the caller supplies. The only state held across calls is the shared
 * XmlParser.
 */
package jp.drasavia.epub

import java.io.InputStream
import jp.mediado.mdbooks.io.ContentReader
import org.w3c.dom.Element

class EpubParser {

    private val xmlParser = XmlParser()

    /**
     * container.xmlからルートファイルのパスを取得
     */
    fun readPathRootFile(reader: ContentReader): String? {
        val itemStream = reader.getItemStream("META-INF/container.xml")
        return try {
            val doc = xmlParser.getDomElement(itemStream)
            val root = xmlParser.getSingleTag(doc, "rootfile")
            xmlParser.getAttVal(root, "full-path")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Needs an exact match on the whole properties string, so a value with several space-separated
     * tokens falls through to TYPE_PLACE_NONE.
     */
    private fun getPagePlace(properties: String?): Int {
        return when (properties) {
            "page-spread-left" -> EpubDatas.TYPE_PLACE_LEFT
            "page-spread-right" -> EpubDatas.TYPE_PLACE_RIGHT
            "rendition:page-spread-center" -> EpubDatas.TYPE_PLACE_CENTER
            else -> EpubDatas.TYPE_PLACE_NONE
        }
    }

    /**
     * Gives one entry per itemref whose manifest item is a JPEG, or whose fallback item is a JPEG.
     * Any other itemref is skipped, which leaves the list shorter than the spine and makes
     * readArrayImagePath discard it.
     */
    private fun getListFromFallback(
        pathRoot: String,
        itemrefs: List<Element>?,
        itemsHash: HashMap<String?, Item>
    ): ArrayList<EpubDatas.Item> {
        val mList = ArrayList<EpubDatas.Item>()
        itemrefs?.forEach { itemref ->
            val idref = xmlParser.getAttVal(itemref, "idref")
            val properties = xmlParser.getAttVal(itemref, "properties")

            val item = itemsHash[idref]
            if (item?.mediaType == "image/jpeg") {
                mList.add(
                    EpubDatas.Item(
                        null,
                        pathPages = arrayOf(pathRoot + item.href),
                        hrefs = arrayOf(item.href),
                        pagePlace = getPagePlace(properties)
                    )
                )
                return@forEach
            }

            // For a non-JPEG page, the image path comes from the fallback item, but hrefs keeps
            // the page's own href so navigation links to that page still match.
            val fallback = item?.fallback
            val href = item?.href
            if (fallback != null) {
                itemsHash[fallback]?.let { jpeg ->
                    if (jpeg.mediaType == "image/jpeg") {
                        mList.add(
                            EpubDatas.Item(
                                null,
                                pathPages = arrayOf(pathRoot + jpeg.href),
                                hrefs = arrayOf(href),
                                pagePlace = getPagePlace(properties)
                            )
                        )
                    }
                }
            }
        }
        return mList
    }

    /**
     * Parses each spine page and takes its image from an SVG image xlink:href or else from a src
     * attribute. Any exception stops the whole loop, and only the entries added before it are
     * returned.
     */
    private fun getListFromXhtml(
        reader: ContentReader,
        pathRoot: String,
        itemrefs: List<Element>?,
        itemsHash: HashMap<String?, Item>
    ): ArrayList<EpubDatas.Item> {
        val mList = ArrayList<EpubDatas.Item>()
        try {
            itemrefs?.forEach { itemref ->
                val idref = xmlParser.getAttVal(itemref, "idref")
                val properties = xmlParser.getAttVal(itemref, "properties")
                val href = itemsHash[idref]?.href ?: return@forEach

                val stream = reader.getItemStream(pathRoot + href)
                val dom = xmlParser.getDomElement(stream)
                val img = xmlParser.getSingleTag(dom, "image")
                // Every "../" becomes pathRoot, e.g. pathRoot "OEBPS/" and "../images/a.jpg" give
                // "OEBPS/images/a.jpg".
                val url = xmlParser.getAttVal(img, "xlink:href")?.replace("../", pathRoot)

                if (url != null) {
                    mList.add(
                        EpubDatas.Item(
                            null,
                            pathPages = arrayOf(url),
                            hrefs = arrayOf(href),
                            pagePlace = getPagePlace(properties)
                        )
                    )
                } else {
                    val src = xmlParser.getAttVal(img, "src") ?: return@forEach
                    val pageUrl = resolveAgainstPage(pathRoot + href, src)
                    mList.add(
                        EpubDatas.Item(
                            null,
                            pathPages = arrayOf(pageUrl),
                            hrefs = arrayOf(href),
                            pagePlace = getPagePlace(properties)
                        )
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return mList
    }

    /**
     * Resolves rel against the page's folder, e.g. "OEBPS/text/p1.xhtml" with "../images/a.jpg"
     * starts from [OEBPS, text], drops text and gives "OEBPS/images/a.jpg". A ".." at the top is
     * ignored.
     */
    private fun resolveAgainstPage(pagePath: String, rel: String): String {
        val parts = pagePath.split("/").dropLast(1).toMutableList()
        rel.split("/").forEach { seg ->
            when (seg) {
                ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.size - 1)
                ".", "" -> {}
                else -> parts.add(seg)
            }
        }
        return parts.joinToString("/")
    }

    /**
     * Last-resort list built from manifest order rather than spine order, with no hrefs or page
     * placement.
     */
    private fun getListFromItemsImage(pathRoot: String, items: List<Element>?): ArrayList<EpubDatas.Item> {
        val mList = ArrayList<EpubDatas.Item>()
        items?.forEach { item ->
            if (xmlParser.getAttVal(item, "media-type") == "image/jpeg") {
                val href = xmlParser.getAttVal(item, "href")
                mList.add(
                    EpubDatas.Item(
                        null,
                        pathPages = arrayOf(pathRoot + href)
                    )
                )
            }
        }
        return mList
    }

    /**
     * Maps manifest id to its attributes, so a repeated id keeps only the last item. The nav path
     * is set only when properties is exactly "nav", and the last such item wins.
     */
    private fun getLoadItems(pathRoot: String, items: List<Element>?): Pair<HashMap<String?, Item>, String?> {
        val hash = HashMap<String?, Item>()
        var navi: String? = null

        items?.forEach { item ->
            val id = xmlParser.getAttVal(item, "id")
            val href = xmlParser.getAttVal(item, "href")
            val mediaType = xmlParser.getAttVal(item, "media-type")
            val props = xmlParser.getAttVal(item, "properties")
            val fallback = xmlParser.getAttVal(item, "fallback")

            if (props == "nav") {
                navi = pathRoot + href
            }
            // The id field is stored as an empty string because the map key already holds the id.
            hash[id] = Item(href, "", mediaType, props, fallback)
        }

        return hash to navi
    }

    /**
     * opfから画像パス配列を生成
     */
    fun readArrayImagePath(reader: ContentReader, pathRootFile: String): Pair<ArrayList<EpubDatas.Item>, String?> {
        val mList = ArrayList<EpubDatas.Item>()
        var itemList: List<Element>? = null
        var naviPath: String? = null

        // The stream is opened outside the try, so a failure here propagates to the caller instead
        // of returning an empty list.
        val stream = reader.getItemStream(pathRootFile)
        try {
            val pathRoot = EpubUtil.getPathFolder(pathRootFile)
            val doc = xmlParser.getDomElement(stream)

            val manifest = xmlParser.getSingleTag(doc, "manifest")
            val manifestItems = xmlParser.getTagList(manifest, "item")
            val (hrefMap, navPath) = getLoadItems(pathRoot, manifestItems)
            naviPath = navPath

            val spine = xmlParser.getSingleTag(doc, "spine")
            // Spine entries marked linear="no" are dropped, so they neither count toward the
            // expected page total nor appear as pages.
            val itemrefs = xmlParser.getTagList(spine, "itemref")?.filterNot {
                xmlParser.getAttVal(it, "linear")?.lowercase() == "no"
            }
            itemList = itemrefs

            mList.addAll(getListFromFallback(pathRoot, itemrefs, hrefMap))

            // The XHTML scan runs only when no spine item resolved to a JPEG directly or through a
            // fallback.
            if (mList.isEmpty() && !itemrefs.isNullOrEmpty()) {
                mList.clear()
                mList.addAll(getListFromXhtml(reader, pathRoot, itemrefs, hrefMap))
            }

            // The spine-based list is kept only when it has exactly one entry per linear itemref;
            // otherwise every manifest JPEG is used.
            if (itemList == null || mList.size != itemList.size) {
                mList.clear()
                mList.addAll(getListFromItemsImage(pathRoot, manifestItems))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                stream.close()
            } catch (_: Exception) {
            }
        }

        // On a parse error, whatever was built before the exception is returned, and naviPath may
        // be null.
        return mList to naviPath
    }

    /**
     * nav.xhtmlからナビゲーション情報を取得
     */
    fun readArrayNavi(
        ins: InputStream,
        itemLocation: HashMap<String, Int>,
        itemLocationLandscape: HashMap<String, Int>
    ): ArrayList<EpubDatas.Navi> {
        val mList = ArrayList<EpubDatas.Navi>()

        val doc = xmlParser.getDomElement(ins)
        val html = xmlParser.getSingleTag(doc, "html")
        val body = xmlParser.getSingleTag(html, "body")
        val nav = xmlParser.getTagNodeList(body, "nav")
        val tocNav = xmlParser.getAttributeIsParam(nav, "epub:type", "toc")
        val links = xmlParser.getTagList(tocNav, "a")

        links?.forEach { link ->
            val href = xmlParser.getAttVal(link, "href") ?: ""
            val title = xmlParser.getElementValue(link)
            val index = itemLocation[href] ?: -1
            val indexLand = itemLocationLandscape[href] ?: -1
            mList.add(
                EpubDatas.Navi(
                    title = title,
                    pageIndex = index,
                    pageIndexL = indexLand,
                    href = href
                )
            )
        }

        return mList
    }

    /**
     * Holds raw manifest attributes and is separate from EpubDatas.Item, the page entry that
     * callers receive.
     */
    data class Item(
        val href: String?,
        val id: String?,
        val mediaType: String?,
        val properties: String?,
        val fallback: String?
    )
}
