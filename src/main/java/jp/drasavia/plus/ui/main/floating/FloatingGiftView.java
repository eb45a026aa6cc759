/*
 * Floating gift button whose images and visibility depend on LoginEventManager. show loads the
 * gift image plus either a remote base image or a bundled fallback, then plays a slide-up, pop and
 * fade-in tween. show returns false without changing anything when the manager has no ad data.
 * hide stops the tween and hides the view, while destory only releases the tween.
 */
package jp.drasavia.plus.ui.main.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;

public class FloatingGiftView extends RelativeLayout {

	private ImageView mImageBase = null;
	private ImageView mImageItem = null;
	
    private TweenManager.TweenObject twAppearance = null;
    
	public FloatingGiftView(final Context context) {
		super(context);
		init();
	}

	public FloatingGiftView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FloatingGiftView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View view = inflater.inflate(R.layout.floating_gift_view, this);
		
		mImageBase = (ImageView) view.findViewById(R.id.floating_gift_base);
		mImageItem = (ImageView) view.findViewById(R.id.floating_gift_item);
	}

    public boolean show() {
    	// Without ad data nothing is shown, and the false result tells the caller the button did
    	// not appear.
    	if(!LoginEventManager.getIns().isDataAD()) return false;
    	try {
            setVisibility(VISIBLE);
            EmptyImageLoader.getInstance().displayImage(LoginEventManager.getIns().giftImgUrl, mImageItem);
            // An empty base URL falls back to the bundled gift_base drawable, so the base image
            // always has something to show.
            if(LoginEventManager.getIns().giftBaseUrl.isEmpty()) mImageBase.setImageResource(R.drawable.gift_base);
            else EmptyImageLoader.getInstance().displayImage(LoginEventManager.getIns().giftBaseUrl, mImageBase);
	        // One-shot tween moving y from 200 to 0 while scaling 1.0 to 1.2 to 1.0 and fading
	        // alpha 0 to 1, started with 500 ms.
	        twAppearance = TweenManager.instance.create(true)
	                .setTarget(this)
	                .setY(200f, 0f)
	                .setScaleX(1.0f,1.2f,1.0f)
	                .setScaleY(1.0f,1.2f,1.0f)
	                .setAlpha(0.0f, 1.0f)
	                .setInterpolator(new Tween.QuintEaseOut())
	                .setOneShot(true)
	                .start(500L);    
        }catch (final Exception e) {
        	e.printStackTrace();
        }
        // Returns true even when an exception was caught above, so only missing ad data yields
        // false.
        return true;
    }

	public void hide(){
		if(twAppearance != null){
        	  twAppearance.stop(false);
        	  twAppearance.destroy();
        	  twAppearance = null;
        }
		setVisibility(GONE);
	}
	
	public void destory(){
		if(twAppearance != null){
			twAppearance.destroy();
			twAppearance = null;
        }
	}

}
