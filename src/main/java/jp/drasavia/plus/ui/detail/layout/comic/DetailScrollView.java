/*
 * A vertically scrolling comic viewer: init inflates a layout whose LinearLayout sits inside a
 * HorizontalScrollView, adds a DetailContentsViewLayout to it and finds a tail view below. Touch
 * events from onInterceptTouchEvent and onTouchEvent both pass through onTouchListener, which
 * feeds a pinch detector that widens the page layer between 1x and 2x, and a gesture detector for
 * taps. While the joystick flag is set, events go to the ToonEventListener instead. Once scrolling
 * stops, a 100 ms polling timer reports the visible Y to the content layout. onScrollChanged turns
 * scroll position into listener callbacks, effect starts, ad playback and banner logging, using
 * the ContentListVO stored by setData.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.drasavia.manager.TimerManager;
import jp.drasavia.manager.TimerManager.TimerListener;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.common.ToonEventListener;
import jp.drasavia.plus.ui.detail.item.tail.DetailTailViewLayout;
import jp.drasavia.plus.ui.dialog.PopupRecommendFragment;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.DebugUtil;

/***************************************************
 * 縦スクロール可変View
 ***************************************************/
public class DetailScrollView extends ScrollView {
	private ScaleGestureDetector mScaleGestureDector;
	public GestureDetector mDoubleTapGestureDector;
	public DetailContentsViewLayout mContentLayout;
	private LinearLayout mViewLayout;
	private HorizontalScrollView mScrollHorizon;
	/**
	 * Current zoom, clamped by onScale to the range mMinScaleFactor..mMaxScaleFactor (1 to 2).
	 */
	private float mCurrentScaleFactor = 1f;
	private float mMaxScaleFactor = 2f;
	private float mMinScaleFactor = 1f;
	private int mWindowHeight = 0;
	private int mWindowWidth = 0;
	private int mLayoutHeight = 0;
	/**
	 * Width the layers were last sized to; setChangeViewMode compares it with the new window width
	 * to rescale the scroll offset, then overwrites it.
	 */
	private int mLayoutWidth = 0;
	/**
	 * Target Y built up by setAutoScroll, seeded with the current scroll by startAutoScroll.
	 */
	private int mAutoScrollY = 0;
	private int mTouchScrollY = 0;
	/**
	 * Pointer count of the latest event; onScale zooms only when it is above one.
	 */
	private int mTouchPoint = 0;
	private boolean isAutoScroll = false;
	/**
	 * Y sampled on the previous stop-check tick; two equal samples 100 ms apart count as scrolling
	 * having stopped.
	 */
	private int mPreviousPosition = 0;
	public DetailTailViewLayout mTailView;
	/**
	 * True while the viewport reaches into the tail area; it blocks the single-tap callback and
	 * enables the ad fling check in onScrollChanged.
	 */
	private boolean isTailViewPosition = false;
	private ToonEventListener mToonEventListener;
	/**
	 * Raw screen coordinates of the previous event, used to compute pan deltas on ACTION_MOVE.
	 */
	private int Xpos = 0;
	private int Ypos = 0;
	/**
	 * Y from the previous scrollToFast call; -1 means no call yet, so no scroll direction is
	 * reported the first time.
	 */
	private int tempY = -1;
	private TimerManager.TimerObject timerStopCheck;
	private ContentListVO mContentListVO;
	public DetailScrollView(Context context) {
		super(context);
		init();
	}
	public DetailScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	@Override
	public void onStopNestedScroll(View child) {
		super.onStopNestedScroll(child);
	}


	private void init(){
		mWindowHeight = DisplayUtil.getScreenHeightForPortrateLandscape(getContext());
		// mLayoutWidth starts equal to the window width, so the first setChangeViewMode keeps the
		// scroll offset unless the width has changed.
		mWindowWidth = mLayoutWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());

		// inflate
		final View layout = ( (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) ).inflate(R.layout.detail_scroll_layout, this);

		// GestureDetector
		mScaleGestureDector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
		mDoubleTapGestureDector = new GestureDetector(getContext(), new DoubleTapGestureListener());

		// find ViewId
		mViewLayout = (LinearLayout)layout.findViewById(R.id.viewer_layout);
		mTailView = (DetailTailViewLayout)layout.findViewById(R.id.tail_view_layout);

