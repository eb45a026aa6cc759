package jp.drasavia.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width times a rate (height / width, e.g. the card "hrate").
 * A rate of 0 or less keeps the normal measuring.
 */
public class CustomImageView extends ImageView {

	private float rate = 0;

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRate(float rate) {
		this.rate = rate;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (rate > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * rate));
		}
	}
}
