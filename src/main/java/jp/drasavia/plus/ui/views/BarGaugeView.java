package jp.drasavia.plus.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal gauge of the ticket recharge time: the part value/max is filled, the text is drawn
 * over the bar
 * (and read out as its description).
 */
public class BarGaugeView extends View {

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRate = 0f;
	private String mText = "";

	public BarGaugeView(Context context) {
		this(context, null);
	}

	public BarGaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackPaint.setColor(Color.LTGRAY);
		mBarPaint.setColor(Color.rgb(0xff, 0x8a, 0x00));
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	/** Fills value of max (clamped to 0..1) and shows text; max 0 leaves the bar empty. */
	public void setGaugeLayout(long max, long value, String text) {
		mRate = max > 0 ? Math.max(0f, Math.min(1f, (float) value / max)) : 0f;
		mText = text == null ? "" : text;
		setContentDescription(mText);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mBackPaint);
		canvas.drawRect(0, 0, w * mRate, h, mBarPaint);
		float y = h / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
		canvas.drawText(mText, w / 2f, y, mTextPaint);
	}
}
