package jp.drasavia.plus.ui.inbox;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.Launcher;
import stubdevice.DeviceHost;

/** The inbox after the start, loaded again by the rewards taken, then emptied: its empty page shows (a start case of its own, as InboxVideoRewardTest). */
public class InboxEmptyPageTest extends Launcher {

	DeviceHost device = new DeviceHost();

	/** Runs the device until the condition holds (fails after 10 s). */
	void until(BooleanSupplier condition) throws Exception {
		for (long t = 0; !condition.getAsBoolean(); t += 50) {
			if (t > 10000) throw new AssertionError("not shown");
			device.waitFor(50);
		}
	}

	/** A tap on a view once it is there, a second after the last (the app ignores quicker taps). */
	void tap(Supplier<View> view) throws Exception {
		device.waitFor(1200);
		until(() -> view.get() != null);
		DeviceHost.click(view.get());
	}

	@Test
	public void anInboxEmptiedAfterItsReloadsShowsItsEmptyPage() throws Exception {
		DeviceHost.vsync();
		device.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		tap(() -> device.root().findViewById(R.id.popup_banner_close_button));
		tap(() -> device.root().findViewById(R.id.dialog_activity_close));
		device.start(new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class));
		RecyclerView list = device.root().findViewById(R.id.inbox_content_recyclerview);
		until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
		// all rewards received: the first page loads again
		tap(() -> device.root().findViewById(R.id.inbox_footer_btn_layout));
		tap(() -> device.root().findViewById(R.id.drasavia_dialog_button_text_01));
		until(() -> "You received the rewards of 2 messages.".equals(ShadowToast.getTextOfLatestToast()));
		// the three messages deleted, one by one
		for (int left = 4; left > 1; left--) {
			device.waitFor(1200);
			View row = list.findViewHolderForAdapterPosition(1).itemView;
			float y = row.getY() + row.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
			for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 30 * i, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
			tap(() -> device.root().findViewById(R.id.drasavia_dialog_button_text_01));
			int rows = left;
			until(() -> list.getAdapter().getItemCount() == rows);
		}
		// the video's reward: the first page, now empty, shows the empty page
		tap(() -> list.findViewHolderForAdapterPosition(1) == null ? null : list.findViewHolderForAdapterPosition(1).itemView);
		tap(() -> device.root().findViewById(R.id.login_event_view));
		until(() -> device.root().findViewById(R.id.no_item_layout) != null && device.root().findViewById(R.id.no_item_layout).isShown());
	}
}
