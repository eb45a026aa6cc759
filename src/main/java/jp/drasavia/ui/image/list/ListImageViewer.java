/*
 * Shared image loader for list thumbnails that also hands out display options. getInstance creates
 * the instance on the first call and returns it afterwards. Both option getters build a new
 * DisplayImageOptions on each call with RGB_565 bitmaps and exact scaling, so round and square
 * lists get identical settings.
 */
package jp.drasavia.ui.image.list;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ListImageViewer extends com.nostra13.universalimageloader.core.ImageLoader{
    // シングルトン化
    private volatile static ListImageViewer instance;
    public static ListImageViewer getInstance() {
        if(instance == null){
            instance = new ListImageViewer();
        }
        return instance;
    }

    public DisplayImageOptions getRoundListDisplayOption(){
        DisplayImageOptions option = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        return option;
    }

    public DisplayImageOptions getSquareListDisplayOption(){
        DisplayImageOptions option = new DisplayImageOptions.Builder()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
        return option;
    }

}
