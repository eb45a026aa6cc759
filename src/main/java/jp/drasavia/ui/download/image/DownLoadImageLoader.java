package jp.drasavia.ui.download.image;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Singleton loader kept apart from other ImageLoader subclasses, so download images use their own
 * instance.
 */
public class DownLoadImageLoader extends ImageLoader {
    private static DownLoadImageLoader instance = null;
    
    /**
     * Hides ImageLoader.getInstance, so calls made through this class return this subclass, not
     * the base loader.
     *
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DownLoadImageLoader getInstance() {
        if(instance == null){
            instance = new DownLoadImageLoader();
        }
        return instance;
    }
    
    @Override
    public void loadImage(String uri, ImageLoadingListener listener) {
        super.loadImage(uri, listener);
    }

}
