// Stand-in for Readium r2-streamer-java (not served here): a small EPUB server on the loopback address that answers
// /<name>/manifest with the book's spine and metadata as JSON and /<name>/<path> with the item at that path.
package org.readium.r2_streamer.server;

public class EpubServerSingleton {
    private static EpubServer instance;

    public static synchronized EpubServer getEpubServerInstance(int port) {
        if (instance == null || instance.port != port) {
            instance = new EpubServer(port);
        }
        return instance;
    }
}
