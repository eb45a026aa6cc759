// Stand-in for the MediaDo mdbooks reader (proprietary, not served here): reads the EPUB zip it is given, also while the
// file is still being downloaded. The stand-in server serves plain EPUB zips, so the key is not used.
package jp.mediado.mdbooks.io;

import java.io.InputStream;
import java.util.List;

public interface ContentReader {
    /** Told, on the main thread, the new item count each time more items of a growing file can be read. */
    interface Listener {
        void onAddItem(int count);
    }

    /** False when the file cannot be read. */
    boolean open();

    void close();

    void setListener(Listener listener);

    /** The item's content, or null when the book has no such item (yet). */
    InputStream getItemStream(String name);

    List<String> getItemNames();

    int getItemCount();
}
