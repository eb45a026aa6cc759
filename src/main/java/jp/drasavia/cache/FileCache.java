/*
 * put writes the file through a ByteProvider and then trims the folder; has and get only check
 * that the file exists, and get wraps it in a FileEntry. The trim sorts the files by last-modified
 * time and deletes the oldest first, but never the file just written.
 */
package jp.drasavia.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One cache bucket: a folder holding one file per entry. When the folder grows past maxSizeKb,
 * the least recently written files are removed. A size of 0 or less sets no limit.
 */
public class FileCache {
    private final File dir;
    private final long maxSizeBytes;

    public FileCache(File dir, int maxSizeKb) {
        this.dir = dir;
        // Multiplied as a long, so a large KB count cannot overflow int: 2,097,152 KB becomes
        // 2,147,483,648 bytes.
        this.maxSizeBytes = maxSizeKb * 1024L;
        if (!dir.exists()) dir.mkdirs();
    }

    public boolean has(String name) {
        return new File(dir, name).isFile();
    }

    public FileEntry get(String name) {
        File file = new File(dir, name);
        return file.isFile() ? new FileEntry(file) : null;
    }

    public void put(String name, String value) throws IOException {
        put(name, CacheUtil.create(value));
    }

    public void put(String name, ByteProvider provider) throws IOException {
        // Recreates the folder if it has been removed since construction.
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            provider.writeTo(out);
        } finally {
            // The stream is closed even when writeTo throws; the exception then propagates and
            // trim is skipped.
            CacheUtil.close(out);
        }
        trim(file);
    }

    private void trim(File keep) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        // Example: a 100 KB limit is 102,400 bytes. With files totalling 150,000 bytes, the oldest
        // files are deleted until the total is at most 102,400.
        if (maxSizeBytes <= 0 || total <= maxSizeBytes) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSizeBytes) break;
            // The new file is skipped, so it survives even when it alone keeps the total over the
            // limit.
            if (f.equals(keep)) continue;
            total -= f.length();
            f.delete();
        }
    }
}
