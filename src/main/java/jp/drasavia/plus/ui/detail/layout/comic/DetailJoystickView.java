/*
 * Turns a one-finger drag into an auto-scroll speed for the comic fragment and draws an up or down
 * arrow that shows that speed. Touches reach the view through touchEvent, which records the start
 * and current points and switches the joystick on once the finger has moved more than 10 px.
 * onDraw then turns the drag distance into a signed scale, passes it to the fragment's
 * setAutoScroll, and fades the matching arrow in or out. It keeps redrawing itself while the
 * joystick is on. At construction the context must be a DetailMainActivity whose mFragment is a
 * ComicFragment.
 */
package jp.drasavia.plus.ui.detail.layout.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;

/**
 * <pre>
 *   Class of DetailJoystickView
 * </pre>
 */
public class DetailJoystickView extends View {
	private final int ANIMATION_DURATION = 150;
	/**
	 * mainActivity
	 */
	private DetailMainActivity mActivity;
	/**
	 * mFragment
	 */
	private ComicFragment mFragment;
	/**
	 * isDrawJoystick
	 */
	public boolean isDrawJoystick = false;
	/**
	 * isDrawJoystickTemp
	 */
	public boolean isDrawJoystickTemp = false;
	/**
	 * touchState
	 */
	private int touchState = 0;
	/**
	 * screenWidth 
	 */
	private int screenWidth = 0;
	/**
	 * screenHeight
	 */
	private int screenHeight = 0;
	/**
	 * distanceSize
	 */
	private float distanceSize = 200;
	/**
	 * pointInit
	 */
	private PointF pointInit = new PointF(0, 0);
	/**
	 * pointCurrent
	 */
	private PointF pointCurrent = new PointF(0, 0);
	/**
	 * distanceCurrent
	 */
	private float distanceCurrent = 0;
	/**
	 * paint
	 */
	private Paint paintTop, paintBottom, paintCurrent;

	/**
	 * CONSTRUCTER
	 */
	public DetailJoystickView(final Context context) {
		super(context);
		initView(context);
	}
	public DetailJoystickView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public DetailJoystickView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	

	@SuppressWarnings("deprecation")
	private void initView(final Context context) {
		// Both casts run at construction, so the activity's fragment must already be set when this
		// view is inflated.
		mActivity = (DetailMainActivity)context;
		mFragment = (ComicFragment)mActivity.mFragment;
		
		final Display display = mActivity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// distanceSize is set to half the screen height.
		distanceSize = screenHeight /2;

		// The paints start fully transparent, so the first arrow fades in from alpha 0.
		paintTop = new Paint();
		paintTop.setAlpha(0);
		paintBottom = new Paint();
		paintBottom.setAlpha(0);
	}
	

	/**
	 * The method acts only when the state changes, so repeated calls neither restart nor stop
	 * auto-scroll twice. Auto-scroll starts before the flag is set and ends after it is cleared.
	 */
	public void setJoystickDraw(final boolean flag) {
		if(flag != isDrawJoystick) {
			if(flag) {
				mFragment.setStartAutoScroll();
				isDrawJoystick = flag;
			}
			else {
				isDrawJoystick = flag;
				mFragment.setEndAutoScroll();
			}
		}
	}

