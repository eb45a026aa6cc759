// Stand-in for Readium r2-streamer-java (not served here): a small EPUB server on the loopback address that answers
// /<name>/manifest with the book's spine and metadata as JSON and /<name>/<path> with the item at that path.
package org.readium.r2_streamer.model.publication;

import org.readium.r2_streamer.model.publication.link.Link;

import java.util.ArrayList;
import java.util.List;

public class EpubPublication {
    public MetaData metadata = new MetaData();
    public List<Link> spines = new ArrayList<>();

    public static class MetaData {
        public String title;
        public String identifier;
    }
}
