/*
 * Keeps named `FileCache` buckets under the app's cache directory, in a map guarded by
 * synchronizing on that map. `initialize` must run before `getInstance`. It records the cache
 * directory and context, renames the default bucket to the app's label and creates that bucket
 * with 1024 as its size. The public `has`, `get` and `put` act on the default bucket. Each first
 * turns the caller's key into a stored file name through `CacheUtil.getFileName`, which looks up
 * or inserts a key-to-name row in the database, then delegates to the bucket.
 */
package jp.drasavia.cache;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * {@link File}をキャッシュするためのユーティリティクラス。
 * キャッシュのインスタンス取得にはアプリケーションの名前をキーにします。
 */
public class CacheManager
{
    /**
     * Created eagerly. It also serves as the lock object for `initialize`.
     */
    private static CacheManager instance = new CacheManager();
    private File cacheBaseDir;
    /**
     * Bucket name to `FileCache`. Every access except `hasCache` synchronizes on this map.
     */
    private HashMap<String, FileCache> cacheMap = new HashMap<String, FileCache>();
	private Context context = null;

	// 初期化済みフラグ
    private static boolean initialized = false;

    // デフォルトのキャッシュ識別キー
    private static String defaultCacheName = "cache";

    private CacheManager() {}

    /**
     * デフォルトの容量でCacheManagerを初期化します。
     *
     * @param application {@link Application}
     */
    public static void initialize(Application application)
    {
        // 1024 is passed as `maxSizeKb` for the default bucket.
        initialize(application, 1024);
    }

    /**
     * 任意の容量でCacheManagerを初期化します。
     *
     * @param application {@link Application}
     * @param maxSizeKb 初期容量
     */
    private static void initialize(Application application, int maxSizeKb)
    {
        // Double-checked so only the first caller under the lock does the setup. Later calls
        // return without re-reading the label.
        if (!initialized)
        {
            synchronized (instance)
            {
                if (!initialized)
                {
                    // Must run first, since `createCache` builds its file under `cacheBaseDir`.
                    instance.init(application);

                    //キャッシュ名はアプリケーション名に固定
                    // アプリ名を取得する
                    try {
						PackageInfo info = application.getPackageManager().getPackageInfo( application.getPackageName(), 0);
						PackageManager pm = application.getPackageManager();
						// For example, an app labelled "Foo" gets its default bucket at
						// `getCacheDir()/Foo`.
						defaultCacheName = info.applicationInfo.loadLabel( pm ).toString();

					} catch (Exception e) {
						e.printStackTrace();
					}

                    // Set before the default bucket is created, so a failure in `createCache`
                    // still leaves the manager initialized. The bucket is then created later by
                    // `put`.
                    initialized = true;

                    // defaultCacheName のキャッシュは必ず作っておく。
                    if(!instance.hasCache(defaultCacheName)){
                        try {
                        	instance.createCache(defaultCacheName , maxSizeKb);
						} catch (Exception e) {

						}
                    }
                }
            }
        }
    }

    /**
     * Applicationのグローバルな情報を保持
     * 
     * @param context
     */
    private void init(Context context) {
        cacheBaseDir = context.getCacheDir();
        this.context = context;
    }

    /**
     * インスタンス取得
     * 
     * @return {@link CacheManager}
     */
    public static CacheManager getInstance()
    {
        if (!initialized)
        {
            throw new IllegalStateException("Not initialized. You must call CacheManager.initialize() before getInstance()");
        }

        return instance;
    }

    /**
     * Replaces any bucket already stored under the same name with a fresh `FileCache` object.
     */
    private FileCache createCache(String bucket, int maxSize)
    {
        synchronized (cacheMap)
        {
            final FileCache old = cacheMap.get(bucket);
            // The bucket's path is its name directly under the app cache directory.
            final File file = new File(cacheBaseDir, bucket);
            final FileCache cache = new FileCache(file, maxSize);
            cacheMap.put(bucket, cache);
            return cache;
        }
    }
    
    public FileCache getCache(){
    	return this.getCache(defaultCacheName);
    }
    private FileCache getCache(String bucket){
        synchronized (cacheMap)
        {
            final FileCache cache = cacheMap.get(bucket);
            if (cache == null) return null;
            return cache;
        }
    }    
    private boolean hasCache (String bucket){
        // Not synchronized. It is only called from `initialize` while holding the instance lock.
        return cacheMap.containsKey(bucket);
    }
    
    public boolean has(String key)
    {
    	return this.has(defaultCacheName ,key);
    }
    private boolean has(String bucket, String key)
    {
        if (bucket == null || key == null) return false;

        // Key-to-name lookup that inserts a new database row for an unknown key, so even a `has`
        // check on a new key stores a mapping.
        final String name = CacheUtil.getFileName(key);

        synchronized (cacheMap)
        {
            final FileCache cache = getCache(bucket);
            if (cache == null) return false;
            try {
				return cache.has(name);
			} catch (NullPointerException e) {
				return false;
			}
        }
    }

    public FileEntry get(String key){
    	return get(defaultCacheName , key);
    }

    private FileEntry get(String bucket, String key)
    {
        if (bucket == null || key == null) return null;

        final String name = CacheUtil.getFileName(key);

        synchronized (cacheMap)
        {
            final FileCache cache = getCache(bucket);
            if (cache == null) return null;
            return cache.get(name);
        }
    }

    public void put(String key , String filePath){
    	put(defaultCacheName , key, filePath);
    }
    private void put(String bucket, String key, String filePath)
    {
        if (bucket == null || key == null || filePath == null) return;
        final String name = CacheUtil.getFileName(key);

        synchronized (cacheMap)
        {
            FileCache cache = getCache(bucket);
            if (cache == null)
            {
                // Covers the default bucket when its creation failed during `initialize`, using
                // the same 1024 size.
                createCache(bucket, 1024);
                cache = getCache(bucket);
            }
            try {
                cache.put(name, filePath);
            } catch (IOException e) {
                // Write failures are only printed, so the caller cannot tell whether the file was
                // stored.
                e.printStackTrace();
            }
        }
    }
}
