/*
 * Configures a shared image loader for detail images. It uses no placeholder images, and the view
 * keeps its previous image while a new one loads. Downloads are stored in a one-day disk cache
 * under drasavia/detail, and each cached file is named by MD5.getHash of its image URI.
 */
package jp.drasavia.ui.detailview.imageloader;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

import jp.drasavia.core.BaseImageLoader;
import jp.drasavia.security.MD5;

public class EmptyImageLoader extends BaseImageLoader {
	private static EmptyImageLoader instance;

	public static EmptyImageLoader getInstance(){
		if(instance == null)	instance = new EmptyImageLoader();
		return instance;
	}

	@Override
	public void initBase(Application app) {
		Context ctx = app.getApplicationContext();

		File f = new File(ctx.getExternalCacheDir(), "drasavia/detail");
		DisplayImageOptions op = new DisplayImageOptions.Builder()
				.bitmapConfig(imgLoaderConfig)
				.imageScaleType(imgLoaderScaleType)
				.resetViewBeforeLoading(false)
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.delayBeforeLoading(0)
				.decodingOptions(new BitmapFactory.Options())
				.build();
		// The LRU memory cache holds up to 10*1024*1024 = 10,485,760 bytes, but the default
		// options above set cacheInMemory(false), so loads that use those options skip it.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(app)
				.memoryCache(new LruMemoryCache(10*1024*1024))
				.diskCache(new LimitedAgeDiskCache(f, null, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						return MD5.getHash(imageUri);
					}
				}, 86400))//1일
				.imageDownloader(new BaseImageDownloader(app))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(op);
		EmptyImageLoader.getInstance().init(builder.build());
	}
}
