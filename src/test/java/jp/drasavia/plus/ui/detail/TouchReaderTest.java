/*
 * The first test reads touch comic 103:1 from the pager's last index, since its pages run right to
 * left. Touches on the side buttons turn pages, and the menu's seek bar jumps to the last page,
 * where the tail shows. It then opens scrolling comic 101:1, turns on the joystick from the menu,
 * and feeds the fragment a drag. The window is drawn repeatedly before the scroll is checked. The
 * touch helpers send a down and an up event through the view's root, and StoreBookTest uses them
 * too.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.ui.detail.layout.TouchFragment;
import jp.drasavia.plus.ui.detail.layout.touch.DetailTouchMenuBar;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

public class TouchReaderTest extends Reader {

	/** A touch comic turns page by page (right to left: a touch on the left goes on), the menu's bar jumps to a page, and the tail ends it; a scrolling comic's joystick drag scrolls it. */
	@Test
	public void readsPageByPageAndScrollsByJoystick() throws Exception {
		DetailMainActivity reader = open(103, 1).get();
		assertTrue(reader.mFragment instanceof TouchFragment);
		DrasaviaViewPager pager = reader.findViewById(R.id.detail_smart_pager);
		TextView current = reader.findViewById(R.id.detail_smart_menu_seekbar_current);
		assertEquals(5, pager.getCount());
		// Page 1 is item 4: item index = page count − page.
		assertEquals(4, pager.getCurrentItem());
		assertEquals("/5", ((TextView) reader.findViewById(R.id.detail_smart_menu_seekbar_max)).getText().toString());

		touch(reader.findViewById(R.id.detail_smart_button_left));
		assertEquals(3, pager.getCurrentItem());
		// A left touch moves to item 3, shown as page 2 (5 − 3).
		assertEquals("2", current.getText().toString());
		touch(reader.findViewById(R.id.detail_smart_button_right));
		// A right touch goes back to page 1.
		assertEquals("1", current.getText().toString());
		SeekBar bar = reader.findViewById(R.id.detail_smart_menu_seekbar);
		DetailTouchMenuBar menu = reader.findViewById(R.id.detail_smart_menu_view);
		// No finger drags the bar, so the listener's start and stop calls wrap setProgress by
		// hand. Progress 4 is page 5, which is item 0.
		menu.onStartTrackingTouch(bar);
		bar.setProgress(4);
		menu.onStopTrackingTouch(bar);
		waitFor(() -> pager.getCurrentItem() == 0);
		assertTrue(shows(pager, "Stone Keys"));

		DetailMainActivity comic = open(101, 1).get();
		ComicFragment fragment = (ComicFragment) comic.mFragment;
		tap(comic.findViewById(R.id.toonbarButtonMenu));
		tap(comic.findViewById(R.id.toonbarMenuStateJoystick));
		View joystick = comic.findViewById(R.id.joystic_view);
		assertTrue(joystick.isShown());
		long t = SystemClock.uptimeMillis();
		// Down at y 400, then a move to y 250: a 150-px drag upward, 100 ms later.
		fragment.touchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
		fragment.touchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 250, 0));
		View root = comic.getWindow().getDecorView();
		// The window is drawn onto an off-screen bitmap of its size 20 times, with the looper run
		// 50 ms after each draw, before the scroll is checked.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			root.draw(frame);
			waitFor(() -> false, 50);
		}
		assertTrue(fragment.mScrollView.getScrollY() > 0);
	}

	/** A finger on the middle of the view, through the window. */
	static void touch(View v) throws Exception {
		// 0.5 of the width is the view's middle.
		touch(v, 0.5f);
	}

	/** A finger at that fraction of the view's width, half way down, through the window. */
	static void touch(View v, float across) throws Exception {
		int[] at = new int[2];
		// The events go to the root view, so coordinates are taken in the window rather than in
		// the view.
		v.getLocationInWindow(at);
		// For a view at window x 100 and 200 px wide, across 0.1 gives x = 100 + 20 = 120.
		float x = at[0] + v.getWidth() * across, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, making a tap rather than a drag.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 300 ms idle lets the page turn finish before callers check it.
		waitFor(() -> false, 300);
	}
}
