/*
 * Lazily created singleton that configures the inherited BaseImageLoader for banner images.
 * initBase builds display options and a loader configuration, then hands them to init on the
 * shared instance. Images are cached on disk under the app's external cache directory for a
 * limited age, and the default options skip the memory cache.
 */
package jp.drasavia.plus.ui.common.imageloader;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;

public class BannerImageLoader extends BaseImageLoader{

    private static BannerImageLoader instance = null;

    /**
     * synchronized so two threads calling this first at the same time cannot create two instances.
     */
    public static synchronized BannerImageLoader getInstance() {
        if (instance == null) {
            instance = new BannerImageLoader();
        }
        return instance;
    }
    
    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        super.loadImage(uri, listener);
    }

    @Override
    public void initBase(Application mApp) {
        // If getExternalCacheDir returns null, the File resolves to the relative path
        // "drasavia/image" on its own.
        File cackeDir = new File(mApp.getApplicationContext().getExternalCacheDir(), "drasavia/image");

        // resetViewBeforeLoading(true) clears the target view while a banner loads;
        // cacheInMemory(false) means the LRU memory cache below is bypassed unless a call passes
        // other options.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .bitmapConfig(BaseImageLoader.imgLoaderConfig)
        .imageScaleType(BaseImageLoader.imgLoaderScaleType)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .cacheInMemory(false)
        .delayBeforeLoading(0)
        .build();

        // LimitedAgeDiskCache takes its maximum age in seconds, so 24 * 60 * 60 = 86400 keeps
        // files for one day; the memory cache holds 10 * 1024 * 1024 = 10485760 bytes.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(mApp)
        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
        .diskCache(new LimitedAgeDiskCache(cackeDir, 24 * 60 * 60))
        .defaultDisplayImageOptions(options)
        .imageDownloader(new BaseImageDownloader(mApp))
        .imageDecoder(new BaseImageDecoder(false));

        // Configures the singleton rather than this object, so calling initBase on any instance
        // sets up the shared one.
        getInstance().init(configBuilder.build());
    }

}
