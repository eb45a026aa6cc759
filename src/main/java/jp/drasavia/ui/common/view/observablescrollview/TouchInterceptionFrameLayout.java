/*
 * Splits a touch gesture between a listener and this layout's children, and can switch owners
 * partway through the gesture. On ACTION_DOWN, onInterceptTouchEvent stores the start point and a
 * copy of the down event, then asks the listener whether to intercept. On each move, both hooks
 * ask again, passing dx/dy measured from the stored point. When interception starts mid-gesture,
 * the listener gets a synthetic down and the children get a single cancel. When it stops, the
 * children get a synthetic down before the move. The boolean flags are shared state that carry
 * this across both hooks.
 */
package jp.drasavia.ui.common.view.observablescrollview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchInterceptionFrameLayout extends FrameLayout {
    private ScrollInterceptionListener listener;
    private boolean intercepting;
    /**
     * True while the children still need a down event before they can take the gesture back; it is
     * set on down and after every intercepted move.
     */
    private boolean pendingDown;
    private boolean wasIntercepting;
    /**
     * Ensures the children get one cancel for each stretch of interception, and only one final up
     * or cancel at the end of the gesture.
     */
    private boolean cancelSent;
    /**
     * Reference point for dx/dy. It is reset only on down and when interception begins, so the
     * deltas are cumulative: down at y=100, then moves to 130 and 150, give dy=30 and then dy=50.
     */
    private PointF lastPoint;
    private MotionEvent downEvent;

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Copies the event without its history and changes only the action; it is used to turn a move
     * into ACTION_CANCEL (3) for the children.
     */
    private MotionEvent obtainWithAction(MotionEvent src, int action) {
        MotionEvent clone = MotionEvent.obtainNoHistory(src);
        clone.setAction(action);
        return clone;
    }

    /**
     * Walks the children from the topmost (last index) downward and offers the event to each child
     * whose hit rect contains the point. The offered event is first moved into the child's
     * coordinates, so a child with top 200 sees y=250 as y=50.
     */
    private void dispatchToChildren(MotionEvent original, MotionEvent... extraDowns) {
        if (original == null) return;
        for(int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == null) continue;
            Rect hit = new Rect();
            child.getHitRect(hit);
            MotionEvent clone = MotionEvent.obtainNoHistory(original);
            // The hit test uses parent coordinates, before any offset is applied.
            if (!hit.contains((int) clone.getX(), (int) clone.getY())) continue;

            float offsetX = -child.getLeft();
            float offsetY = -child.getTop();
            boolean handled = false;
            // Extra events, such as a synthetic down, go first so the child sees a complete
            // gesture start before the real event.
            if (extraDowns != null) {
                for(MotionEvent extra : extraDowns) {
                    if (extra == null) continue;
                    MotionEvent ce = MotionEvent.obtainNoHistory(extra);
                    ce.offsetLocation(offsetX, offsetY);
                    handled |= child.dispatchTouchEvent(ce);
                }
            }
            clone.offsetLocation(offsetX, offsetY);
            handled |= child.dispatchTouchEvent(clone);
            // The first child that reports the event handled ends the search, so children
            // underneath get nothing.
            if (handled) return;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener != null) {
            switch(ev.getActionMasked()) {
                case 0: {
                    lastPoint = new PointF(ev.getX(), ev.getY());
                    downEvent = MotionEvent.obtainNoHistory(ev);
                    pendingDown = true;
                    // ACTION_DOWN is reported with isMoving=false and zero deltas; the answer also
                    // seeds wasIntercepting.
                    intercepting = listener.shouldIntercept(ev, false, 0.0f, 0.0f);
                    wasIntercepting = intercepting;
                    cancelSent = false;
                    return intercepting;
                }
                // ACTION_MOVE: returning true here routes the rest of the gesture to onTouchEvent.
                case 2: {
                    float dx, dy;
                    if (lastPoint == null) lastPoint = new PointF(ev.getX(), ev.getY());
                    dx = ev.getX() - lastPoint.x;
                    dy = ev.getY() - lastPoint.y;
                    intercepting = listener.shouldIntercept(ev, true, dx, dy);
                    return intercepting;
                }
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null) {
            switch (ev.getActionMasked()) {
                case 0: {
                    // The down reaches this point only if this layout is taking the gesture; the
                    // listener is told, and the children still get the down as well.
                    if (intercepting) {
                        listener.onDownMotionEvent(ev);
                        dispatchToChildren(ev);
                        return true;
                    }
                    break;
                }
                case 2: {
                    float dx, dy;
                    if (lastPoint == null) lastPoint = new PointF(ev.getX(), ev.getY());
                    dx = ev.getX() - lastPoint.x;
                    dy = ev.getY() - lastPoint.y;
                    intercepting = listener.shouldIntercept(ev, true, dx, dy);
                    if (intercepting) {
                        // Interception just began: the listener gets a down copied from the
                        // original but placed at the current point, and the deltas restart from
                        // zero here.
                        if (!wasIntercepting) {
                            wasIntercepting = true;
                            MotionEvent synthDown = MotionEvent.obtainNoHistory(downEvent);
                            synthDown.setLocation(ev.getX(), ev.getY());
                            listener.onDownMotionEvent(synthDown);
                            lastPoint = new PointF(ev.getX(), ev.getY());
                            dx = 0.0f; dy = 0.0f;
                        }
                        if (!cancelSent) {
                            cancelSent = true;
                            MotionEvent cancel = obtainWithAction(ev, 3);
                            dispatchToChildren(cancel);
                        }
                        listener.onMoveMotionEvent(ev, dx, dy);
                        // Marks that the children will need a fresh down if the listener later
                        // gives the gesture back.
                        pendingDown = true;
                        return true;
                    } else {
                        if (pendingDown) {
                            pendingDown = false;
                            MotionEvent synthDown = MotionEvent.obtainNoHistory(downEvent);
                            synthDown.setLocation(ev.getX(), ev.getY());
                            // Handing back: the children get the synthetic down and then this move
                            // in a single dispatch.
                            dispatchToChildren(ev, synthDown);
                        } else {
                            dispatchToChildren(ev);
                        }
                        // Clearing these means the next switch to interception again sends a down
                        // to the listener and a cancel to the children.
                        wasIntercepting = false;
                        cancelSent = false;
                    }
                    break;
                }
                // ACTION_UP and ACTION_CANCEL end the gesture for the listener, if it owned it,
                // and forward the ending to the children once.
                case 1:
                case 3: {
                    wasIntercepting = false;
                    if (intercepting) listener.onUpMotionEvent(ev);
                    if (!cancelSent) {
                        cancelSent = true;
                        if (pendingDown) {
                            pendingDown = false;
                            MotionEvent synthDown = MotionEvent.obtainNoHistory(downEvent);
                            synthDown.setLocation(ev.getX(), ev.getY());
                            dispatchToChildren(ev, synthDown);
                        } else {
                            dispatchToChildren(ev);
                        }
                    }
                    return true;
                }
            }
        }
        // Reached when there is no listener or for actions not handled above, such as extra
        // pointers.
        return super.onTouchEvent(ev);
    }

    public void setScrollInterceptionListener(ScrollInterceptionListener listener) {
        this.listener = listener;
    }

    public interface ScrollInterceptionListener {
        boolean shouldIntercept(MotionEvent ev, boolean isMoving, float dx, float dy);
        void onDownMotionEvent(MotionEvent ev);
        void onMoveMotionEvent(MotionEvent ev, float dx, float dy);
        void onUpMotionEvent(MotionEvent ev);
    }
}
