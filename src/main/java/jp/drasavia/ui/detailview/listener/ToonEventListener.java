package jp.drasavia.ui.detailview.listener;

import android.view.MotionEvent;

/**
 * Callbacks from the toon viewer for scrolling, taps, zoom, swipes and menu visibility.
 */
public interface ToonEventListener {
	void setScrollPosY(int addPosY, int maxScrollHeight, int maxScrollY);
	void onSingleTap();
	void onDoubleTap(float x, float y);
	void onTop();
	void onBottom();
	void onUpdateScrollBar(int nowPos, int max);
	void onScaleBegin();
	void onScaleEnd(float scale);
	void onSwipeToLeft();
	void onSwipeToRight();
	void onMenuHide();
	void onMenuShow();
	void touchEvent(MotionEvent e);
}
