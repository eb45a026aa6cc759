/*
 * Configures a shared image loader for list images. initBase builds display options that show the
 * default thumbnail while loading, for empty URIs and on failure, and fade images in over 300 ms.
 * Downloads go to a disk cache under drasavia/list in the app's external cache directory. The
 * default thumbnail is a static field that is read only when initBase builds the options, so
 * setDefaultThum has to run before initBase to take effect.
 */
package jp.drasavia.ui.detailview.imageloader;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseImageLoader;

public class DefaultImageLoader extends BaseImageLoader {

	/**
	 * Created lazily on the first getInstance call and shared by every caller.
	 */
	private static volatile DefaultImageLoader instance;
	private static int defaultThum = R.drawable.default_thum;

	public static DefaultImageLoader getInstance(){
		if(instance == null)	instance = new DefaultImageLoader();
		return instance;
	}

	/**
	 * Compresses the bitmap with the given format and quality, then decodes the compressed bytes
	 * into a new bitmap whose pixels show that format's and quality's effect.
	 */
	private Bitmap codec(Bitmap src, Bitmap.CompressFormat format, int quality) {
	    ByteArrayOutputStream os = new ByteArrayOutputStream();

	    src.compress(format, quality, os);

	    byte[] array = os.toByteArray();
	    return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	/**
	 * ImageLoader System의 DefaultImg를 설정하는 setter
	 * ImageLoader를 사용하기 전에 설정해야 합니다.
	 *
	 * @param defaultThum
	 */
	public void setDefaultThum(int defaultThum) {
		DefaultImageLoader.defaultThum = defaultThum;
	}

	@Override
	public void initBase(Application app) {
		// List images get their own cache folder, apart from the "drasavia/detail" folder used by
		// EmptyImageLoader.
		File cacheDir = new File(app.getExternalCacheDir(), "drasavia/list");
		DisplayImageOptions opts = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultThum)
				.showImageForEmptyUri(defaultThum)
				.showImageOnFail(defaultThum)
				.bitmapConfig(imgLoaderConfig)
				.imageScaleType(imgLoaderScaleType)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.delayBeforeLoading(0)
				.decodingOptions(new BitmapFactory.Options())
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		// The disk cache age limit is in seconds: 60 * 60 * 24 = 86400, which is one day. Up to
		// six threads load images at once.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(app)
				.diskCache(new LimitedAgeDiskCache(cacheDir, 60 * 60 * 24))
				.threadPoolSize(6)
				.defaultDisplayImageOptions(opts)
				;
		// Initializes the getInstance singleton, which is not necessarily the object that initBase
		// was called on.
		getInstance().init(builder.build());
	}
}
