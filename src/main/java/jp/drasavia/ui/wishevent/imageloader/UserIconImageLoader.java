/*
 * Keeps one lazily created loader for user icons, shared across the process and separate from the
 * library's own ImageLoader instance. getInstance is synchronized so only one is built.
 */
package jp.drasavia.ui.wishevent.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UserIconImageLoader extends ImageLoader {
	private static UserIconImageLoader instance;
	
	public static synchronized UserIconImageLoader getInstance() {
		if(instance == null)
		{
			instance = new UserIconImageLoader();
		}
		return instance;
	}
	
	@Override
	public void loadImage(String uri, ImageLoadingListener listener) {
		super.loadImage(uri, listener);
	}
}
