/*
 * Supplies one shared image loader: the first getInstance call creates it, and every later call
 * returns that same object.
 */
package jp.drasavia.ui.detailview.imageloader;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DetailImageLoader extends ImageLoader {
    private static DetailImageLoader instance = null;

    public static DetailImageLoader getInstance() {
        if (instance == null) {
            instance = new DetailImageLoader();
        }
        return instance;
    }
}
