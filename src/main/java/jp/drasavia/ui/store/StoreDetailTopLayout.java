/*
 * A header bar for a store detail screen: it inflates its child views, slides itself vertically
 * with one tween, and slides a sub-menu and rotates its toggle icon with a second tween. Download
 * progress flows in through setProgressValue; startProgress starts a 300 ms poll on an io thread
 * that turns the byte counts into a percentage, which is animated onto the bar on the main thread,
 * and completeProgress fills the bar to 100 and hides it. Every click is forwarded to EventManager
 * with the clicked view's id. destory disposes the poll and tweens and nulls most view references,
 * so null-guarded methods do nothing afterwards.
 */
package jp.drasavia.ui.store;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.ui.common.view.ImageButtonView;

public class StoreDetailTopLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Duration handed to the open/close tween; the sub-menu tween uses its own 200.
     */
    private final int ANIMATION_DURATION = 400;
    private boolean mIsOpen = false;
    /**
     * Y offset that hides the bar, taken lazily as minus its height; 0 means not measured yet, so
     * a height of 120 gives -120.
     */
    private float mHideY = 0;
    /**
     * Same lazy rule as mHideY, but measured from the sub-menu's height.
     */
    private float mSubMenuHideY = 0;
    private boolean mIsSubMenuOpen = false;
    private boolean mIsFavorite=false;
    private boolean mIsBookMark=false;

    private TextView mTvTitle = null;
    private ImageView mImgRefresh = null;
    private ImageView mImgOnOffSubMenu = null;
    private ImageButtonView mBtnFavorite = null;
    private ImageButtonView mBtnBookMark = null;
    private RelativeLayout mLayoutSubMenu = null;
    private ProgressBar mProgressBar;

    private TweenManager.TweenObject mTweenOpenAndClose;
    private TweenManager.TweenObject mTweenSubMenu;

    /**
     * Percentage last applied to the bar on the main thread; used to skip repeated values.
     */
    private int remainWeight = 0;
    /**
     * Byte count seen by the previous poll tick, so unchanged ticks emit nothing.
     */
    private long remainBytesWritten = 0;
    /**
     * Written by setProgressValue and read by the poller on an io thread.
     */
    private long bytesWritten = 0;
    private long totalSize = 0;

    public Disposable progressSubscription;
    private ObjectAnimator animationProgress = null;



    public StoreDetailTopLayout(Context context){
        super(context);
        init(context);
    }

    /**
     * コンストラクタ
     * @param context
     */
    public StoreDetailTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * コンストラクタ
     * @param context
     */
    public StoreDetailTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Stops polling first so no pending tick re-applies old counters after they are zeroed.
     */
    public void initProgress() {
        destoryProgress();
        remainWeight = 0;
        remainBytesWritten = 0;
        bytesWritten = 0;
        totalSize = 0;
        clearAnimationProgress();
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        setVisibleProgres(false);
    }

    public void setVisibleProgres(boolean vis) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility((vis) ? View.VISIBLE : View.GONE);
        }
    }



    /**
     * Disposing first keeps two interval streams from running at once.
     */
    public void startProgress() {
        destoryProgress();
        runCheckProgress();
        setVisibleProgres(true);
    }

    public void runCheckProgress() {
        // The map runs on an io thread and emits either a percentage or -1 when there is nothing
        // new to show.
        progressSubscription =
                Observable.interval(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .map(sec -> {
                            // totalSize != 0 prevents dividing by zero before the total is known.
                            if (totalSize != 0 && bytesWritten != remainBytesWritten) {
                                remainBytesWritten = bytesWritten;
                                // Computed in float and truncated, e.g. 512 of 2048 gives 25 and
                                // 999 of 1000 gives 99.
                                return (int)((float)remainBytesWritten / (float) totalSize * 100f);
                            }
                            return -1;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(num -> {
                            // Ignores the -1 marker and a percentage equal to the last one, so the
                            // animator is not restarted for the same value.
                            if (num != -1 && remainWeight != num && mProgressBar != null) {
                                remainWeight = num;
                                setProgressWithAnimation(remainWeight);
                            }
                        });
    }


    /**
     * Listeners are removed before cancel because cancelling an Android animator also fires
     * onAnimationEnd, which would otherwise hide the bar through completeProgress's listener.
     */
    private void clearAnimationProgress() {
        if (animationProgress != null) {
            animationProgress.removeAllListeners();
            animationProgress.cancel();
            animationProgress = null;
        }
    }

    /**
     * Animates from the bar's current value to 100 over 200 ms and hides the bar only when that
     * animation ends.
     */
    public void completeProgress() {
        if(mProgressBar != null) {
            clearAnimationProgress();
            int startWeight = mProgressBar.getProgress();
            animationProgress = ObjectAnimator.ofInt(mProgressBar, "progress", startWeight, 100);
            animationProgress.setDuration(200);
            animationProgress.setInterpolator(new DecelerateInterpolator());
            animationProgress.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibleProgres(false);
                }
                @Override
                public void onAnimationCancel(Animator animation) {
                }
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animationProgress.start();
        }
    }

    /**
     * Reuses one animator, restarting from the value currently shown, so frequent updates chain
     * into a smooth climb instead of jumping.
     */
    private void setProgressWithAnimation(int weight) {
        int startWeight = mProgressBar.getProgress();
        if (animationProgress == null) {
            animationProgress =  ObjectAnimator.ofInt(mProgressBar, "progress", startWeight, weight);
        } else {
            animationProgress.cancel();
            animationProgress.setIntValues(startWeight, weight);
        }
        animationProgress.setDuration(200);
        animationProgress.setInterpolator(new DecelerateInterpolator(2.0f));
        animationProgress.start();
    }

    public void setProgressValue(long written, long total) {
        this.bytesWritten = written;
        this.totalSize = total;
    }

    private void init(Context context) {
        mIsOpen = false;
        // Passing this as root attaches the inflated children directly to this layout.
        View layout = View.inflate(getContext(), R.layout.layout_book_detail_top, this);
        mTvTitle = (TextView) layout.findViewById(R.id.book_detail_top_layout_title);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.layout_book_detail_top_progressbar);

        mImgRefresh = (ImageView) layout.findViewById(R.id.book_detail_top_layout_refresh);
        mImgRefresh.setOnClickListener(this);

        mImgOnOffSubMenu = (ImageView) layout.findViewById(R.id.book_detail_top_layout_sub_menu);
        mImgOnOffSubMenu.setOnClickListener(this);

        mLayoutSubMenu = (RelativeLayout) layout.findViewById(R.id.layout_book_detail_top_layout_submenu);
        // The sub-menu starts invisible and is shown only when setSubMenuOpen opens it.
        mLayoutSubMenu.setVisibility(View.INVISIBLE);

        mBtnFavorite = (ImageButtonView) layout.findViewById(R.id.layout_book_detail_top_button_favorite);
        mBtnFavorite.setOnClickListener(this);

        mBtnBookMark = (ImageButtonView) layout.findViewById(R.id.layout_book_detail_top_button_bookmark);
        mBtnBookMark.setOnClickListener(this);



        // The open/close tween moves the whole bar through translationY.
        mTweenOpenAndClose = TweenManager.instance
                .create(true)
                .setDuration(ANIMATION_DURATION)
                .setInterpolator( new Tween.QuintEaseOut())
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onUpdate(final String key, final float target_value) {
                        setTranslationY( target_value );
                        return super.onUpdate(key, target_value);
                    }

                    @Override
                    public boolean onComplete(final String key, final float target_value) {
                        return super.onComplete(key, target_value);
                    }
                });
        // The sub-menu tween drives two keys: "menu" sets the panel's translationY and any other
        // key sets the toggle icon's rotation.
        mTweenSubMenu = TweenManager.instance
                .create(true)
                .setDuration(200)
                .setInterpolator( new Tween.QuintEaseOut())
                .setListener(new TweenManager.TweenListener() {
                    @Override
                    public boolean onUpdate(final String key, final float target_value) {
                        if(key.equals("menu")){
                            if(mLayoutSubMenu != null){
                                mLayoutSubMenu.setTranslationY( target_value );
                            }
                        }else {
                            if(mImgOnOffSubMenu != null){
                                mImgOnOffSubMenu.setRotation( target_value );
                            }
                        }
                        return super.onUpdate(key, target_value);
                    }

                    @Override
                    public boolean onComplete(final String key, final float target_value) {
                        // Hiding after the slide-out finishes keeps the panel visible while it
                        // moves.
                        if(!mIsSubMenuOpen){
                            mLayoutSubMenu.setVisibility(View.GONE);
                        }
                        return super.onComplete(key, target_value);
                    }
                });
    }

    public void setEnableRefresh(boolean enable){
        if(mImgRefresh != null){
            mImgRefresh.setClickable(enable);
            mImgRefresh.setEnabled(enable);
            if(enable){
                mImgRefresh.setImageResource(R.drawable.store_book_refresh);
            }else{
                mImgRefresh.setImageResource(R.drawable.store_book_refresh_desable);
            }
        }
    }

    /**
     * Replaces the refresh icon's layout params with wrap-content aligned to the parent's right
     * edge, dropping any rules it had from the layout file.
     */
    public void setMenuButtonEnable(boolean enable) {
        mImgOnOffSubMenu.setVisibility((enable) ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mImgRefresh.setLayoutParams(layoutParams);
    }

    @Override
    public void setEnabled(boolean enable){
        super.setEnabled(enable);
        if(mImgOnOffSubMenu != null){
            mImgOnOffSubMenu.setClickable(enable);
            mImgOnOffSubMenu.setEnabled(enable);
        }
        if(mBtnFavorite != null){
            mBtnFavorite.setClickable(enable);
            mBtnFavorite.setEnabled(enable);
        }
        if(mBtnBookMark != null){
            mBtnBookMark.setClickable(enable);
            mBtnBookMark.setEnabled(enable);
        }
        if(mImgRefresh != null){
            mImgRefresh.setClickable(enable);
            mImgRefresh.setEnabled(enable);
        }
    }

    public boolean getIsSubMenuOpen(){
        return mIsSubMenuOpen;
    }

    public void setTitle(String title){
        if(mTvTitle != null){
            mTvTitle.setText( title );
        }
    }

    /**
     * Tweens from the current translation to 0 when opening or to mHideY when closing; closing
     * also closes the sub-menu.
     */
    public void setOpenAndClose(boolean isOpne){
        // If the view has not been laid out, getHeight is 0, mHideY stays 0 and the measurement is
        // retried on the next call.
        if(mHideY == 0){
            mHideY = getHeight()*-1;
        }
        mIsOpen = isOpne;
        if(mTweenOpenAndClose != null){
            // The open/close listener ignores the key, so null is passed.
            mTweenOpenAndClose.setValue( null , new float[]{getTranslationY(), mIsOpen ? 0 : mHideY}).start();
        }
        if(!isOpne){
            setSubMenuOpen(false);
        }
    }

    public Boolean getTweenRunning(){
        return (mTweenOpenAndClose != null) ? mTweenOpenAndClose.isRunning : false ;
    }

    public void destoryProgress() {
        if (progressSubscription != null) {
            progressSubscription.dispose();
            progressSubscription = null;
        }
    }

    /**
     * Cleanup steps run inside try blocks so an exception in one is printed instead of being
     * thrown to the caller.
     */
    public void destory(){
        try{
            destoryProgress();
            mTvTitle = null;
            mImgOnOffSubMenu = null;
            mBtnFavorite = null;
            mBtnBookMark = null;
            mLayoutSubMenu = null;
            if( mTweenSubMenu != null){
                mTweenSubMenu.destroy();
                mTweenSubMenu = null;
            }
            if( mTweenOpenAndClose != null){
                mTweenOpenAndClose.destroy();
                mTweenOpenAndClose = null;
            }
            try {
                if (animationProgress != null) {
                    animationProgress.cancel();
                    animationProgress.removeAllListeners();
                    animationProgress.removeAllUpdateListeners();
                    animationProgress = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns early once destory has nulled the icon.
     */
    public void setSubMenuOpen(boolean isSubMenuOpen){
        if(mImgOnOffSubMenu == null){ return; }
        mIsSubMenuOpen = isSubMenuOpen;
        if(mIsSubMenuOpen){
            // The toggle icon's background marks whether the menu is open.
            mImgOnOffSubMenu.setBackgroundResource(R.drawable.list_selector_g30);
        }else{
            mImgOnOffSubMenu.setBackgroundResource(R.drawable.list_selector_white);
        }
        // On first use the panel is measured and parked at its hidden offset, so the first opening
        // slides in from above.
        if(mSubMenuHideY == 0){
            if(mLayoutSubMenu != null){
                mSubMenuHideY = mLayoutSubMenu.getHeight()*-1;
                mLayoutSubMenu.setTranslationY( mSubMenuHideY );
            }
        }
        if(mTweenSubMenu != null){
            // Opening tweens the panel to 0 and the icon to 180 degrees; closing tweens back to
            // the hidden offset and 0.
            mTweenSubMenu
                    .setValue("menu", new float[]{mLayoutSubMenu.getTranslationY(), mIsSubMenuOpen ? 0 : mSubMenuHideY})
                    .setValue("button", new float[]{mImgOnOffSubMenu.getRotation(), mIsSubMenuOpen ? 180 : 0.0f})
                    .start();
        }

        // Visibility is set at once on opening so the slide-in can be seen; closing leaves hiding
        // to the tween's onComplete.
        if(mIsSubMenuOpen){
            if(mLayoutSubMenu != null){
                mLayoutSubMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v){
        // All clicks share one event name, so receivers tell the buttons apart by view id.
        EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
    }

    /**
     * The flag is stored even when the button is already gone, and the button shows the matching
     * state.
     */
    public void setStateFavorite(boolean isFavorite){
        mIsFavorite = isFavorite;
        if(mBtnFavorite != null){
            mBtnFavorite.setState(isFavorite);
        }
    }
    public void setStateBookMark(boolean isBookMark){
        mIsBookMark = isBookMark;
        if(mBtnBookMark != null){
            mBtnBookMark.setState(isBookMark);
        }
    }
}
