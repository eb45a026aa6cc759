/*
 * Subclasses the Material app bar so the home screen can pass resume and pause signals on to
 * whichever ad player registered through setCallback.
 */
package jp.drasavia.plus.ui.main.fragment.home;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

public class AdAppBarController extends AppBarLayout {
    public AdPlayCallback callback;
    public AdAppBarController(Context context) {
        super(context);
    }

    public AdAppBarController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(AdPlayCallback callback){
        this.callback=callback;
    }

    /**
     * setCallback must run first, because with no callback set this throws NullPointerException.
     */
    public void homeAdResume(){
        callback.adResume();
    }

    public void homeAdPause(){
        callback.adPause();
    }

    public interface AdPlayCallback{
        void adResume();
        void adPause();
    }
}
