/*
 * A bottom bar for the store detail screen that slides vertically, reports its buttons, seek-bar
 * drags and page changes as string events through EventManager, and fades a floating image in and
 * out. init inflates the layout, wires the listeners and creates three tweens and one timer.
 * setOpenAndClose drives the bar's translation, and while that slide runs, its update callback may
 * start the floating image's fade-in once the bar passes the halfway point. The floating image is
 * shown only when both enableFabFloating and visiableFabFloating are true. destory releases the
 * tweens and timer and nulls them, so the null-guarded methods that use them do nothing
 * afterwards.
 */
package jp.drasavia.ui.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TweenManager;
import jp.drasavia.ui.common.view.ReverseSeekBar;
import jp.drasavia.utils.DebugUtil;

public class StoreDetailBottomLayout extends LinearLayout implements View.OnClickListener{

	private final int ANIMATION_DURATION = 400;
	private boolean mIsOpen = false;
	/**
	 * Bar height cached by setOpenAndClose and used as the closed translation; mHideYHalf is the
	 * midpoint of the current slide, the threshold for the floating image check.
	 */
	private float mHideY = 0f;
	private float mHideYHalf = 0f;
	/**
	 * Set when a slide starts and cleared once the halfway check fires or the tween completes, so
	 * the fade-in is tried at most once per slide.
	 */
	private boolean isStartFabFlaotion = false;

	private TweenManager.TweenObject mTweenOpenAndClose	= null;
	/**
	 * Debounce timer, restarted on every user drag so one final page event follows a pause in
	 * dragging.
	 */
	private TimerManager.TimerObject mTimerPage			= null;

	private final static int DURATION_FAB_FLOATION = 200;
	private TweenManager.TweenObject mTweenFabFlaotionIn		= null;
	private TweenManager.TweenObject mTweenFabFlaotionOut	= null;

	private TextView	mTvCrosswise	= null;
	private LinearLayout	mLayoutCrosswise= null;
	private ImageView	mImgCrosswise	= null;
	private ImageView	mImgShare		= null;

	private ReverseSeekBar mSeekBarPage = null;
	private FrameLayout		mLayoutPrev		= null;
	private FrameLayout		mLayoutNext		= null;
	private ImageView		mImgPrev		= null;
	private ImageView		mImgNext		= null;
	private ImageView		mImgFabFloating	= null;
	private RelativeLayout	mLayoutSeekBar	= null;

	/**
	 * Last page chosen by dragging; the timer reads it when it fires.
	 */
	private int mCurrentPage = 0;
	boolean enableFabFloating = false;
	boolean visiableFabFloating = false;
	float heightFabFloating	= 0;

