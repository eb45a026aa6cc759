// Stand-in for Readium r2-streamer-java (not served here): a small EPUB server on the loopback address that answers
// /<name>/manifest with the book's spine and metadata as JSON and /<name>/<path> with the item at that path.
package org.readium.r2_streamer.model.publication.link;

public class Link {
    public String href;
    public String rel;
    public String typeLink;

    public Link(String href, String rel, String typeLink) {
        this.href = href;
        this.rel = rel;
        this.typeLink = typeLink;
    }

    public String getHref() {
        return href;
    }
}
