package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.store.ChangePageData;

/**
 * ViewPager of the store viewer that pages horizontally (orientation 0) or vertically (1). A
 * selected page is sent as a "storedetailchangepage" event; touch can be switched off while the
 * pager moves by itself, and comes back once it settles.
 */
public class DirectionalViewPager extends ViewPager {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/** Asked before the pager takes a gesture from its pages: false leaves it to the page. */
	public interface ViewPagerListener {
		boolean onInterceptTouchEvent(MotionEvent e);
	}

	private ViewPagerListener mListener;
	private boolean mTouchable = true;
	private int mOrientation = HORIZONTAL;
	private int mCurrentPage = 0;
	private boolean mLastPageHardDrag = false;

	public DirectionalViewPager(Context context) {
		this(context, null);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
				int max = getAdapter() != null ? getAdapter().getCount() : 0;
				EventManager.instance.dispatcher("storedetailchangepage", new ChangePageData(ChangePageData.TYPE_AT_VIEWPAGER, max, position));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) {
					mTouchable = true;
				}
			}
		});
	}

	public void setViewPagerListener(ViewPagerListener listener) {
		mListener = listener;
	}

	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
	}

	/** Whether a next episode follows the last page (kept; paging is the same either way). */
	public void setLastPageHardDrag(boolean hardDrag) {
		mLastPageHardDrag = hardDrag;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		setPageTransformer(false, orientation == VERTICAL ? new VerticalTransformer() : null);
		setOverScrollMode(orientation == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mTouchable) return false;
		if (mListener != null && !mListener.onInterceptTouchEvent(ev)) return false;
		boolean intercepted = super.onInterceptTouchEvent(swap(ev));
		swap(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTouchable) return false;
		return super.onTouchEvent(swap(ev));
	}

	/** In vertical mode the pager pages by the vertical move: x and y are exchanged. */
	private MotionEvent swap(MotionEvent ev) {
		if (mOrientation == VERTICAL) {
			float w = getWidth();
			float h = getHeight();
			if (w > 0 && h > 0) {
				ev.setLocation((ev.getY() / h) * w, (ev.getX() / w) * h);
			}
		}
		return ev;
	}

	/** Lays the pages one under another instead of side by side. */
	private static class VerticalTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(position * page.getHeight());
		}
	}
}
