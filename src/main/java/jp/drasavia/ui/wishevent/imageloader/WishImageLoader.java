/*
 * Keeps one lazily created loader for wish images, separate from the library's shared ImageLoader
 * and from the user-icon loader. loadImage only delegates to the library.
 */
package jp.drasavia.ui.wishevent.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WishImageLoader extends ImageLoader {
	private static WishImageLoader instance;
	
	public static synchronized WishImageLoader getInstance() {
		if(instance == null)
		{
			instance = new WishImageLoader();
		}
		return instance;
	}
	
	@Override
	public void loadImage(String uri, ImageLoadingListener listener) {
		super.loadImage(uri, listener);
	}
}
