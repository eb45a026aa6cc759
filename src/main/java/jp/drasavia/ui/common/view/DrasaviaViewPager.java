package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that reports drags, selections, taps and swipes to one listener. While swipe hold is
 * on, the pager does not page by touch: a fling is reported to onSwipe instead.
 */
public class DrasaviaViewPager extends ViewPager {

	/** 指の動いた向き (LEFT = 次のページへ) */
	public enum Swipe { LEFT, RIGHT }

	public static class DrasaviaViewPagerListener {
		public void onDrag(int position) {}
		/** isSwipe: true when the page was reached by the user's drag */
		public void onSelected(int position, boolean isSwipe) {}
		public void onDragEnd(int position) {}
		public void onDragging(int position, float positionOffset, int positionOffsetPixels) {}
		public void onComplete(int position, boolean isSwipe) {}
		public void onSwipe(Swipe swipe) {}
		public void onClick(MotionEvent ev) {}
	}

	public boolean isSwipeHold = false;
	private DrasaviaViewPagerListener listener;
	private boolean isDragging = false;
	private GestureDetector gestureDetector;

	public DrasaviaViewPager(Context context) {
		super(context);
		init();
	}

	public DrasaviaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null) listener.onClick(e);
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (isSwipeHold && listener != null && Math.abs(velocityX) > Math.abs(velocityY)) {
					listener.onSwipe(velocityX < 0 ? Swipe.LEFT : Swipe.RIGHT);
				}
				return false;
			}
		});
		addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (listener != null && isDragging) listener.onDragging(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				if (listener != null) listener.onSelected(position, isDragging);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener == null) return;
				if (state == SCROLL_STATE_DRAGGING) {
					isDragging = true;
					listener.onDrag(getCurrentItem());
				} else if (state == SCROLL_STATE_IDLE) {
					if (isDragging) listener.onDragEnd(getCurrentItem());
					listener.onComplete(getCurrentItem(), isDragging);
					isDragging = false;
				}
			}
		});
	}

	public void setOnListener(DrasaviaViewPagerListener listener) {
		this.listener = listener;
	}

	public void setSwipeHold(boolean hold) {
		isSwipeHold = hold;
	}

	public int getCount() {
		PagerAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	public void nextPage(boolean smoothScroll) {
		setCurrentItem(getCurrentItem() + 1, smoothScroll);
	}

	public void prevPage(boolean smoothScroll) {
		setCurrentItem(getCurrentItem() - 1, smoothScroll);
	}

	public void destroy() {
		listener = null;
		clearOnPageChangeListeners();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !isSwipeHold && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isSwipeHold || super.onTouchEvent(ev);
	}
}
