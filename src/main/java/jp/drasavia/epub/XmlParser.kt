/*
 * Wraps the JDK DOM parser for EPUB XML: getDomElement turns a stream into a Document, and the
 * other methods search that tree by tag name or attribute and read text. Most searches copy a
 * NodeList into a Kotlin list of Element and take the first match. They return null when the
 * starting node is null, but throw NoSuchElementException when nothing matches. The class keeps no
 * state between calls.
 */
package jp.drasavia.epub

import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class XmlParser {

	fun getDomElement(ins: InputStream): Document? {
		val doc: Document?
		val dbf = DocumentBuilderFactory.newInstance()
		// 외부 엔티티는 읽지 않는다. 지원하지 않는 파서에서는 무시한다.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
		} catch (e: ParserConfigurationException) {
		}
		// Only IOException becomes null; a SAXException from malformed XML reaches the caller.
		try {
			val db = dbf.newDocumentBuilder()
			doc = db.parse(ins)
		} catch (e: IOException) {
			return null
		}

		return doc
	}


	fun getSingleTag(item: Document?, vararg tags: String): Element? {

		var document: Element? = null

		// Walks a tag path. The first tag is searched in the whole document, and each later tag
		// among descendants, at any depth, of the previous match. So tags "a","b" give the first b
		// inside the first a, and with no tags the result is null.
		for (tag in tags)
			document = if (document == null) {
				item?.getElementsByTagName(tag)
			} else {
				document.getElementsByTagName(tag)
			}?.let { nodes ->
				val list = mutableListOf<Element>()

				(0 until nodes.length).forEach {
					list.add(nodes.item(it) as Element)
				}

				list

			}?.first { it.tagName == tag } ?: return null

		return document


	}

	fun getSingleTag(item: Element?, vararg tags: String): Element? {
		var doc: Element? = item
		// Same path walk as the Document overload, but starting from item, so with no tags item
		// itself is returned and a null item gives null.
		for (tag in tags) {

			doc?.let {
				it.getElementsByTagName(tag)?.let { nodes ->
					val list = mutableListOf<Element>().apply {
						(0 until nodes.length).forEach {
							add(nodes.item(it) as Element)
						}

					}

					doc = list.first { it.tagName == tag }
				} ?: return null
			} ?: return null

		}
		return doc
	}

	fun getValue(item: Element, str: String): String {
		val n = item.getElementsByTagName(str)
		// item(0) is null when no descendant has the tag, and getElementValue then returns an
		// empty string.
		return this.getElementValue(n.item(0))
	}

	fun getTagNodeList(root: Element?, tag: String): NodeList? {
		return root?.getElementsByTagName(tag)
	}

	fun getSingleTag(root: Document?, tag: String): Element? {
		val list = root?.getElementsByTagName(tag)?.let { nodes ->
			val item = mutableListOf<Element>()

			(0 until nodes.length).forEach {
				item.add(nodes.item(it) as Element)
			}

			item
		}
		return list?.first()

	}

	fun getTagList(root: Element?, tag: String): List<Element>? {
		return root?.getElementsByTagName(tag)?.let { nodes ->
			val list = mutableListOf<Element>()

			(0 until nodes.length).forEach {
				list.add(nodes.item(it) as Element)
			}

			list
		}
	}

	fun getTagList(root: Document?, tag: String): List<Element>? {

		return root?.getElementsByTagName(tag)?.let { nodes ->
			val list = mutableListOf<Element>()

			(0 until nodes.length).forEach {
				list.add(nodes.item(it) as Element)
			}

			list
		}
	}

	fun getAttributeIsParam(root: NodeList?, tag: String, value: String): Element? = root?.run {
		val nodes = mutableListOf<Node?>()

		(0 until length).forEach {
			nodes.add(it, item(it))

		}

		// Keeps nodes whose attribute named by tag equals value; the first survivor in NodeList
		// order is returned.
		val list = nodes.filter { isAttribute(it!!, tag, value) }

		val list1 = mutableListOf<Element>()
		(list).forEach {
			list1.add(it as Element)
		}

		list1.first { true }
	}


	fun getAttVal(root: Element?, tag: String): String? {

		return root?.attributes?.getNamedItem(tag)?.nodeValue
	}

	fun isAttribute(root: Node, tag: String, value: String): Boolean {
		val node = root.attributes.getNamedItem(tag)
		return value == node?.nodeValue
	}


	fun getElementValue(elem: Node?): String {

		elem?.let {

			if (it.hasChildNodes()) {
				var child: Node? = it.firstChild

				// Only direct TEXT_NODE children count: for <a>x<b/>y</a> this returns "x", and
				// text nested inside child elements is ignored.
				while (child != null) {
					if (child.nodeType.toInt() == Node.TEXT_NODE.toInt()) {
						return child.nodeValue
					}
					child = child.nextSibling
				}
			}

		}
		return ""
	}
}
