/*
 * Draws a row of equal-width tabs for a ViewPager's adapter, with an indicator line under the
 * current tab. setViewPager must be called first: it registers a page listener that records
 * position and scroll offset for onDraw, then builds the tabs. notifyDataSetChanged rebuilds them
 * from the adapter when its pages change. Page events are passed on to the listener given to
 * setOnPageChangeListener. Typeface and text color apply only to tabs that are TextViews.
 */
package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs, one per page of the ViewPager given to setViewPager, with a line under the
 * current one. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	/**
	 * Holds one child per page, in page order; onDraw indexes it by mCurrentPosition.
	 */
	public LinearLayout tabsContainer;
	private ViewPager mPager;
	/**
	 * Kept separately because setViewPager registers the strip's own listener, which forwards each
	 * event here after updating the strip.
	 */
	private ViewPager.OnPageChangeListener mDelegate;
	private final Paint mIndicatorPaint = new Paint();
	private int mIndicatorHeight;
	private int mCurrentPosition;
	/**
	 * Fraction from 0 to 1 of the way from mCurrentPosition toward the next page, as reported by
	 * onPageScrolled.
	 */
	private float mCurrentOffset;
	private Typeface mTypeface;
	private int mTypefaceStyle;
	private int mTextColor = 0xFF666666;

	/** An adapter that makes its own tab views instead of the page titles. */
	public interface ViewTabProvider {
		View getPageViewResId(int position);
	}

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches the container to the full width when the tabs fit, so the
		// weighted tabs share it; setWillNotDraw(false) is needed for onDraw to run on this
		// ViewGroup.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 3 dp turned into pixels by screen density, e.g. 9 px at density 3.0.
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(0xFF666666);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
				if (mDelegate != null) mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				if (mDelegate != null) mDelegate.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mDelegate != null) mDelegate.onPageScrollStateChanged(state);
			}
		});
		// Builds the tabs right away; mPager must already be set because notifyDataSetChanged
		// reads its adapter.
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// Requires setViewPager to have run and the pager to have an adapter.
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab;
			if (mPager.getAdapter() instanceof ViewTabProvider) {
				tab = ((ViewTabProvider) mPager.getAdapter()).getPageViewResId(i);
			} else {
				TextView text = new TextView(getContext());
				text.setText(mPager.getAdapter().getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				text.setSingleLine();
				tab = text;
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Styles are applied again because the tabs were just recreated.
		updateTabStyles();
		mCurrentPosition = mPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegate = listener;
	}

	public void setTypeface(Typeface typeface, int style) {
		mTypeface = typeface;
		mTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			// Tabs from a ViewTabProvider that are not TextViews keep their own look.
			if (!(tabsContainer.getChildAt(i) instanceof TextView)) continue;
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTypeface(mTypeface, mTypefaceStyle);
			tab.setTextColor(mTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) return;
		View current = tabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Slides the line toward the next tab while the pages are being dragged.
		if (mCurrentOffset > 0f && mCurrentPosition < tabsContainer.getChildCount() - 1) {
			View next = tabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear blend of the two tabs' edges: with offset 0.25, the current tab at 0..100 and
			// the next at 100..200, left = 25 and right = 125.
			left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
			right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
		}
		// The line fills the bottom mIndicatorHeight pixels of the strip.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}