	private float getDistance(final PointF point1, final PointF point2) {
		return (float)Math.sqrt(Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2));
	}
	
	/**
	 * Maps a vector to 0–360 degrees by correcting atan per quadrant. For example, x=-1, y=1 gives
	 * atan(-1) = -45, and adding 180 gives 135.
	 */
	private double getAngle(final float x, final float y) {
		if(x >= 0 && y >= 0) {
			return Math.toDegrees(Math.atan(y/x));
		}
		else if(x < 0 && y >= 0) {
			return 180 + Math.toDegrees(Math.atan(y/x));
		}
		else if(x < 0 && y < 0) {
			return 180 + Math.toDegrees(Math.atan(y/x));
		}
		else if(x >= 0 && y < 0) {
			return 360 + Math.toDegrees(Math.atan(y/x));
		}
		return 0;
	}

	public void touchEvent(final MotionEvent e) {
		touchState = e.getAction();

		// ACTION_DOWN has no break and falls into ACTION_MOVE. The distance is measured at once,
		// starting from 0.
		switch(touchState & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			// Keeps the joystick state from before this touch, then turns the joystick off, which
			// ends any running auto-scroll.
			isDrawJoystickTemp = isDrawJoystick;
			setJoystickDraw(false);
			pointInit.set(e.getX(), e.getY());
			pointCurrent.set(e.getX(), e.getY());
		case MotionEvent.ACTION_MOVE:
			pointCurrent.set(e.getX(), e.getY());
			distanceCurrent = getDistance(pointInit, pointCurrent);
			
			if(isDrawJoystick) {
				invalidate();
			}
			else {
				if(distanceCurrent > 10){
					setJoystickDraw(true);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if(isDrawJoystick) return;
			break;

		// A second finger turns the joystick off during a drag.
		case MotionEvent.ACTION_POINTER_DOWN:
			if(isDrawJoystick) {
				setJoystickDraw(false);
				return;
			}
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if(isDrawJoystick == false) return;

		canvas.save();
		
		final int distance = (int)distanceCurrent;
		// Below a 20 px drag nothing is drawn, and the next redraw happens only when a move event
		// calls invalidate.
		if(distance < 20) return;
		
		// One step per 20 px, capped at 10 and negative when dragging downward. For example, 130
		// px down gives 6, then -6, which selects arrow_down_02. A drag of 250 px gives 12, capped
		// to 10.
		int fontScale = distance /20;
		if(fontScale > 10) fontScale = 10;
		if(pointCurrent.y >  pointInit.y) fontScale *= -1;
		mFragment.setAutoScroll(fontScale);

		final Display display = mActivity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		Paint paint = null;
		float posX = 0;
		float posY = 0;
		Bitmap drawBitmap = null;

		if(fontScale > 0){
			paint = paintTop;
			if(fontScale > 6) drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_03);
			else if(fontScale > 3) drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_02);
			else drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up_01);
			posX = screenWidth /2 - drawBitmap.getWidth() /2;
			posY = drawBitmap.getHeight();
			// Resets the opposite paint, so a later change of direction fades its arrow in from
			// zero.
			paintBottom.setAlpha(0);
		}
		else if(fontScale < 0) {
			paint = paintBottom;
			if(fontScale < -6) drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_03);
			else if(fontScale < -3) drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_02);
			else drawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down_01);
			posX = screenWidth /2 - drawBitmap.getWidth() /2;
			posY = screenHeight - drawBitmap.getHeight() * 3;
			paintTop.setAlpha(0);
		}

		if(drawBitmap != null){
			// fade in while touching, fade out on release, hide for any other action
			int alpha = 0;
			// The raw action is compared here, not the masked one, so pointer actions fall to
			// alpha 0. Each frame adds or removes 10, so a full fade from 0 to 255 takes 26
			// frames.
			switch(touchState){
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				alpha = paint.getAlpha() + 10;
				if(alpha > 255) alpha = 255;
				break;
			case MotionEvent.ACTION_UP:
				alpha = paint.getAlpha() - 10;
				if(alpha < 0) alpha = 0;
				break;
			}
			paint.setAlpha(alpha);
			canvas.drawBitmap(drawBitmap, posX, posY, paint);
		}

		canvas.restore();
		// Redraws itself every frame while the joystick stays on.
		invalidate();
	}

	public void start() {
		invalidate();
		setVisibility(View.VISIBLE);
	}

	public void stop() {
		setVisibility(View.GONE);
	}
	
	/**
	 * touchEvent and onDraw both use these references, so call this only after the view no longer
	 * gets touches or draws.
	 */
	public void destroy() {
		mActivity = null;
		mFragment = null;
	}
}
