package jp.drasavia.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Base of the app's image loaders: each is its own Universal-Image-Loader instance, set up by initBase.
 */
public abstract class BaseImageLoader extends ImageLoader {

	public static Bitmap.Config imgLoaderConfig = Bitmap.Config.ARGB_8888;
	public static ImageScaleType imgLoaderScaleType = ImageScaleType.EXACTLY;

	public abstract void initBase(Application app);
}
