/*
 * Source of the bytes that FileCache.put writes into a cache file.
 */
package jp.drasavia.cache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * キャッシュに書き込むデータの供給元
 */
public interface ByteProvider {
    void writeTo(OutputStream out) throws IOException;
}
