/*
 * A two-direction scroll view for the detail reader that holds a contents layout and a tail view
 * and reports scroll events to a DetailEventListener. Those events cover reaching the top or
 * bottom, the tail being half visible, scrolling down, a swipe from the left edge and a single
 * tap. showContent loads a ContentInfo and restores a saved position given as a 0–1 ratio, and
 * getPosition produces that ratio. With snap scrolling on, a downward scroll halts at the first
 * content item's stop point, then drops that item and notifies it. Auto scroll adds deltas to a
 * clamped target offset, and updateLayout rescales the offset when the screen width changes.
 */
package jp.drasavia.ui.detailview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.drasavia.analytics.DisplayUtil2;
import jp.drasavia.analytics.Logger;
import jp.drasavia.core.AppConfig;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.task.DelayedTask;
import jp.drasavia.ui.common.base.ContentItem;
import jp.drasavia.ui.detailview.item.DetailContentsViewLayout;
import jp.drasavia.ui.detailview.listener.DetailEventListener;

import tw.drasavia.R;

public class DetailScrollView extends TwoDScrollView{
    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
        // These come after initViews because they copy the screen height and the viewer layout
        // that initViews sets up.
        this.viewportHeight = this.viewHeight;
        this.childLayout = this.viewerLayout;
    }
    
    public DetailScrollView(Context context) {
        super(context);
        this.initViews();
        this.viewportHeight = this.viewHeight;
        this.childLayout = this.viewerLayout;
    }
    
    private void initViews(){
        // Sizes come from the screen, not from this view's measured size. Setting lastWidth to the
        // same width makes the first updateLayout scale the offset by exactly 1.
        this.viewHeight = DisplayUtil2.getScreenHeight(this.getContext());
        this.viewWidth = DisplayUtil2.getScreenWidth(this.getContext());
        this.lastWidth = this.viewWidth;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View view = inflater.inflate(R.layout.detail_scroll_layout, this);
        
        this.gestureDetector = new GestureDetector(this.getContext(), new GestureListener());
        
        this.viewerLayout = (LinearLayout) view.findViewById(R.id.viewer_layout);
        
        this.tailView = (DetailTailView)view.findViewById(R.id.tail_view_layout);
        // The contents layout is created in code and appended to the inflated viewer layout. Its
        // height drives getPosition and setPosition.
        this.contentsLayout = new DetailContentsViewLayout(this.getContext());
        this.viewerLayout.addView(this.contentsLayout);

        this.scrollHistory = new ArrayList<Integer>();
    }
    
    private float minScale = 1.0f, maxScale = 2.0f;
    private float defaultScale = 1.0f;
    
    private int
        viewHeight = 0,
        viewWidth = 0,
        savedTop = 0,
        lastWidth = 0;
    
    private LinearLayout viewerLayout;
    private DetailTailView tailView;

    public GestureDetector gestureDetector;
    
    private int autoScrollTarget = 0, tailOffset = 0;

    private boolean scrollLocked = false, autoScrolling = false, needsRefresh = false;
    
    private DetailContentsViewLayout contentsLayout;
    
    private float currentScale = 1.0f;
    private int currentScrollY = 0;
    
    private float contentRatio = 0.0f, viewRatio = 0.0f;
    
    private boolean isFlinging = false;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // swipe to the right starting at the left edge
            if(e1.getX() < 100 && (e2.getX() - e1.getX()) > 80){
                // Example: a fling from x 40 to x 150 moves 110 px, which is more than 80, so it
                // fires. A fling that starts at x 120 never does.
                eventListener.onSwipeFromLeftEdge();
            }
            // Clears the tail view's remembered touched view, so a fling or drag leaves nothing
            // for the tail to act on.
            if(tailView != null){
                tailView.lastTouchedView = null;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(tailView != null){
                tailView.lastTouchedView = null;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is forwarded only when scrollState is not 1. startAutoScroll sets it to 3
            // and stopAutoScroll sets it to 0.
            if(scrollState != 1){
                eventListener.onSingleTap();
            }
            if(tailView != null){
                tailView.handleButtonClick();
            }

            return super.onSingleTapConfirmed(e);
        }
    }

    private DetailEventListener eventListener;
    private ArrayList<Integer> scrollHistory;
    private ContentInfo contentList;
    private boolean isReady = false;

	/**
	 * Afterwards the null-guarded paths skip the tail. In showContent the contents still load, but
	 * the tail call throws into the catch, so the saved position is not restored.
	 */
	public void releaseTailView(){
        if(this.tailView != null){
        	this.tailView.clearImages();
        	this.tailView = null;
        }
    }

    @Override
    public void scrollToOffset(int x, int y){
        super.scrollToOffset(x, y);
    }

    /**
     * pos is the ratio that getPosition returns. Scrolling to the top first means the new contents
     * start from offset 0 before setPosition runs.
     */
    public void showContent(ContentInfo list,float pos){
        try{
            this.scrollTo(this.getScrollX(), 0);
            
            this.resetContents();
            this.contentList = list;
            this.contentsLayout.setContents(this.contentList);
            this.tailView.setContentListVO(list);
            this.tailView.getLayoutParams().width = this.viewWidth;
            
            this.setPosition(pos);

            this.setTailViewVisiblity(VISIBLE);
        }catch ( NullPointerException e ){
            Logger.error( "Error NullPointerException");
        }
    }

    public void resetContents(){
        this.contentsLayout.clearContents();
        this.contentsLayout.setVisibleImagePositionY(0);
    }
    
    /**
     * Scales the offset by new width over old width. Example: scrollY 1000 with lastWidth 720 and
     * a new width of 1080 gives 1500. Both rates are taken from the offset before this scaling.
     */
    public void updateLayout(){
        this.viewWidth = DisplayUtil2.getScreenWidth(this.getContext());
        this.viewHeight = DisplayUtil2.getScreenHeight(this.getContext());

        int scrollY = this.getScrollY();
        int tailHeight = this.tailView != null ? this.tailView.getMeasuredHeight() : 0;

        Logger.debug("////// content / all", (float)this.viewerLayout.getMeasuredHeight()/(this.viewerLayout.getMeasuredHeight() + tailHeight));
        Logger.debug("////// scroll / all", (float)scrollY/(this.viewerLayout.getMeasuredHeight() + tailHeight));

        float
            contentRate = (float)this.viewerLayout.getMeasuredHeight()/(this.viewerLayout.getMeasuredHeight() + tailHeight),
            scrollRate = (float)scrollY/(this.viewerLayout.getMeasuredHeight() + tailHeight);

        if(scrollY > 0){
            scrollY = scrollY * this.viewWidth / this.lastWidth;
        }
        
        // Example: viewer 9000 and tail 1000 at scrollY 9500 give a contentRate of 0.9 and a
        // scrollRate of 0.95. The scaled offset is then multiplied by 0.95.
        if(scrollRate > contentRate){
            // pull the position back when it lies past the contents, inside the tail view
            scrollY = (int) (scrollY * (1f - (scrollRate - contentRate)));
        }

        this.jumpTo(this.getScrollX(), scrollY);
        
        // Recording the width after the jump makes the next call scale relative to this width.
        this.lastWidth = this.viewWidth;
        
        this.viewerLayout.getLayoutParams().width = this.lastWidth;
        if(this.tailView != null){
            this.tailView.getLayoutParams().width = this.lastWidth;
            this.tailView.refreshBannerSizes();
        }

        if(this.contentsLayout != null){
            this.contentsLayout.updateContentSize(this.viewWidth, this.viewHeight);
        }

        // The callback reads getScrollY when the 100 ms timer fires, not the offset computed
        // above.
        DelayedTask.TimerBuilder.create().setListener(new DelayedTask.CompleteListener() {
            @Override
            public void onComplete( int id ) {
                if(DetailScrollView.this.contentsLayout != null){
                    DetailScrollView.this.contentsLayout.setVisibleImagePositionY(DetailScrollView.this.getScrollY());
                }
            }
        }).schedule(100);
    }
    
    /**
     * Seeding the target from the current offset makes setAutoScroll deltas start where the view
     * already is.
     */
    public void startAutoScroll(){
        this.autoScrolling = true;
        this.needsRefresh = true;
        this.scrollState = 3;

        this.autoScrollTarget = this.getScrollY();
    }
    public void stopAutoScroll(){
        this.autoScrolling = false;
        this.needsRefresh = false;
        this.scrollState = 0;
    }
    
    /**
     * Returns 0 with no content, with snap scrolling on, or when the contents fit the screen.
     * Example: contents 5000 high, viewHeight 1000 and scrollY 2000 give 0.5. The result is capped
     * at 1.
     */
    public float getPosition(){
        float pos = 0.0f;

        if(this.contentList != null){
            if(!this.contentList.snapScroll && this.contentsLayout.getHeight() > this.viewHeight){
                pos = (float)this.getScrollY()/(float)(this.contentsLayout.getHeight() - this.viewHeight);
                if(pos > 1.0f){
                    pos = 1.0f;
                }
            }
        }
        
        return pos;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // After each layout this reports the screen height and the total scrollable height, which
        // is the viewer layout plus the tail.
        if(this.eventListener != null && this.tailView != null && this.viewerLayout != null){
            this.eventListener.onContentHeightChanged(this.viewHeight, this.viewerLayout.getMeasuredHeight() + this.tailView.getMeasuredHeight());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
        this.currentScrollY = t;
        int tailHeight = this.tailView != null ? this.tailView.getMeasuredHeight() : 0;

        // This call is null-guarded, but later ones in this method are not, so setEventListener
        // must run before the view scrolls.
        if(this.eventListener != null){
            this.eventListener.onScrollPositionChanged(this.viewHeight, 
            		this.viewerLayout.getMeasuredHeight() + tailHeight,
                    this.getScrollY());
        }
        
        // Upward moves outside auto scroll are recorded in scrollHistory. The else branch covers
        // downward moves and every change during auto scroll, and it fires onScrollDown only while
        // the viewport's bottom is above the tail's midpoint.
        if(t <= oldt && !this.autoScrolling){
            if(t < oldt){
                int count = this.scrollHistory.size();
                if(count > 0 && count <= 10){
                    if(t < this.scrollHistory.get(count-1) - 15){
                    }
                }
                this.scrollHistory.add(t);
            }
        }else if(this.getScrollY() + this.viewHeight < this.viewerLayout.getMeasuredHeight() + tailHeight/2){
            this.scrollHistory.clear();
            this.eventListener.onScrollDown();
        }
        
        // Only one of these fires per change, in this order. Example: viewHeight 1000, viewer 8000
        // and tail 600 give bottom at scrollY 7500 or more, half-visible at 7300 or more, and top
        // at exactly 0.
        if(this.getScrollY() + this.viewHeight >= this.viewerLayout.getMeasuredHeight() + tailHeight - 100){
            this.eventListener.onReachBottom();
        }else if(this.getScrollY() + this.viewHeight >= this.viewerLayout.getMeasuredHeight() + tailHeight/2){
            this.eventListener.onTailViewHalfVisible();
        }else if(this.getScrollY() == 0){
            this.eventListener.onReachTop();
        }
        
        if(this.contentList == null){
            this.needsRefresh = true;
        }else{
            if(this.contentList.snapScroll){
                // Snapping checks only the first item and only on downward moves. Alignment 0 puts
                // the item's top at the viewport top, 1 centres it, and 2 aligns its bottom.
                // Example for 1: top 3000, viewHeight 1000 and itemHeight 400 give 3000 - 500 +
                // 200 = 2700. Any other alignment leaves the position at 0.
                if(t > oldt && this.contentsLayout.contentItems != null){
                    if(this.contentsLayout.contentItems.size() > 0){
                        ContentItem item = this.contentsLayout.contentItems.get(0);
                        if(item.stopEnabled){
                            int position = 0;
                            int top = item.getTop(), bottom = item.getBottom();
                            
                            switch(item.stopAlignment){
                            case 0:
                                position = top;
                                break;
                            case 1:
                                position = top - this.viewHeight/2 + item.itemHeight/2;
                                break;
                            case 2:
                                position = top - this.viewHeight + item.itemHeight;
                                break;
                            }
                            
                            if(t > position){
                                // The item is dropped before scrolling back, so each stop fires
                                // once and the next item becomes the head.
                                this.contentsLayout.contentItems.remove(0);
                                this.stopScroll();
                                this.scrollTo(0, position);
                                item.onStopReached();
                            }
                        }
                    }
                }
            }

            this.needsRefresh = true;
            
            // Reports the banner once t reaches the tail's top minus viewHeight plus the banner
            // height. Example: tail top 9000, viewHeight 1000 and banner 300 need t of 8300 or
            // more.
            if(this.tailView != null && this.tailView.bannerShowing){
                if(this.tailView.tieupBanner != null){
                    if(this.tailView.tieupBanner.getVisibility() == View.VISIBLE){
                        int
                            top = this.tailView.getTop(),
                            height = this.tailView.tieupBanner.getHeight();
                        
                        if(top - this.viewHeight + height <= t){
                            this.tailView.onBannerShown();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is locked every event is consumed and nothing else happens.
        if(AppConfig.isTouchLocked){
            return true;
        }else{
            this.gestureDetector.onTouchEvent(event);

            // With forwarding on, every event goes to the listener. Otherwise only ACTION_DOWN
            // refreshes the visible image position. Both paths still reach the parent's handler.
            if(AppConfig.forwardTouchEvents){
                this.eventListener.onViewerTouchEvent(event);
            }else{
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(this.contentsLayout != null){
                        this.contentsLayout.setVisibleImagePositionY(this.getScrollY());
                    }
                }
            }

            return super.onTouchEvent(event);
        }
    }
    
    /**
     * The delta applies only while the target is inside 0 to the total height, and the result is
     * clamped to that range. Example: limit 9000, target 8950 and y 100 give 9050, clamped to
     * 9000. up is true for any positive y.
     */
    public void setAutoScroll(int y){
        if( !AppConfig.isTouchLocked ){
            int limit = this.viewerLayout.getMeasuredHeight() + this.tailView.getMeasuredHeight();
            if(this.autoScrollTarget >= 0 && this.autoScrollTarget <= limit){
                this.autoScrollTarget += y;
                    
                if(this.autoScrollTarget < 0){
                    this.autoScrollTarget = 0;
                }if(this.autoScrollTarget > limit){
                    this.autoScrollTarget = limit;
                }
    
                this.autoScrollTo(this.getScrollX(), this.autoScrollTarget);
    
                boolean up = false;
                if(y > 0){
                    up = true;
                }
                
                this.contentsLayout.updateItemVisibility(this.getScrollY(), up);
            }
        }
    }

    public void setContentTailListVO(ContentInfo listVO){
        try{
            this.tailView.setContentListVO(listVO);
            this.tailView.getLayoutParams().width = this.viewWidth;
            
            this.setTailViewVisiblity(VISIBLE);
        }catch ( NullPointerException e ){
            Logger.error( "Error NullPointerException");
        }
    }

    public void setEventListener(DetailEventListener listener){
        this.eventListener = listener;
    }

    @Override
    public void setFlingStateChanged(int state) {
        super.setFlingStateChanged(state);

        // When scrollState is 1 the contents layout receives the current offset for its visible
        // images.
        if(this.scrollState == 1){
            this.contentsLayout.setVisibleImagePositionY(this.getScrollY());
        }
        
        this.needsRefresh = false;
    }

    public void setPosition(final float ratio){
        // contentList must be non-null here, so this runs only after content has been assigned.
        if(!this.contentList.snapScroll){
            if(ratio > 0.0f){
                DelayedTask.TimerBuilder.create().setListener(new DelayedTask.CompleteListener() {
                    @Override
                    public void onComplete( int id ) {
                        // The inverse of getPosition. Example: contents 5000 high, viewHeight 1000
                        // and ratio 0.5 give 2000. The height is read when the timer fires, so it
                        // reflects the layout at that moment.
                        int position = (int) ((DetailScrollView.this.contentsLayout.getHeight() - DetailScrollView.this.viewHeight) * ratio);
                        DetailScrollView.this.scrollTo(DetailScrollView.this.getScrollX(), position);
                        DetailScrollView.this.contentsLayout.setVisibleImagePositionY(DetailScrollView.this.getScrollY());
                    }
                }).scheduleRepeat(100,2);
            }else{
                if(this.contentsLayout != null){
                    this.contentsLayout.setVisibleImagePositionY(0);
                }
            }
        }
    }

    /**
     * Uses tailView without a null check, so it must not run after releaseTailView.
     */
    public void setTailViewVisiblity(int visible){
        this.tailView.setVisibility(visible);
    }
}
