package jp.drasavia.ui.detailview.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The loader of the older screens' list and profile images: the app's default image loader, set
 * up when the app starts.
 */
public class ListImageLoader {
	public static ImageLoader getInstance() {
		return DefaultImageLoader.getInstance();
	}
}
