/*
 * A bottom control bar for a novel detail screen, inflated from a layout that holds
 * table-of-contents, share, previous and next buttons, a page seek bar and a floating button. Each
 * button click and seek-bar drag is sent out through EventManager as a keyed event, and the bar
 * never handles a page change itself. setOpenAndClose slides the whole bar vertically with a
 * tween. When that slide crosses its midpoint, the floating button fades in if both mIsOpen and
 * the two floating-button flags allow it. destory must be called to release the tweens and the
 * page timer created in init.
 */
package jp.drasavia.plus.ui.detail.layout.storenovel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.plus.R;
import jp.drasavia.ui.common.view.ReverseSeekBar;
import jp.drasavia.ui.store.ChangePageData;
import jp.drasavia.utils.DebugUtil;

public class StoreNovelDetailBottomLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Target state of the last setOpenAndClose call, set before the slide starts, so it can be
     * true while the bar is still moving.
     */
    private boolean mIsOpen = false;
    /**
     * Cached bar height, used as the translation that hides the bar.
     */
    private float mHideY = 0.0f;

    /**
     * Midpoint of the current slide distance; the open/close tween listener compares each frame
     * against it.
     */
    private float mHideYHalf = 0.0f;
    /**
     * Armed by every setOpenAndClose and cleared on the first midpoint crossing or when the tween
     * completes, so the floating button fades in at most once per slide.
     */
    private boolean isStartFabFlaotion = false;

    private TweenManager.TweenObject mTweenOpenAndClose = null;
    private TimerManager.TimerObject mTimerPage = null;

    private TweenManager.TweenObject mTweenFabFlaotionIn = null;
    private TweenManager.TweenObject mTweenFabFlaotionOut = null;

    private LinearLayout mLayoutToc = null;
    private ImageView mImgShare = null;
    private ReverseSeekBar mSeekBarPage = null;
    private FrameLayout mLayoutPrev = null;
    private FrameLayout mLayoutNext = null;
    private ImageView mImgPrev = null;
    private ImageView mImgNext = null;
    private ImageView mImgFabFloating = null;
    private ImageView mImgToc = null;
    private LinearLayout mLayoutSeekBar = null;

    /**
     * Last page the user dragged to; the page timer reads it when it fires.
     */
    private int mCurrentPage = 0;

    /**
     * The floating button is shown only while both flags are true: this one gates the feature, and
     * visiableFabFloating records whether showing was requested.
     */
    boolean enableFabFloating = false;
    boolean visiableFabFloating = false;

    float heightFabFloating = 0;

    private static final int DURATION_FAB_FLOATION = 200;


    public StoreNovelDetailBottomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StoreNovelDetailBottomLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public StoreNovelDetailBottomLayout(Context context){
        super(context);
        init(context);
    }

    private void init(Context context){
        mIsOpen = false;
        // With this view as root the children are attached here and inflate returns this, so every
        // findViewById below searches this bar.
        View view = View.inflate(context, R.layout.layout_novel_book_detail_bottom, this);

        mLayoutToc = (LinearLayout)view.findViewById(R.id.layout_novel_book_detail_bottom_layout_toc);
        mLayoutToc.setOnClickListener(this);

        mImgShare = (ImageView) view.findViewById(R.id.layout_novel_book_detail_bottom_share);
        mImgShare.setOnClickListener(this);

        mLayoutPrev = (FrameLayout) view.findViewById(R.id.layout_novel_book_detail_bottom_layout_prev);
        mLayoutNext = (FrameLayout) view.findViewById(R.id.layout_novel_book_detail_bottom_layout_next);
        mImgPrev = (ImageView)view.findViewById(R.id.layout_novel_book_detail_bottom_img_before);
        mImgNext = (ImageView)view.findViewById(R.id.layout_novel_book_detail_bottom_img_next);
        mLayoutSeekBar = (LinearLayout)view.findViewById(R.id.layout_novel_book_detail_bottom_layout_seekBar);
        mLayoutSeekBar.setVisibility(View.GONE);

        mImgFabFloating = (ImageView)view.findViewById(R.id.layout_novel_book_detail_bottom_img_fab_floating);
        mImgToc = (ImageView)view.findViewById(R.id.layout_novel_book_detail_bottom_btn_toc);

        mSeekBarPage = (ReverseSeekBar) view.findViewById(R.id.layout_novel_book_detail_bottom_seekBar);
        mSeekBarPage.setVisibility(View.INVISIBLE);
        mSeekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EventManager.instance.dispatcher("storedetailseekbarontouch", false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EventManager.instance.dispatcher("storedetailseekbarontouch", true);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress from setCurrentPage reports fromUser false, so programmatic updates
                // never echo back as page-change events.
                if(fromUser){
                    ChangePageData data = new ChangePageData(2, progress);
                    mCurrentPage = progress;
                    EventManager.instance.dispatcher("storedetailchangepage", data);
                    // Restarting the timer on every move makes it fire 300 ms after the last move,
                    // e.g. dragging through pages 5, 6, 7 quickly sends three immediate events and
                    // then one transitional event for page 7.
                    if(mTimerPage != null){
                        mTimerPage.stop(false);
                        mTimerPage.start(300);
                    }
                }
            }
        });

        mTimerPage = TimerManager.instance.create().setListener(new TimerManager.TimerListener() {
            @Override
            public void onComplete(int id) {
                super.onComplete(id);
                // Reads mCurrentPage when the timer fires, so the event carries the latest dragged
                // page rather than the page at the time the timer was scheduled.
                ChangePageData data = new ChangePageData(2, mCurrentPage);
                data.setTrans(true);
                EventManager.instance.dispatcher("storedetailchangepage", data);
            }
        });

        mTweenOpenAndClose = TweenManager.instance.create(true).setDuration(400).setInterpolator(new Tween.QuintEaseOut())
            .setListener(new TweenManager.TweenListener(){

            @Override
            public boolean onUpdate(String key, float value) {

                // value runs from the starting translation to the target: 0 is fully shown, and
                // mHideY - fabHeight is closed.
                StoreNovelDetailBottomLayout.this.setTranslationY(value);

                if(isStartFabFlaotion){

                    // Example: with height 120 and a visible 40 px floating button, the closed
                    // translation is 80 and the half is 40, so opening from 80 triggers once value
                    // drops below 40.
                    if(mIsOpen && value < mHideYHalf){

                        isStartFabFlaotion = false;
                        // The isShowingFabFloating check stops a fade-in from restarting when the
                        // button is already visible.
                        if(visiableFabFloating && enableFabFloating && !isShowingFabFloating()) showAniFabFloation();

                    }else if(!mIsOpen && value > mHideYHalf){
                        isStartFabFlaotion = false;
                        if(visiableFabFloating && enableFabFloating && !isShowingFabFloating()) showAniFabFloation();
                    }
                }

                return super.onUpdate(key, value);
            }

            @Override
            public boolean onComplete(String key, float value) {
                isStartFabFlaotion = false;
                return super.onComplete(key, value);
            }

        });


        // Consumes every touch on the bar so it does not fall through to views behind it.
        setOnTouchListener((v, event) -> true);


        mTweenFabFlaotionIn = TweenManager.instance.create(true).setTarget(mImgFabFloating)
        .setInterpolator(new Tween.QuintEaseIn()).setDuration(DURATION_FAB_FLOATION).setAlpha(0f, 1f)
        .setListener(new TweenManager.TweenListener() {

            @Override
            public boolean onComplete(String key, float value) {
                return super.onComplete(key, value);
            }
        });

        mTweenFabFlaotionOut = TweenManager.instance.create(true).setTarget(mImgFabFloating)
        .setInterpolator(new Tween.QuintEaseIn()).setDuration(DURATION_FAB_FLOATION).setAlpha(1f, 0f)
        .setListener(new TweenManager.TweenListener() {

            @Override
            public boolean onComplete(String key, float value) {
                // GONE is set only after the fade reaches zero alpha, so the button stays visible
                // for the whole fade-out.
                if(mImgFabFloating != null) mImgFabFloating.setVisibility(View.GONE);
                return super.onComplete(key, value);
            }
        });

        mImgFabFloating.setOnClickListener(this);
    }

    public void setCountPage(int count){

        if( mSeekBarPage != null ){
            // The progress range becomes 0..count inclusive.
            mSeekBarPage.setMax(count);
        }
    }

    public void setVisibleToc(boolean visible){

        if(mImgToc != null) mImgToc.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


    public void setMode(boolean isManga){

    }

    public void setCurrentPage(int currentPage){
        if(mSeekBarPage != null){
            mSeekBarPage.setProgress(currentPage);
        }
    }

    /**
     * Returns 0 when the seek bar is absent.
     */
    public int getCurrentPage(){
        if(mSeekBarPage != null){
            return mSeekBarPage.getProgress();
        }
        return 0;
    }

    /**
     * Changes only the clickable and enabled state; the images and listeners set by
     * setButtonEnablePrev/Next stay as they are.
     */
    public void setClickableMoveBtn(boolean clickable){
        DebugUtil.v("StoreDetailBottomLayout setClickableMoveBtn("+clickable+")");

        if(mLayoutPrev != null) {
            mLayoutPrev.setClickable(clickable);
            mLayoutPrev.setEnabled(clickable);
        }
        if(mLayoutNext != null) {
            mLayoutNext.setClickable(clickable);
            mLayoutNext.setEnabled(clickable);
        }
    }

    public void setButtonEnablePrev(boolean enable){
        DebugUtil.v("StoreDetailBottomLayout setButtonEnablePrev("+enable+")");
        // When disabled, the listener is removed and the image swapped, so even a forced click
        // dispatches nothing.
        if(mLayoutPrev != null && mImgPrev != null) {
            mLayoutPrev.setEnabled(enable);
            mLayoutPrev.setClickable(enable);
            if(enable){
                mImgPrev.setImageResource(R.drawable.ic_store_detail_before_on);
                mLayoutPrev.setOnClickListener(this);
            }else{
                mImgPrev.setImageResource(R.drawable.ic_store_detail_before_off);
                mLayoutPrev.setOnClickListener(null);
            }
        }
    }

    public void setButtonEnableNext(boolean enable){
        DebugUtil.v("StoreDetailBottomLayout setButtonEnableNext("+enable+")");
        if(mLayoutNext != null && mImgNext != null) {
            mLayoutNext.setClickable(enable);
            mLayoutNext.setEnabled(enable);

            if(enable){
                mImgNext.setImageResource(R.drawable.ic_store_detail_next_on);
                mLayoutNext.setOnClickListener(this);
            }else{
                mImgNext.setImageResource(R.drawable.ic_store_detail_next_off);
                mLayoutNext.setOnClickListener(null);
            }
        }

    }

    /**
     * Carries the state to the prev, next, TOC and share controls; the seek bar and floating
     * button are not touched.
     */
    @Override
    public void setEnabled(boolean enabled){

        super.setEnabled(enabled);

        if(mLayoutPrev != null) {
            mLayoutPrev.setClickable(enabled);
            mLayoutPrev.setEnabled(enabled);
        }
        if(mLayoutNext != null) {
            mLayoutNext.setClickable(enabled);
            mLayoutNext.setEnabled(enabled);
        }
        if(mLayoutToc != null){
            mLayoutToc.setClickable(enabled);
            mLayoutToc.setEnabled(enabled);
        }
        if(mImgShare != null){
            mImgShare.setClickable(enabled);
            mImgShare.setEnabled(enabled);
        }
    }

    public Boolean getTweenRunning(){
        return mTweenOpenAndClose != null && mTweenOpenAndClose.isRunning;
    }


    public void setOpenAndClose(boolean isOpen) {

        // Re-reads the height on every call so a relayout that changes the bar height is picked
        // up.
        if(mHideY == 0.0f || mHideY != getHeight()){
            mHideY = getHeight();
        }

        float fabHeight = 0;

        if(mImgFabFloating != null) {

            if(heightFabFloating == 0.0f || heightFabFloating != mImgFabFloating.getHeight()){
                heightFabFloating = mImgFabFloating.getHeight();
            }

            // A visible floating button shortens the close distance by its height, so that many
            // pixels of the bar stay on screen when closed.
            if(mImgFabFloating.getVisibility() == View.VISIBLE) {
                fabHeight = heightFabFloating;
            }
        }

        mIsOpen = isOpen;

        if(mTweenOpenAndClose != null) {

            isStartFabFlaotion = true;

            mHideYHalf = (mHideY - fabHeight) / 2.0f;

            // Starting from the current translation lets a reversal mid-slide continue from where
            // the bar is; with height 120 and button 40, the target is 0 to open and 80 to close.
            mTweenOpenAndClose.setValue(null, new float[] {getTranslationY(), mIsOpen ? 0.0f : (mHideY - fabHeight) }).start();
        }
    }

    /**
     * Each object is nulled after destroy so the null checks elsewhere in the class skip it
     * afterwards; any exception is only printed.
     */
    public void destory(){
        try {
            if (mTweenOpenAndClose != null) {
                mTweenOpenAndClose.destroy();
                mTweenOpenAndClose = null;
            }

            if (mTweenFabFlaotionIn != null) {
                mTweenFabFlaotionIn.destroy();
                mTweenFabFlaotionIn = null;
            }

            if (mTweenFabFlaotionOut != null) {
                mTweenFabFlaotionOut.destroy();
                mTweenFabFlaotionOut = null;
            }

            if (mTimerPage != null) {
                mTimerPage.destroy();
                mTimerPage = null;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every clickable child reports through this one event, and the receiver tells them apart
        // by view id.
        EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
    }

    /**
     * Shows the button at once with no fade, and only while the feature is enabled and the bar is
     * open; the request is recorded either way.
     */
    public void showFabFloating(){
        visiableFabFloating = true;
        if(enableFabFloating && mIsOpen && mImgFabFloating != null){
            // Stopping a running fade-out keeps its completion from setting the button GONE right
            // after it is shown.
            if(mTweenFabFlaotionOut != null) mTweenFabFlaotionOut.stop();
            mImgFabFloating.setAlpha(1.0f);
            mImgFabFloating.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both flags, so the button stays hidden until it is enabled and requested again.
     */
    public void initFabFloating(){
        enableFabFloating = false;
        hideFabFloating();
    }

    public void hideFabFloating(){
        visiableFabFloating = false;
        if(mImgFabFloating != null) mImgFabFloating.setVisibility(View.GONE);
    }

    public void showAniFabFloation(){
        if(mTweenFabFlaotionIn != null && mImgFabFloating != null) {
            // Stopped first so an unfinished fade-out does not hide the button once this fade-in
            // has begun.
            if(mTweenFabFlaotionOut != null) mTweenFabFlaotionOut.stop();
            mTweenFabFlaotionIn.start();
            mImgFabFloating.setVisibility(View.VISIBLE);
        }
    }

    public void hideAniFabFloation(){
        if(mTweenFabFlaotionOut != null && mImgFabFloating != null) {
            // Visibility is left as is here; the fade-out listener sets GONE when the fade
            // finishes.
            mTweenFabFlaotionOut.start();
        }
    }

    private boolean isShowingFabFloating(){
        return mImgFabFloating != null && ( mImgFabFloating.getVisibility() == View.VISIBLE ) ? true : false;
    }

    /**
     * Enabling fades the button in if showing was already requested; disabling fades a visible
     * button out but keeps the request flag, so a later enable brings it back.
     */
    public void enableFabFloating(boolean enable){
        enableFabFloating = enable;
        if(enableFabFloating && visiableFabFloating) {
            showAniFabFloation();
        }else if(!enableFabFloating && mImgFabFloating != null && mImgFabFloating.getVisibility() == View.VISIBLE){
            hideAniFabFloation();
        }
    }

}
