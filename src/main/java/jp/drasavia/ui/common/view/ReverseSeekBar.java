package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that runs from right to left, for books read right to left: progress 0 is at the
 * right end. It is drawn mirrored and the touch position is mirrored to match.
 */
public class ReverseSeekBar extends SeekBar {

	public ReverseSeekBar(Context context) {
		super(context);
	}

	public ReverseSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReverseSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.setLocation(getWidth() - event.getX(), event.getY());
		return super.onTouchEvent(event);
	}
}
