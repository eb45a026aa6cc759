package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.utils.DisplayUtil;

/**
 * A text row built in code: one TextView over a thin under line. Each setter returns the view so
 * a caller chains them (initLinearLayout().setLayoutHeight(..).setTitle(..)...); colours are
 * resource ids.
 */
public class CommonTextView extends LinearLayout {
	private final TextView mTitle;
	private final View mUnderLine;

	public CommonTextView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTitle = new TextView(context);
		addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mUnderLine = new View(context);
		mUnderLine.setBackgroundColor(0xffe0e0e0);
		addView(mUnderLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/** Gives the row full width and wrapped height, as a list row or a child of a LinearLayout. */
	public CommonTextView initLinearLayout() {
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CommonTextView setLayoutHeight(int height) {
		final ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);
		return this;
	}

	public CommonTextView setTitle(int resId) {
		mTitle.setText(resId);
		return this;
	}

	/** Text size in sp. */
	public CommonTextView setSize(int sp) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		return this;
	}

	public CommonTextView setTextColor(int colorResId) {
		mTitle.setTextColor(getResources().getColor(colorResId));
		return this;
	}

	public CommonTextView setVisibleUnderLine(boolean visible) {
		mUnderLine.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Padding of the text in dp. */
	public CommonTextView setPaddingDp(int left, int top, int right, int bottom) {
		final Context c = getContext();
		mTitle.setPadding((int) DisplayUtil.convertDpToPixel(left, c), (int) DisplayUtil.convertDpToPixel(top, c),
				(int) DisplayUtil.convertDpToPixel(right, c), (int) DisplayUtil.convertDpToPixel(bottom, c));
		return this;
	}

	public CommonTextView setCustomBackGroundColor(int colorResId) {
		setBackgroundColor(getResources().getColor(colorResId));
		return this;
	}
}
