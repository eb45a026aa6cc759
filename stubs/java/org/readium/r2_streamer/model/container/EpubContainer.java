// Stand-in for Readium r2-streamer-java (not served here): a small EPUB server on the loopback address that answers
// /<name>/manifest with the book's spine and metadata as JSON and /<name>/<path> with the item at that path.
package org.readium.r2_streamer.model.container;

import android.util.Xml;

import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.model.publication.link.Link;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An EPUB zip on disk. */
public class EpubContainer {
    private final ZipFile zip;

    public EpubContainer(String path) throws IOException {
        zip = new ZipFile(path);
    }

    /** The item's bytes, or null when there is no such item. */
    public byte[] rawData(String relativePath) throws IOException {
        ZipEntry entry = zip.getEntry(relativePath);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Reads META-INF/container.xml and the package document it names: title, identifier and spine. */
    public EpubPublication publication() throws IOException {
        String opfPath = null;
        XmlPullParser parser = parser("META-INF/container.xml");
        for (int event = next(parser); event != XmlPullParser.END_DOCUMENT; event = next(parser)) {
            if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                opfPath = parser.getAttributeValue(null, "full-path");
                break;
            }
        }
        if (opfPath == null) {
            throw new IOException("no rootfile in container.xml");
        }
        String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        EpubPublication publication = new EpubPublication();
        Map<String, String[]> items = new HashMap<>();
        parser = parser(opfPath);
        for (int event = next(parser); event != XmlPullParser.END_DOCUMENT; event = next(parser)) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName().substring(parser.getName().indexOf(':') + 1); // "dc:title" or "title"
            if ("title".equals(tag) && publication.metadata.title == null) {
                publication.metadata.title = text(parser);
            } else if ("identifier".equals(tag) && publication.metadata.identifier == null) {
                publication.metadata.identifier = text(parser);
            } else if ("item".equals(tag)) {
                items.put(parser.getAttributeValue(null, "id"), new String[] {
                        base + parser.getAttributeValue(null, "href"), parser.getAttributeValue(null, "media-type")});
            } else if ("itemref".equals(tag)) {
                String[] item = items.get(parser.getAttributeValue(null, "idref"));
                if (item != null) {
                    publication.spines.add(new Link(item[0], "", item[1]));
                }
            }
        }
        return publication;
    }

    public void close() throws IOException {
        zip.close();
    }

    private XmlPullParser parser(String path) throws IOException {
        byte[] data = rawData(path);
        if (data == null) {
            throw new IOException("missing " + path);
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new java.io.ByteArrayInputStream(data), null);
            return parser;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static int next(XmlPullParser parser) throws IOException {
        try {
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static String text(XmlPullParser parser) throws IOException {
        try {
            return parser.nextText().trim();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
