// Stand-in for the MediaDo mdbooks reader (proprietary, not served here): reads the EPUB zip it is given, also while the
// file is still being downloaded. The stand-in server serves plain EPUB zips, so the key is not used.
package jp.mediado.mdbooks.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentReaderFactory {
    public static ContentReader createReader(File file, byte[] key) throws IOException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new ZipContentReader(file);
    }
}
