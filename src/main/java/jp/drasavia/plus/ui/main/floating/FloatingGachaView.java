/*
 * Animates itself in two stages. visibleFloatingGacha fades and pops the view in. When gacha time
 * remains, the end of that tween's alpha track calls startOffAnimation, which shrinks and fades
 * the view out after a 4 second delay and starts a timer. On each timer update the countdown text
 * is refreshed; once the remaining time has passed, the off tween and timer are torn down and show
 * runs again, switching to the looping sprite. Tween and timer objects are created when first
 * needed and reused, and hide and destory stop and release them.
 */
package jp.drasavia.plus.ui.main.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.ui.common.view.SequenceView;

/**
 * Floating button that shows either a countdown or a looping sprite, depending on DrasaviaState's
 * remaining gacha time.
 */
public class FloatingGachaView extends RelativeLayout {

    /**
     * Timer duration for rechecking the remaining gacha time, 10 seconds.
     */
    private static final int TIME_CHECKING_REMAINING_TIME = 10 * 1000;
    /**
     * Delay before the off tween starts, so the countdown stays visible for about 4 seconds after
     * it appears.
     */
    private static final int MILLISECOND_TO_SHOW_REMAINING_TIME = 4 * 1000;
    private SequenceView mSprite = null;
    private ImageView mBackgroundTimer = null;
    private TextView mTvTimer = null;
    private TweenManager.TweenObject twAppearance = null;
    private TweenManager.TweenObject twMotion = null;
    private TimerManager.TimerObject timerGacha = null;

    public FloatingGachaView(final Context context) {
        super(context);
        init();
    }

    public FloatingGachaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingGachaView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.floating_gacha_view, this);
        mSprite = (SequenceView) view.findViewById(R.id.floating_gacha_sprite);
        // The sprite loops without end while it is the visible mode.
        mSprite.isLoop = true;
        mBackgroundTimer = (ImageView) view.findViewById(R.id.floating_gacha_img);
        mTvTimer = (TextView) view.findViewById(R.id.floating_gacha_text);
    }

    public boolean show() {
        // Positive remaining time selects countdown mode: background and text shown, sprite hidden
        // and rewound to frame 0.
        if (DrasaviaState.getTimeGachaRemain() > 0) {
            if (mBackgroundTimer != null) {
            	  mBackgroundTimer.setVisibility(VISIBLE);
            }
            if (mTvTimer != null) {
            	  mTvTimer.setVisibility(VISIBLE);
            	  mTvTimer.setText(DrasaviaState.getGachaTime());
            }
            if(mSprite != null){
                mSprite.setVisibility(GONE);
                mSprite.gotoAndStop(0);
            }
            // Passing false makes the appearance tween start startOffAnimation when its alpha
            // track completes.
            visibleFloatingGacha(false);
        } else {
        	  if (mBackgroundTimer != null) {
        		  mBackgroundTimer.setVisibility(GONE);
        	  }
            if (mTvTimer != null) {
            	  mTvTimer.setText("");
            	  mTvTimer.setVisibility(GONE);
            }
            if(mSprite != null){
                mSprite.setVisibility(VISIBLE);
                mSprite.play();
            }
            // Passing true leaves the sprite showing with no off tween and no timer.
            visibleFloatingGacha(true);
        }
        // Both branches return true.
        return true;
    }

    public void hide(){
        if(twAppearance != null){
            twAppearance.stop(false);
            twAppearance.destroy();
            twAppearance = null;
        }
        // Stopping the motion tween and timer here also stops a later timer update from calling
        // show again.
        clearGachaMotion();
        setVisibility(GONE);
    }

    private void clearGachaMotion(){
        if(twMotion != null){
        	  twMotion.stop(false);
            twMotion.destroy();
            twMotion = null;
        }
        if(timerGacha != null){
            timerGacha.stop(false);
            timerGacha.destroy();
            timerGacha = null;
        }
    }

    public void visibleFloatingGacha(final boolean isOnGacha) {
        // Created once with an 800 ms QuintEaseOut duration, then reused on later calls.
        if (twAppearance == null) {
            twAppearance = TweenManager.instance.create(true)
                    .setTarget(this)
                    .setInterpolator(new Tween.QuintEaseOut())
                    .setDuration(800L);
        }

        // Stopping first lets a repeated call restart the appearance from its start values.
        twAppearance.stop(false);
        setVisibility(VISIBLE);
        twAppearance.setListener(new TweenManager.TweenListener(){
        	  @Override
        	  public boolean onComplete(final String propName, final float startValue) {
                // The listener is called per animated property, and three are set, so checking for
                // alpha starts the off animation once per appearance, not three times.
                if(!isOnGacha && propName.equals("alpha")){
                    startOffAnimation();
                }
        		return super.onComplete(propName, startValue);
        	  }
        })
        .setScaleX(1.0f,1.2f,1.0f)
        .setScaleY(1.0f,1.2f,1.0f)
        .setAlpha(0.0f, 1.0f)
        .setDelay(0)
        .start();
    }

    private void startOffAnimation(){

        // Built lazily like the appearance tween and reused for later countdown cycles.
        if (twMotion  == null) {
        	  twMotion = TweenManager.instance.create(true)
        			  .setTarget(this)
        			  .setInterpolator(new Tween.QuintEaseOut())
        			  .setDuration(800L);
        }

        twMotion.stop(false);
        twMotion.setListener(new TweenManager.TweenListener(){
        	  @Override
        	  public boolean onComplete(final String propName, final float startValue) {
        	        // Hides the view once the shrink-and-fade completes.
        	        setVisibility(GONE);
        	        return super.onComplete(propName, startValue);
    	        }
        })
        .setScaleX(1.0f,1.2f,0.4f)
        .setScaleY(1.0f,1.2f,0.4f)
        .setAlpha(1.0f, 0.0f)
        .setDelay(MILLISECOND_TO_SHOW_REMAINING_TIME)
        .start();

        // A timer left over from an earlier cycle is destroyed before a new one is made, so only
        // one timer drives updates.
        if(timerGacha != null){
        	  timerGacha.destroy();
        	  timerGacha = null;
        }

        timerGacha = TimerManager.instance.create()
        		.setCount(10)
        		.setDuration(TIME_CHECKING_REMAINING_TIME)
        		.setListener(new TimerManager.TimerListener() {
        			@Override
        			public void onUpdate(final int count) {
        				super.onUpdate(count);
        				// Once the gacha wait is over, the timer's own update destroys the timer
        				// and motion tween, then show picks the sprite mode.
        				if (DrasaviaState.isPassedGachaRemain()) {
        					clearGachaMotion();
        					show();
        				} else{
        					if (mTvTimer != null) {
								mTvTimer.setText(DrasaviaState.getGachaTime());
							}
        				}
        			}
        		});
        timerGacha.start();
    }

    /**
     * Nulling the background and text views makes show's null checks skip them from here on; the
     * sprite is destroyed but its reference is kept.
     */
    public void destory(){
        mBackgroundTimer = null;
        mTvTimer = null;
        if(mSprite != null){
        	  mSprite.destroy();
        }
        if(twAppearance != null){
        	  twAppearance.destroy();
        	  twAppearance = null;
        }
        clearGachaMotion();
    }
}