	public StoreDetailBottomLayout(Context context) {
		super(context);
		init(context);
	}
	public StoreDetailBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public StoreDetailBottomLayout(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context){
		mIsOpen = false;

		// The layout attaches to this view; crosswise, share, seek bar and floating image are used
		// below without null checks, so the layout must contain them.
		View v = inflate(context, R.layout.layout_book_detail_bottom, this);

		mLayoutCrosswise	= (LinearLayout)v.findViewById(R.id.layout_book_detail_bottom_layout_crosswise);
		mLayoutCrosswise.setOnClickListener(this);
		mTvCrosswise		= (TextView)	v.findViewById(R.id.layout_book_detail_bottom_tv_crosswise);
		mImgCrosswise		= (ImageView)	v.findViewById(R.id.layout_book_detail_bottom_img_crosswise);
		mImgShare			= (ImageView)	v.findViewById(R.id.layout_book_detail_bottom_share);
		mImgShare.setOnClickListener(this);

		mLayoutPrev			= (FrameLayout)	v.findViewById(R.id.layout_book_detail_bottom_layout_prev);
		mLayoutNext			= (FrameLayout)	v.findViewById(R.id.layout_book_detail_bottom_layout_next);
		mImgPrev			= (ImageView)	v.findViewById(R.id.layout_book_detail_bottom_img_before);
		mImgNext			= (ImageView)	v.findViewById(R.id.layout_book_detail_bottom_img_next);
		mLayoutSeekBar		= (RelativeLayout)v.findViewById(R.id.layout_book_detail_bottom_layout_seekBar);

		mImgFabFloating		= (ImageView)	v.findViewById(R.id.layout_book_detail_bottom_img_fab_floating);

		mSeekBarPage = (ReverseSeekBar)	v.findViewById(R.id.layout_book_detail_bottom_seekBar);
		mSeekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				// true on drag start and false on drag end lets listeners tell that a drag is in
				// progress.
				EventManager.instance.dispatcher("storedetailseekbarontouch", false);
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				EventManager.instance.dispatcher("storedetailseekbarontouch", true);
			}
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags dispatch; setProgress from setCurrentPage arrives with fromUser
				// false and sends no event back.
				if(fromUser){
					ChangePageData cpd = new ChangePageData(2, progress);
					mCurrentPage = progress;
					EventManager.instance.dispatcher("storedetailchangepage", cpd);
					// Example: quick drags to 5, 6, 7 send three immediate page events, then one
					// event for 7 with setTrans(true) once 300 passes with no further drag.
					if(mTimerPage != null){
						mTimerPage.stop(false);
						mTimerPage.start(300);
					}
				}
			}
		});

		mTimerPage = TimerManager.instance.create().setListener(new TimerManager.TimerListener(){
			@Override
			public void onComplete(int key) {
				super.onComplete(key);
				ChangePageData cpd = new ChangePageData(2, mCurrentPage);
				cpd.setTrans(true);
				EventManager.instance.dispatcher("storedetailchangepage", cpd);
			}
		});

		mTweenOpenAndClose = TweenManager.instance.create(true)
			.setDuration(ANIMATION_DURATION)
			.setInterpolator(new Tween.QuintEaseOut())
			.setListener(new TweenManager.TweenListener() {
				// The tween value is the bar's translationY, moving from its current position to 0
				// (open) or the closed offset.
				public boolean onUpdate(String key, float value) {
					StoreDetailBottomLayout.this.setTranslationY(value);
					if(isStartFabFlaotion){
						// Opening moves the value downward and closing moves it upward; with
						// height 120 and no floating image, the half is 60, so an open slide from
						// 120 tries the fade-in once the value drops below 60.
						if(mIsOpen && value < mHideYHalf){
							isStartFabFlaotion = false;
							if(visiableFabFloating && enableFabFloating && !isShowingFabFloating()){
								showAniFabFloation();
							}
						}else if(!mIsOpen && value > mHideYHalf){
							isStartFabFlaotion = false;
							if(visiableFabFloating && enableFabFloating && !isShowingFabFloating()){
								showAniFabFloation();
							}
						}
					}
					return super.onUpdate(key, value);
				}
				public boolean onComplete(String key, float value) {
					isStartFabFlaotion = false;
					return super.onComplete(key, value);
				}
			});

		// Consumes every touch so touches on the bar never reach views beneath it.
		StoreDetailBottomLayout.this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mTweenFabFlaotionIn = TweenManager.instance.create(true)
			.setTarget(mImgFabFloating)
			.setInterpolator(new Tween.QuintEaseIn())
			.setDuration(DURATION_FAB_FLOATION)
			.setAlpha(0, 1)
			.setListener(new TweenManager.TweenListener() {
				public boolean onComplete(String key, float value) {
					return super.onComplete(key, value);
				}
			});

		mTweenFabFlaotionOut = TweenManager.instance.create(true)
			.setTarget(mImgFabFloating)
			.setInterpolator(new Tween.QuintEaseIn())
			.setDuration(DURATION_FAB_FLOATION)
			.setAlpha(1, 0)
			.setListener(new TweenManager.TweenListener() {
				public boolean onComplete(String key, float value) {
					// Hiding after the fade-out keeps the invisible image from taking clicks and
					// makes isShowingFabFloating report false.
					if(mImgFabFloating != null){
						mImgFabFloating.setVisibility(View.GONE);
					}
					return super.onComplete(key, value);
				}
			});

		mImgFabFloating.setOnClickListener(this);
	}

	/**
	 * Negative counts clamp to 0; 0 hides the seek-bar area and resets progress but leaves the old
	 * max, and any other count only sets the max.
	 */
	public void setCountPage(int count){
		if(count < 0){
			count = 0;
		}

		if(count == 0){
			if(mLayoutSeekBar != null){
				mLayoutSeekBar.setVisibility(View.GONE);
			}
			if(mSeekBarPage != null){
				mSeekBarPage.setProgress(0);
			}
		}else{
			if(mLayoutSeekBar != null){
				mLayoutSeekBar.setVisibility(View.VISIBLE);
			}
			if(mSeekBarPage != null){
				mSeekBarPage.setMax(count);
			}
		}
	}
	public void setCurrentPage(int current){
		if(mSeekBarPage != null){
			mSeekBarPage.setProgress(current);
		}
	}
	public int getCurrentPage(){
		if(mSeekBarPage != null){
			return mSeekBarPage.getProgress();
		}else{
			return 0;
		}
	}

	/**
	 * Disabling removes the click listener so taps send no event, and swaps in the off drawable.
	 */
	public void setButtonEnablePrev(boolean enable){
		DebugUtil.v("StoreDetailBottomLayout setButtonEnablePrev("+enable+")");
		if(mLayoutPrev != null && mImgPrev != null){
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
		if(mLayoutNext != null && mImgNext != null){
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
	 * Only logs; it changes no view.
	 */
	public void setClickableMoveBtn(boolean clickable){
		DebugUtil.v("StoreDetailBottomLayout setClickableMoveBtn("+clickable+")");
	}

	/**
	 * Covers prev, next, crosswise and share, but not the seek bar or floating image. Android's
	 * setOnClickListener makes a view clickable again, so a later setButtonEnablePrev/Next(true)
	 * restores clickability on that button.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if(mLayoutPrev != null){
			mLayoutPrev.setClickable(enabled);
			mLayoutPrev.setEnabled(enabled);
		}

		if(mLayoutNext != null){
			mLayoutNext.setClickable(enabled);
			mLayoutNext.setEnabled(enabled);
		}

		if(mLayoutCrosswise != null){
			mLayoutCrosswise.setClickable(enabled);
			mLayoutCrosswise.setEnabled(enabled);
		}

		if(mImgShare != null){
			mImgShare.setClickable(enabled);
			mImgShare.setEnabled(enabled);
		}
	}

	public Boolean getTweenRunning(){
		if(mTweenOpenAndClose != null){
			return mTweenOpenAndClose.isRunning;
		}else{
			return false;
		}
	}

	/**
	 * The closed offset is the bar height minus the floating image height when that image is
	 * visible, so that much of the bar stays on screen. Example: height 200 with a visible 56
	 * image gives a target of 144 and a half of 72. The slide starts from the current translation,
	 * so reversing mid-slide continues smoothly.
	 */
	public void setOpenAndClose(boolean isOpen){
		// Refreshed on each call because the height can change after layout; before layout it is 0
		// and both targets become 0.
		if(mHideY == 0 || mHideY != getHeight()){
			mHideY = getHeight();
		}

		float yFAB = 0;
		if(mImgFabFloating != null){
			if(heightFabFloating == 0 || heightFabFloating != mImgFabFloating.getHeight()){
				heightFabFloating = mImgFabFloating.getHeight();
			}
			if(mImgFabFloating.getVisibility() == View.VISIBLE){
				yFAB = heightFabFloating;
			}
		}

		mIsOpen = isOpen;
		if(mTweenOpenAndClose != null){
			isStartFabFlaotion = true;
			mHideYHalf = (mHideY-yFAB)/2;
			mTweenOpenAndClose.setValue(null,
					new float[]{ getTranslationY(),
								(!mIsOpen)? (mHideY-yFAB) : 0}).start();
		}
	}

	/**
	 * Any exception is printed and swallowed; the objects already destroyed stay nulled.
	 */
	public void destory(){
		try {
			if(mTweenOpenAndClose != null){
				mTweenOpenAndClose.destroy();
				mTweenOpenAndClose = null;
			}
			if(mTweenFabFlaotionIn != null){
				mTweenFabFlaotionIn.destroy();
				mTweenFabFlaotionIn = null;
			}
			if(mTweenFabFlaotionOut != null){
				mTweenFabFlaotionOut.destroy();
				mTweenFabFlaotionOut = null;
			}
			if(mTimerPage != null){
				mTimerPage.destroy();
				mTimerPage = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click source sends the same event carrying the view id, so receivers tell the
		// buttons apart by id.
		EventManager.instance.dispatcher("storedatailclicklistener", v.getId());
	}
	/**
	 * Vertical rotates the icon 90 degrees and shows the vertical label; otherwise the icon is
	 * unrotated and shows the horizontal label.
	 */
	public void setMode(boolean isVertical){
		if(mImgCrosswise != null && mTvCrosswise != null){
			if(isVertical){
				mImgCrosswise.setRotation(90);
				mTvCrosswise.setText(getContext().getString(R.string.store_vertical_mode));				
			}else{
				mImgCrosswise.setRotation(0);
				mTvCrosswise.setText(getContext().getString(R.string.store_horizontal_mode));
			}
		}
	}
	public void showFabFloating(){
		// The flag is kept even when nothing is shown now, so a later slide or
		// enableFabFloating(true) can fade the image in.
		visiableFabFloating = true;
		if(enableFabFloating && mIsOpen){
			if(mImgFabFloating != null){
				// Stopping the fade-out keeps its completion from setting GONE just after the
				// image is shown.
				if(mTweenFabFlaotionOut != null) mTweenFabFlaotionOut.stop();
				mImgFabFloating.setAlpha(1);
				mImgFabFloating.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Clears both flags, so the image stays hidden until it is enabled and requested again.
	 */
	public void initFabFloating(){
		enableFabFloating = false;
		hideFabFloating();
	}
	public void hideFabFloating(){
		visiableFabFloating = false;
		if(mImgFabFloating != null){
			mImgFabFloating.setVisibility(View.GONE);
		}
	}
	public void showAniFabFloation(){
		if(mTweenFabFlaotionIn != null && mImgFabFloating != null){
			// Stops a pending fade-out so it cannot hide the image mid fade-in.
			if(mTweenFabFlaotionOut != null) mTweenFabFlaotionOut.stop();
			mTweenFabFlaotionIn.start();
			mImgFabFloating.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Visibility becomes GONE only when the fade-out completes; a running fade-in is not stopped
	 * here.
	 */
	public void hideAniFabFloation(){
		if(mTweenFabFlaotionOut != null && mImgFabFloating != null){
			mTweenFabFlaotionOut.start();
		}
	}
	private boolean isShowingFabFloating(){
		return mImgFabFloating != null && mImgFabFloating.getVisibility() == View.VISIBLE;
	}
	/**
	 * Enabling while requested fades in whatever the open state; disabling fades out only an image
	 * that is currently visible.
	 */
	public void enableFabFloating(boolean enable){
		enableFabFloating = enable;
		if(enableFabFloating && visiableFabFloating){
			showAniFabFloation();
		}else if(!enableFabFloating && mImgFabFloating != null && mImgFabFloating.getVisibility() == View.VISIBLE){
			hideAniFabFloation();
		}
	}
}
