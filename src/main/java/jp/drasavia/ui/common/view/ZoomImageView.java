package jp.drasavia.ui.common.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView showing its image fitted to the centre, which the user can pinch to zoom (up to
 * MAX_SCALE) and drag while zoomed. Taps go to the TapListener; when onDoubleTapConfirmed returns
 * true the view zooms in at the tap, or back out when already zoomed.
 */
public class ZoomImageView extends ImageView {

	public interface TapListener {
		void onSingleTapConfirmed(MotionEvent e);
		boolean onDoubleTapConfirmed(MotionEvent e);
	}

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the drawable into the view. */
	private Matrix mBaseMatrix;
	/** The user's zoom and drag, applied after mBaseMatrix. */
	private Matrix mZoomMatrix;
	private final float[] mValues = new float[9];
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TapListener mTapListener;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBaseMatrix = new Matrix();
		mZoomMatrix = new Matrix();
		super.setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onSingleTapConfirmed(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mTapListener != null && mTapListener.onDoubleTapConfirmed(e)) {
					if (isZoomed()) {
						resetZoom();
					} else {
						zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
					}
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isZoomed()) {
					return false;
				}
				mZoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setTabListener(TapListener listener) {
		mTapListener = listener;
	}

	public boolean isZoomed() {
		return getScale() > 1.01f;
	}

	public void resetZoom() {
		mZoomMatrix.reset();
		applyMatrix();
	}

	/** True when the image cannot be dragged further left or right (or fits the width). */
	public boolean getInOutsideX() {
		RectF rect = getDisplayRect();
		return rect == null || rect.left >= -1f || rect.right <= getWidth() + 1f;
	}

	/** True when the image cannot be dragged further up or down (or fits the height). */
	public boolean getInOutsideY() {
		RectF rect = getDisplayRect();
		return rect == null || rect.top >= -1f || rect.bottom <= getHeight() + 1f;
	}

	public void destory() {
		mTapListener = null;
		mZoomMatrix.reset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the super constructor before init() when the layout sets a source.
		if (mZoomMatrix != null) {
			mZoomMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mZoomMatrix.reset();
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		mZoomMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Scales around (x, y), keeping the total zoom between 1 and MAX_SCALE. */
	private void zoomBy(float factor, float x, float y) {
		float current = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, current * factor));
		mZoomMatrix.postScale(target / current, target / current, x, y);
		applyMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		mBaseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageMatrix().mapRect(rect);
		return rect;
	}

	/** Keeps the image inside the view (centred on an axis where it is smaller) and shows it. */
	private void applyMatrix() {
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mZoomMatrix);
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
			float dx = clamp(rect.left, rect.right, getWidth());
			float dy = clamp(rect.top, rect.bottom, getHeight());
			mZoomMatrix.postTranslate(dx, dy);
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	private static float clamp(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