		mScrollHorizon = (HorizontalScrollView)layout.findViewById(R.id.detail_scroll_horizonview);
		mScrollHorizon.setClickable(false);

		// Polling timer: each tick compares the current Y with the last sample. Equal values
		// report the position to the content layout; otherwise the new Y is stored and the timer
		// restarts. Example: samples 800 then 800 report 800, but 800 then 950 poll again.
		timerStopCheck = TimerManager.instance.create();
		timerStopCheck.setDuration(100l)
		.setListener(new TimerListener() {
			@Override
			public void onComplete(int iTimerId) {
				int y = getScrollY();
				int diff = mPreviousPosition - y;

				if(diff == 0){
					mContentLayout.setVisibleImagePositionY(getScrollY());
				}else{
					mPreviousPosition = getScrollY();
					timerStopCheck.start();
				}

			}
		});

		// The content layout is built in code rather than inflated, and most methods below rely on
		// it existing.
		mContentLayout = new DetailContentsViewLayout(getContext());
		mViewLayout.addView(mContentLayout);
	}

	// 破棄処理
	public void destroy(){
		if(timerStopCheck != null){
			timerStopCheck.destroy();
		}

		// After release the field is null; setChangeViewMode, onTouchListener and setPosition
		// check for null before using it.
		if(mContentLayout != null){
			mContentLayout.clearImageViewAll();
			mContentLayout = null;
		}

		if(mTailView != null){
			mTailView.destroy();
			mTailView = null;
		}

		mToonEventListener = null;
		mContentListVO = null;
	}

	// データを差し込む
	public void setData(ContentListVO contentListVO, float initPosition){
		try{
			// Resets the view to the top and clears old images before new content is added. The VO
			// is stored only when content is enabled.
			scrollTo(getScrollX(), 0);
			mContentLayout.clearImageViewAll();
			mContentLayout.setVisibleImagePositionY(0);
			if(contentListVO.getEnableContent()){
				this.mContentListVO = contentListVO;
				mContentLayout.addImageView(contentListVO);
				mTailView.setContentListVO(contentListVO);
				ViewGroup.LayoutParams lp = mTailView.getLayoutParams();
				// initPosition is a 0..1 fraction of the scrollable height, applied by the float
				// setPosition after a 100 ms delay. A null argument ends in the caught
				// NullPointerException, after the reset above has already run.
				lp.width = mWindowWidth;
				setPosition(0f,initPosition,100);
				setTailViewVisiblity(View.VISIBLE);
			}
		}catch(NullPointerException e){
		}
	}
	// スクロールモード切替
	public void setChangeViewMode(){
		// Screen size is read again because the orientation may have changed since init.
		this.mWindowWidth = DisplayUtil.getScreenWidthForPortrateLandscape(getContext());
		this.mWindowHeight = DisplayUtil.getScreenHeightForPortrateLandscape(getContext());
		int current = getScrollY();

		float contentHeight = (float)mViewLayout.getMeasuredHeight();
		float content = (float)(mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight());
		// contentRate is the share of the total height (pages plus tail) taken by pages;
		// currentRate is the current offset as a share of that total.
		float contentRate = contentHeight / content;
		float currentRate = (float)current / ( mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight() );

		int scrollTo = current;
		if(current > 0){
			// The offset is scaled by new width over old width, with the product taken in int
			// first. Example: 1000 at width 720 becomes 1500 at width 1080.
			scrollTo = (int)(current * mWindowWidth / mLayoutWidth );
		}

		// テール部分まで進んでいる場合は位置を補正する
		if(currentRate > contentRate){
			// When the view was inside the tail, the offset shrinks by the overshoot. Example:
			// currentRate 0.95 and contentRate 0.9 multiply the offset by 0.95.
			scrollTo = (int)(scrollTo * (1- (currentRate - contentRate)));
		}

		scrollTo(getScrollX(), scrollTo);

		// Updated only after the old width has been used in the ratio above.
		mLayoutWidth = mWindowWidth;
		mViewLayout.getLayoutParams().width = mLayoutWidth;
		mTailView.getLayoutParams().width = mLayoutWidth;
		if(mContentLayout != null){
			mContentLayout.setChangeViewMode(mWindowWidth, mWindowHeight);
		}

		TimerListener timerListener = new TimerListener() {
			@Override
			public void onComplete(int iTimerId) {
				if(mContentLayout != null){
					mContentLayout.setVisibleImagePositionY(getScrollY());
				}
			}
		};
		// The visible position is reported 100 ms later, after the resize has had time to lay out.
		TimerManager.instance.create().setListener(timerListener).start(100);
	}
	// テールビューの表示状態切替
	public void setTailViewVisiblity(int status){
		if(mTailView != null)
			mTailView.setVisibility(status);
	}
	// 各種Listenerをセット
	public void setEventListener(ToonEventListener eventListener){
		this.mToonEventListener = eventListener;
	}
	public void removeLayout(){
		// Removes every child of the page layer, including mContentLayout.
		mViewLayout.removeAllViews();
	}
	private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener{
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// アニメーション中であればリターン
			if(Constant.isAnimationToon)
				return true;

			// Single-finger moves are left to scrolling; only multi-touch zooms.
			if(mTouchPoint > 1){
				float scaleRatio = detector.getScaleFactor();
				// Already at a limit and pushing past it: the event is consumed with no change.
				if ((mCurrentScaleFactor == mMaxScaleFactor && scaleRatio > 1f) || (mCurrentScaleFactor == mMinScaleFactor && scaleRatio < 1f)){
					return true;
				}
				float factor = mCurrentScaleFactor * scaleRatio;
				// scaleRatio is cut back to the change that actually fits, so the scroll
				// correction below matches. Example: current 1.8 with ratio 1.25 gives 2.25, so
				// the ratio becomes 2/1.8 ≈ 1.11 and the zoom 2.
				if (factor > mMaxScaleFactor){
					scaleRatio = mMaxScaleFactor / mCurrentScaleFactor;
				}else if (factor < mMinScaleFactor){
					scaleRatio = mMinScaleFactor / mCurrentScaleFactor;
				}
				mCurrentScaleFactor = Math.max(mMinScaleFactor, Math.min(factor, mMaxScaleFactor));

				// New page-layer width is the zoom times the content layout's base width.
				int width = (int) (mCurrentScaleFactor * mContentLayout.mLayoutWidth);

				// リサイズ
				setViewerLayoutWidth(width);
				mContentLayout.setScale(width, mCurrentScaleFactor);

				// スクロールポジション
				int nowScrollX = mScrollHorizon.getScrollX();
				int nowScrollY = getScrollY();
				// Keeps the pinch focus fixed on screen. Example: scrollX 100, focusX 200 and
				// ratio 1.5 give (300 × 1.5) − 200 = 250.
				int newX = (int) ( (nowScrollX + detector.getFocusX()) * scaleRatio - detector.getFocusX());
				int newY = (int) ( (nowScrollY + detector.getFocusY()) * scaleRatio - detector.getFocusY());
				setPosition(newX, newY, 0);
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on to deliver onScale.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	/***************************************************
	 * カスタムGestureListener
	 ***************************************************/
	private class DoubleTapGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onDown(MotionEvent e){
			// Returning true on down lets the detector receive the rest of the gesture.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e){
			if(Constant.isAnimationToon|| DrasaviaState.isEnableJoystick){
				return true;
			}
			if( timerStopCheck.isRunning ){

			}
			return true;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e){
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY){
			// Returning false during an animation leaves the scroll unhandled here.
			if(Constant.isAnimationNow)
				return false;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e){
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e){
			// Taps inside the tail area are not forwarded, so menu toggling stays off there.
			if( isTailViewPosition == false){
				if(mToonEventListener != null)
					mToonEventListener.onSingleTap();
			}
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY){
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	};

	/**
	 * Shared by both touch paths: isTouch is false from onInterceptTouchEvent and true from
	 * onTouchEvent.
	 */
	private void onTouchListener(MotionEvent ev,boolean isTouch){
		mTouchPoint = ev.getPointerCount();
		if(Constant.isAnimationToon == false){
			// The pinch detector is not fed while a toon animation runs.
			mScaleGestureDector.onTouchEvent(ev);
		}
		if(isTouch == false){
			// The tap detector is fed only from the intercept path.
			mDoubleTapGestureDector.onTouchEvent(ev);
		}

		if(DrasaviaState.isEnableJoystick){
			if(mToonEventListener != null){
				mToonEventListener.touchEvent(ev);
			}
		}else{
			switch(ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press seen on the intercept path reports the current visible Y at once.
					if(mContentLayout != null && !isTouch){
						mContentLayout.setVisibleImagePositionY(getScrollY());
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if(isTouch == true){
						// Lifting or cancelling on the touch path starts the stop-check polling.
						timerStopCheck.start();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(isTouch == true){
						// Pans the horizontal layer by previous minus current raw position.
						// Example: a finger moving 30 px right gives −30 and scrolls left.
						mScrollHorizon.scrollBy(Xpos - (int)ev.getRawX(), Ypos - (int)ev.getRawY());
					}
					break;
				default:
					break;
			}

			// Stored after the switch so the next MOVE measures its delta from this event.
			Xpos = (int)ev.getRawX();
			Ypos = (int)ev.getRawY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		if(Constant.isAnimationNow){
			// All events are consumed during an animation.
			return true;
		}

		// ジョイスティック有効時はイベントのみ送る
		if(DrasaviaState.isEnableJoystick){
			if(mToonEventListener != null){
				mToonEventListener.touchEvent(ev);
			}
			return true;
		}
		onTouchListener(ev,true);
		try{
			return super.onTouchEvent(ev);
		}catch(Exception ignored){
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		if(Constant.isAnimationNow){
			// Returning true takes every event away from child views during an animation.
			return true;
		}
		onTouchListener(ev,false);
		try{
			return super.onInterceptTouchEvent(ev);
		}catch(Exception ignored){
			return false;
		}
	}

	// 指定したpositionまで高速Scroll
	public void scrollToFast(float position) {
		int y = 0;
		if(position > 0.0){
			float h = mContentLayout.getHeight();
			// Maps a 0..1 fraction onto the scrollable height. Example: height 5000, window 1000
			// and 0.5 give 2000; zero or negative gives 0.
			y = (int) ((h - mWindowHeight) * position);
		}

		if (tempY != -1) {
			int autoScrollY = tempY;
			// Direction passed is "downward" when the previous Y is smaller than the new one.
			mContentLayout.setVisibleImageScroll(y, (autoScrollY < y), false);
		}
		super.scrollTo(getScrollX(), y);
		tempY = y;
	}

	// 引数分の長さだけオートスクロールを行う
	public void setAutoScroll(int scroll) {
		if (Constant.isAnimationNow) { return; }

		// Limit is the page height plus the tail height.
		int y = mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight();
		//範囲外ではスキップ
		if (mAutoScrollY < 0 || mAutoScrollY > y) {
			return;
		}
		mAutoScrollY += scroll;
		//負数の場合０に調整
		if (mAutoScrollY < 0){
			// The target is clamped to 0..total height before the smooth scroll.
			mAutoScrollY = 0;
		}else if (mAutoScrollY > y){
			//超える場合は一番下
			mAutoScrollY = y;
		}
		//スクロールさせる
		smoothScrollTo(getScrollX(), mAutoScrollY);
		// Direction is taken from the sign of the step.
		mContentLayout.setVisibleImageScroll(getScrollY(), (scroll > 0), true);
	}

	// 自動スクロールを開始する
	public void startAutoScroll() {
		isAutoScroll = true;
		mAutoScrollY = getScrollY();
	}

	// 自動スクロールを終了する
	public void endAutoScroll() {
		isAutoScroll = false;
	}

	// ポジションゲッター
	public float getPosition(){
		// Inverse of the scrollToFast mapping. Example: Y 2000, height 5000 and window 1000 give
		// 0.5. It returns 0 with no data, for AniToon content, or when the pages fit the window.
		float y = 0.0f;
		if(mContentListVO != null && mContentListVO.isAniToon == false){
			if(mContentLayout.getHeight() <= mWindowHeight)
				return 0.0f;
			y = (float)getScrollY() / (mContentLayout.getHeight() - mWindowHeight);
			if(y > 1){
				y = 1;
			}else if(y < 0){
				y = 0;
			}
		}
		return y;
	}

	/**
	 * x and y are fractions of the content width and the scrollable height, applied after the
	 * delay. Example: y 0.25 with height 5000 and window 1000 scrolls to 1000.
	 */
	private void setPosition(float x, float y,long duration){
		if(mContentListVO.isAniToon == false){
			if(mContentLayout != null && mScrollHorizon != null){
				TimerListener listener = new TimerListener() {
					@Override
					public void onComplete(int iTimerId) {
						try{
							int w = 0;
							int h = 0;
							if(x > 0.0)
								w = (int)(mContentLayout.getWidth() * x);
							if(y > 0.0)
								h = (int)( ( mContentLayout.getHeight() - mWindowHeight ) * y);
							// Vertical offset goes to this view and horizontal offset to the inner
							// horizontal layer; both layers are then made visible.
							scrollTo(0,h);
							mScrollHorizon.scrollTo(w, 0);
							mContentLayout.setVisibleImagePositionY(h);
							setTailViewVisiblity(View.VISIBLE);
							mContentLayout.setVisibility(View.VISIBLE);
						}catch(NullPointerException e){

						}
					}
				};
				TimerManager.instance.create().setListener(listener).start(duration);
			}
		}
	}
	/**
	 * Same as the float version, but with absolute pixel offsets.
	 */
	private void setPosition(final int x, final int y,long duration){
		try{
			if(mContentListVO.isAniToon == false){
				if(mContentLayout != null && mScrollHorizon != null){
					TimerListener listener = new TimerListener() {
						@Override
						public void onComplete(int iTimerId) {
							scrollTo(0,y);
							mScrollHorizon.scrollTo(x, 0);
							mContentLayout.setVisibleImagePositionY(y);
							setTailViewVisiblity(View.VISIBLE);
							mContentLayout.setVisibility(View.VISIBLE);
						}
					};
					TimerManager.instance.create().setListener(listener).start(duration);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void fling(int velocityY) {
		// With the joystick on, flings are dropped.
		if(DrasaviaState.isEnableJoystick){
			return;
		}
		if(this.mContentListVO != null && this.mContentListVO.isAniToon){
			// AniToon flings are slowed to 70%, and the compound assignment truncates to int: 1000
			// becomes 700.
			velocityY *= 0.7;
		}
		super.fling(velocityY);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// Nothing, not even the listener, runs until setData has stored content.
		if(mContentListVO == null){
			return;
		}
		if(mToonEventListener != null){
			mToonEventListener.onScrollChanged();
		}

		//アニメエフェクトの開始
		if(mContentListVO.isAniToon && y > oldY && mContentLayout.mDetailEffectViewList != null && mContentLayout.mDetailEffectViewList.size() > 0){
			BaseDetailEffectItemLayout layout = mContentLayout.mDetailEffectViewList.get(0);

			if(layout.enableAnimation){
				int scrollPosition =0;

				int layoutTop = layout.getTop();
				int layoutBottom = layout.getBottom();
				// Snap point by alignment type 0/1/2: effect top at the screen top, centre or
				// bottom. Example with centre: top 3000, window 1000 and realHeight 400 give 2700.
				switch(layout.aglinType){
					case 0://上寄せ
						scrollPosition = layoutTop;
						break;
					case 1://センター
						scrollPosition = (layoutTop-mWindowHeight/2)+layout.realHeight/2;
						break;
					case 2://下寄せ
						scrollPosition = (layoutTop-mWindowHeight)+layout.realHeight;
						break;
				}

				if(y > scrollPosition){
					// Once passed, the effect is removed and started after snapping back, so each
					// effect fires once.
					mContentLayout.mDetailEffectViewList.remove(0);
					scrollTo(0, scrollPosition);
					layout.start();
				}
			}
		}

		if( !Constant.isAnimationNow ){
			//スクロールイベントを流す
			try{
				// A missing superclass method is tolerated.
				super.onScrollChanged(x, y, oldX, oldY);
			}catch (NoSuchMethodError ignored) {
			}

			//ツールバーを隠す条件
			if(y > oldY || isAutoScroll){
				// Hides the menu while moving down or auto-scrolling, as long as the viewport
				// bottom is above the tail's midpoint.
				if( getScrollY() + mWindowHeight < mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight() / 2){
					if(mToonEventListener != null)
						mToonEventListener.onMenuHide();
				}
			}

			// Within 100 px of the end counts as the bottom. Example: pages 8000, tail 1000 and
			// window 1000 trigger at Y ≥ 7900; the menu-show branch below triggers from 7500.
			if( getScrollY() + mWindowHeight >= mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight() - 100 ){
				if(mToonEventListener != null)
					mToonEventListener.onBottom();
				isTailViewPosition = true;

				// 次話があるか判定して一番下がTailの場合にRecommendポップアップを出す
				try{
					// The recommend popup appears only when there is no next article; any
					// exception here is ignored.
					if(!this.mContentListVO.hasNextActicle()){
						PopupRecommendFragment.visiblePopupDetail(mContentLayout.mActivity);
					}
				}catch(Exception e){
				}
			}else if(getScrollY() + mWindowHeight >= ( mViewLayout.getMeasuredHeight() + mTailView.getMeasuredHeight() / 2)){
				isTailViewPosition = true;
				if(mToonEventListener != null)
					mToonEventListener.onMenuShow(true);
			}else if( getScrollY() == 0){
				if(mToonEventListener != null)
					mToonEventListener.onTop();
				isTailViewPosition = false;
			}else{
				isTailViewPosition = false;
			}
		}

		// 広告スクロール判定
		if(mTailView.mADVideoLayout != null && !this.mContentListVO.campaignIdDetailAD.isEmpty()){
			boolean isValidPosition = false;

			if(mWindowHeight > mWindowWidth){
				isValidPosition = DisplayUtil.isViewInsideScreen(mTailView.mADVideoLayout, getContext());
			}else{
				isValidPosition = DisplayUtil.isViewHitScreen(mTailView.mADVideoLayout, getContext());
			}

			if(isValidPosition){
				if(!mTailView.isPlayAds()){
					mTailView.playAds(this.mContentListVO.adIdDetailAD, this.mContentListVO.campaignIdDetailAD);
				}
			}else{
				if(mTailView.isPlayAds()){
					mTailView.onPause();
				}
			}
		}

		// タイアップバナーの表示判定
		if(mTailView.enableTieupNclick && mTailView.mBannerTieUpView != null && mTailView.mBannerTieUpView.getVisibility() == View.VISIBLE){
			int top = mTailView.getTop();
			// Y at which the banner height has entered from the tail top. Logging clears
			// enableTieupNclick, so it happens once.
			int bannerTop = top - mWindowHeight + mTailView.mBannerTieUpView.getHeight();

			if(bannerTop <= y){
				mTailView.enableTieupNclick = false;

				NClickUtil.nclick("tw.Detail.TieupBannerShow",
					String.valueOf(mContentListVO.articleNo),
					String.valueOf(mContentListVO.titleNo),
					mContentListVO.getBannerTieUPVO().sno+"");
			}
		}

		// Tailが表示されているか否か
		if(isTailViewPosition){
			DebugUtil.v("isTailViewPosition02", isTailViewPosition);
			boolean isValidPosition = false;

			// The same portrait/landscape visibility rule as above, applied to the ad layout.
			if(mWindowHeight > mWindowWidth){
				isValidPosition = DisplayUtil.isViewInsideScreen(mTailView.mAdRelativeLayout, getContext());
			}else{
				isValidPosition = DisplayUtil.isViewHitScreen(mTailView.mAdRelativeLayout, getContext());
			}

			// 広告レイアウトが画面内にあれば
			if(isValidPosition){
				DebugUtil.v("AdfurikunMovieNativeRewardManager adfTagId", mContentListVO.adfTagId);
				// 下方向にスクロールしていたら fling(0) を実行
				if(mContentListVO.adfTagId != null && !TextUtils.isEmpty(mContentListVO.adfTagId) && y > oldY){
					// With a tag set and the view moving down, calls this class's fling with zero
					// velocity.
					fling(0);
				}
			}
		}
	}

	@Override
	public void computeScroll(){
		// The scroller is not advanced while the animation flag is set.
		if(!Constant.isAnimationNow){
			super.computeScroll();
		}
	}
	/**
	 * 拡大・縮小層LayoutWidth設定
	 */
	private void setViewerLayoutWidth(int width){
		// The cast requires the page layer's parent to supply FrameLayout.LayoutParams.
		android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) mViewLayout.getLayoutParams();
		layoutParams.width = width;
		mViewLayout.setLayoutParams(layoutParams);
	}
}
