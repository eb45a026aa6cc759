/*
 * Lazily created singleton that configures the inherited BaseImageLoader for user icons, with the
 * same disk directory, cache sizes and one-day age as the banner loader. It differs in showing the
 * profile_icon drawable for an empty or failing URI and in keeping the previous image visible
 * while a new one loads.
 */
package jp.drasavia.plus.ui.common.imageloader;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;
import jp.drasavia.plus.R;

public class UserIconImageLoader extends BaseImageLoader {
    private static UserIconImageLoader instance = null;

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UserIconImageLoader getInstance() {
        if (instance == null) {
            instance = new UserIconImageLoader();
        }
        return instance;
    }

    private static String mUrl;

    @Override
    public void initBase(Application mApp) {
        // Resolves to the relative path "drasavia/image" if getExternalCacheDir returns null.
        File cackeDir = new File(mApp.getApplicationContext().getExternalCacheDir(), "drasavia/image");

        // resetViewBeforeLoading(false) leaves the old icon shown until the new one arrives, and
        // the placeholder covers both a null or empty URI and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.profile_icon)
        .showImageOnFail(R.drawable.profile_icon)
        .bitmapConfig(BaseImageLoader.imgLoaderConfig)
        .imageScaleType(BaseImageLoader.imgLoaderScaleType)
        .resetViewBeforeLoading(false)
        .cacheOnDisk(true)
        .cacheInMemory(false)
        .delayBeforeLoading(0)
        .build();

        // Disk entries expire after 86400 seconds, one day; the memory cache is limited to
        // 10485760 bytes but the default options do not use it.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(mApp)
        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
        .diskCache(new LimitedAgeDiskCache(cackeDir, 24 * 60 * 60))
        .defaultDisplayImageOptions(options)
        .imageDownloader(new BaseImageDownloader(mApp))
        .imageDecoder(new BaseImageDecoder(false));

        // init is called on the shared instance, so icons loaded through getInstance() use this
        // configuration.
        getInstance().init(configBuilder.build());
    }
}
