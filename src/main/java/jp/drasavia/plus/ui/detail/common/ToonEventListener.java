/*
 * Declares callbacks that a viewer sends to its host. The methods with default bodies do nothing
 * unless overridden, while every other method must be implemented.
 */
package jp.drasavia.plus.ui.detail.common;

import android.view.MotionEvent;

/**
 * Callbacks from the toon viewer for scrolling, taps, zoom, swipes and menu visibility.
 */
public interface ToonEventListener {
	default void setScrollPosY(int addPosY, int maxScrollHeight, int maxScrollY) {}
	void onSingleTap();
	default void onDoubleTap(float x, float y) {}
	void onTop();
	void onBottom();
	default void onUpdateScrollBar(int nowPos, int max) {}
	default void onScaleBegin() {}
	default void onScaleEnd(float scale) {}
	default void onSwipeToLeft() {}
	default void onSwipeToRight() {}
	void onMenuHide();
	void onMenuShow();
	/**
	 * This overload of onMenuShow takes an animation flag, and implementers must supply both forms
	 * because neither one calls the other.
	 */
	void onMenuShow(boolean animation);
	void onScrollChanged();
	void touchEvent(MotionEvent e);
}
