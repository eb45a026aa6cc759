/*
 * Process-wide, lazily created in-memory cache of Bitmaps keyed by path, bounded by their total
 * byte count; LruCache evicts the least recently used entries first.
 */
package com.veldetix.sdk.packet;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Ad images already downloaded, by their path; the largest ones past 4 MB give way. */
public class AFImageCacheTable {
	private static AFImageCacheTable instance = null;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizing by getByteCount makes the limit count pixel bytes, not entries. A 1000x1000
			// ARGB_8888 bitmap takes 4,000,000 of the 4,194,304 bytes.
			return value.getByteCount();
		}
	};

	public static synchronized AFImageCacheTable getInstance() {
		if (instance == null) instance = new AFImageCacheTable();
		return instance;
	}

	public Bitmap getCache(String path) {
		// A null path returns null without touching LruCache, which rejects null keys.
		return path == null ? null : cache.get(path);
	}

	public void setCache(String path, Bitmap bitmap) {
		if (path != null && bitmap != null) cache.put(path, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}
}
