/*
 * Draws an on-screen drag joystick that turns a vertical drag into an auto-scroll speed for the
 * hosting DetailMainActivity. The activity forwards touch events to handleTouch, which records the
 * start and current points and starts the activity's auto scroll through setJoystickDraw once a
 * drag passes 10 pixels. While drawing is on, onDraw turns the drag distance into a signed speed
 * and passes it to activity.autoScroll. It draws an up or down arrow whose alpha moves by 10 per
 * frame, and calls invalidate again so the cycle repeats every frame until drawing is switched
 * off.
 */
package jp.drasavia.ui.detailview.ui;

import android.annotation.SuppressLint;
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

import tw.drasavia.R;

@SuppressLint("Recycle")
public class DetailJoystickView extends View {
    private final int maxRadius = 150;
    private Bitmap arrowBitmapUp;
    private Bitmap arrowBitmapDown;
    private Paint upPaint;
    private Paint downPaint;

    /**
     * Cast from the constructor's context in init, so the view must be inflated with a
     * DetailMainActivity context or the cast throws ClassCastException.
     */
    private DetailMainActivity activity;
    /**
     * Changed only through setJoystickDraw, so each start of the activity's auto scroll is matched
     * by exactly one stop.
     */
    public boolean joystickDrawing = false;
    /**
     * Holds joystickDrawing as it was at the latest ACTION_DOWN, before that press clears it;
     * DetailMainActivity.onTap reads it so that a tap ending a still-active drag does not toggle
     * the menu bar.
     */
    public boolean wasDrawing = false;
    /**
     * Keeps the raw action value, pointer bits included, so onDraw can pick fade-in or fade-out
     * from the latest event.
     */
    private int lastAction = 0;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private float halfHeight = 200;
    private PointF startPoint = new PointF(0, 0);
    private PointF currentPoint = new PointF(0, 0);
    /**
     * Straight-line pixel distance from startPoint to currentPoint, refreshed on every down and
     * move; onDraw derives the scroll speed from it.
     */
    private float distance = 0;

    public DetailJoystickView(Context context) {
        super(context);
        this.init(context);
    }

    public DetailJoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public DetailJoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private float distanceBetween(PointF start, PointF end) {
        return (float) Math.sqrt(Math.pow(start.x - end.x, 2) + Math.pow(start.y - end.y, 2));
    }

    /**
     * Both paints start at alpha 0 so the first arrow fades in from invisible.
     */
    private void init(Context context) {
        activity = (DetailMainActivity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        this.screenWidth = display.getWidth();
        this.screenHeight = display.getHeight();
        halfHeight = (this.screenHeight / 2);
        arrowBitmapUp = BitmapFactory.decodeResource(getResources(),
                                                    R.drawable.pic_arrow_01);
        arrowBitmapDown = BitmapFactory.decodeResource(getResources(),
                                                      R.drawable.pic_arrow_02);
        upPaint = new Paint();
        upPaint.setAlpha(0);
        downPaint = new Paint();
        downPaint.setAlpha(0);
    }

    public void show() {
        invalidate();
        setVisibility(View.VISIBLE);
    }

    public void handleTouch(MotionEvent event) {
        // The unmasked action is saved before masking; the mask removes the pointer index so
        // ACTION_POINTER_DOWN matches for any extra finger.
        switch ((lastAction = event.getAction()) & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A new press first ends any drag left running by the previous gesture, which also
            // stops the activity's auto scroll.
            this.wasDrawing = this.joystickDrawing;
            setJoystickDraw(false);
            startPoint.set(event.getX(), event.getY());
            currentPoint.set(event.getX(), event.getY());
            // falls through: the down point is handled like a first move
        case MotionEvent.ACTION_MOVE:
            currentPoint.set(event.getX(), event.getY());
            distance = distanceBetween(startPoint, currentPoint);
            if (joystickDrawing) {
                invalidate();
            }
            else if (distance > 10.0F) {
                setJoystickDraw(true);
            }
            break;
        // A second finger cancels an active drag.
        case MotionEvent.ACTION_POINTER_DOWN:
            if (joystickDrawing) {
                setJoystickDraw(false);
            }
            break;
        case MotionEvent.ACTION_UP:
            if ((!joystickDrawing) && (wasDrawing)) {
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (joystickDrawing) {
            Bitmap bitmap = null;
            float left = 0;
            float top = 0;
            Paint paint = null;

            canvas.save();

            // Speed is the truncated distance, negated when the finger is below the start, then
            // integer-divided by 20; start y 500 and current y 620 on the same x give 120, then
            // -120, then -6, so autoScroll(-6) and the down arrow are used, while any distance
            // under 20 gives 0 and draws no arrow.
            int scrollVelocity = (int) distance;
            if (currentPoint.y > startPoint.y) {
                scrollVelocity = scrollVelocity * -1;
            }
            scrollVelocity = scrollVelocity / 20;
            activity.autoScroll(scrollVelocity);

            // The display size is read again on every frame so arrow placement follows rotation.
            Display display = activity.getWindowManager().getDefaultDisplay();
            this.screenWidth = display.getWidth();
            this.screenHeight = display.getHeight();

            int alpha = 0;
            if (scrollVelocity > 0) {
                paint = upPaint;
                bitmap = arrowBitmapUp;
                left = this.screenWidth / 2 - bitmap.getWidth() / 2;
                top = bitmap.getHeight();
                // Zeroing the other arrow's alpha makes a change of direction fade the new arrow
                // in from 0.
                downPaint.setAlpha(0);
            }
            else if (scrollVelocity < 0) {
                paint = downPaint;
                bitmap = arrowBitmapDown;
                left = this.screenWidth / 2 - bitmap.getWidth() / 2;
                top = screenHeight - bitmap.getHeight() * 3;
                upPaint.setAlpha(0);
            }

            if (bitmap != null) {
                // While pressing or moving, alpha rises by 10 per frame and is clamped at 255, so
                // reaching full opacity from 0 takes 26 frames; ACTION_UP lowers it by 10, and any
                // other action sets it to 0.
                if (lastAction == MotionEvent.ACTION_DOWN
                    || lastAction == MotionEvent.ACTION_MOVE) {
                    alpha = paint.getAlpha() + 10;
                    if (alpha > 255) {
                        alpha = 255;
                    }
                }
                else if (lastAction == MotionEvent.ACTION_UP) {
                    alpha = paint.getAlpha() - 10;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                }
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, left, top, paint);
            }
            canvas.restore();
            // Requests the next frame, so autoScroll keeps being called each frame until
            // joystickDrawing becomes false.
            invalidate();
        }
    }

    /**
     * Acts only on a real change, so repeated calls with the same value never call
     * startJoystickScroll or stopJoystickScroll twice; the flag is set after starting and cleared
     * before stopping.
     */
    public void setJoystickDraw(boolean joystickDraw) {
        if (joystickDraw != this.joystickDrawing) {
            if (joystickDraw) {
                activity.startJoystickScroll();
                this.joystickDrawing = joystickDraw;
            }
            else {
                this.joystickDrawing = joystickDraw;
                activity.stopJoystickScroll();
            }
        }
    }

}
