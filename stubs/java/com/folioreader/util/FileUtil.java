// Stand-in for FolioReader (EPUB reader library, not served here): the members the app calls, doing the same work.
package com.folioreader.util;

public class FileUtil {
    /** The file's name without folders and extension: "/a/b/book.epub" gives "book". */
    public static String getEpubFilename(String epubFilePath) {
        String name = epubFilePath.substring(epubFilePath.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
