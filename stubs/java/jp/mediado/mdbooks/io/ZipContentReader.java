// Stand-in for the MediaDo mdbooks reader (proprietary, not served here): reads the EPUB zip it is given, also while the
// file is still being downloaded. The stand-in server serves plain EPUB zips, so the key is not used.
package jp.mediado.mdbooks.io;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Walks the zip's local file headers from the start, so the entries already written to a file that is still
 * growing can be read. Each access first picks up entries written since the last one.
 */
class ZipContentReader implements ContentReader {
    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int DATA_DESCRIPTOR = 0x08074b50;
    private static final long POLL_MS = 200;

    private final File file;
    private final Map<String, long[]> entries = new LinkedHashMap<>(); // name -> {data offset, compressed size, method}
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RandomAccessFile raf;
    private long nextHeader;
    private long scannedLength = -1;
    private boolean complete;
    private volatile boolean closed;
    private volatile Listener listener;
    private Thread watcher;

    ZipContentReader(File file) {
        this.file = file;
    }

    @Override
    public boolean open() {
        closed = false;
        try {
            // held open, as a reader of the file does: a download renamed when it ends stays readable
            if (raf == null) raf = new RandomAccessFile(file, "r");
            scan();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && watcher == null && !complete) {
            watcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    watch();
                }
            }, "ContentReader");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    private void watch() {
        int reported = getItemCount();
        while (!closed && listener != null) {
            final int count = getItemCount();
            if (count > reported) {
                reported = count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Listener current = listener;
                        if (current != null && !closed) {
                            current.onAddItem(count);
                        }
                    }
                });
            }
            synchronized (this) {
                if (complete) {
                    break;
                }
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (this) {
            watcher = null;
        }
    }

    @Override
    public InputStream getItemStream(String name) {
        long[] entry;
        synchronized (this) {
            refresh();
            entry = entries.get(name);
        }
        if (entry == null) {
            return null;
        }
        try {
            byte[] bytes = new byte[(int) entry[1]];
            synchronized (this) {
                raf.seek(entry[0]);
                raf.readFully(bytes);
            }
            InputStream data = new ByteArrayInputStream(bytes);
            if (entry[2] == 0) {
                return data;
            }
            // raw deflate wants one byte past the data
            return new InflaterInputStream(new SequenceInputStream(data, new ByteArrayInputStream(new byte[1])),
                    new Inflater(true));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized List<String> getItemNames() {
        refresh();
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public synchronized int getItemCount() {
        refresh();
        return entries.size();
    }

    private void refresh() {
        try {
            scan();
        } catch (IOException e) {
            // keep the entries found so far
        }
    }

    private synchronized void scan() throws IOException {
        if (complete || raf == null || raf.length() == scannedLength) {
            return;
        }
        {
            long length = raf.length();
            scannedLength = length;
            byte[] header = new byte[30];
            while (nextHeader + header.length <= length) {
                raf.seek(nextHeader);
                raf.readFully(header);
                if (le32(header, 0) != LOCAL_HEADER) {
                    complete = true; // the central directory follows the last entry
                    return;
                }
                int flags = le16(header, 6);
                int method = le16(header, 8);
                long compressedSize = le32(header, 18) & 0xffffffffL;
                long dataStart = nextHeader + header.length + le16(header, 26) + le16(header, 28);
                if (dataStart > length) {
                    return;
                }
                byte[] name = new byte[le16(header, 26)];
                raf.readFully(name);
                long next;
                if ((flags & 8) == 0) {
                    next = dataStart + compressedSize;
                } else if (method == 8) {
                    // sizes follow the data: find its end by inflating it
                    compressedSize = deflatedLength(raf, dataStart, length);
                    if (compressedSize < 0 || dataStart + compressedSize + 4 > length) {
                        return;
                    }
                    raf.seek(dataStart + compressedSize);
                    byte[] signature = new byte[4];
                    raf.readFully(signature);
                    next = dataStart + compressedSize + (le32(signature, 0) == DATA_DESCRIPTOR ? 16 : 12);
                } else {
                    throw new IOException("unsupported zip entry in " + file);
                }
                if (next > length) {
                    return;
                }
                String entryName = new String(name, StandardCharsets.UTF_8);
                if (!entryName.endsWith("/")) {
                    entries.put(entryName, new long[] {dataStart, compressedSize, method});
                }
                nextHeader = next;
            }
        }
    }

    /** Length of the deflated data starting at start, or -1 when it does not end before length. */
    private static long deflatedLength(RandomAccessFile raf, long start, long length) throws IOException {
        Inflater inflater = new Inflater(true);
        try {
            byte[] in = new byte[8192];
            byte[] out = new byte[8192];
            long position = start;
            raf.seek(start);
            while (!inflater.finished()) {
                if (inflater.needsInput()) {
                    int n = (int) Math.min(in.length, length - position);
                    if (n <= 0) {
                        return -1;
                    }
                    raf.readFully(in, 0, n);
                    position += n;
                    inflater.setInput(in, 0, n);
                }
                inflater.inflate(out);
            }
            return inflater.getBytesRead();
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
    }

    private static int le16(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int offset) {
        return le16(b, offset) | le16(b, offset + 2) << 16;
    }
}
