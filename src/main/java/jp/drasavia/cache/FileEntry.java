/*
 * Wraps one cache file: getFile exposes the file, and getString reads it as text through
 * CacheUtil.read.
 */
package jp.drasavia.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * キャッシュされた1ファイル
 */
public class FileEntry {
    private final File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /**
     * ファイルの内容を文字列で返す。読めない場合は null
     */
    public String getString() {
        try {
            return CacheUtil.read(new FileInputStream(file));
        } catch (IOException e) {
            // The read error goes to standard error and is not rethrown.
            e.printStackTrace();
            return null;
        }
    }
}
