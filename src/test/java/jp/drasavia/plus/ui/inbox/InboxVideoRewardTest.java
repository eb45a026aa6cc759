package jp.drasavia.plus.ui.inbox;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.ui.activity.Launcher;
import stubdevice.DeviceHost;

/** The inbox's video row, after the start: the video claims the day's reward (ad/loginbonus/day.nhn), then the row is gone and the coin record is there. */
public class InboxVideoRewardTest extends Launcher {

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
	public void theVideoRowGivesTheDaysRewardOnce() throws Exception {
		DeviceHost.vsync();
		device.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		tap(() -> device.root().findViewById(R.id.popup_banner_close_button));
		tap(() -> device.root().findViewById(R.id.dialog_activity_close));
		device.start(new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class));
		RecyclerView list = device.root().findViewById(R.id.inbox_content_recyclerview);
		// the banner, the three messages of account.json and the video row, last
		until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
		list.scrollToPosition(4);
		tap(() -> list.findViewHolderForAdapterPosition(4) == null ? null : list.findViewHolderForAdapterPosition(4).itemView);
		// the video plays to its end, the reward is claimed: the prize popup
		tap(() -> device.root().findViewById(R.id.login_event_view));
		assertEquals("You received 3 free coins.", ShadowToast.getTextOfLatestToast());
		// the list again, without the row
		until(() -> list.isShown() && list.getAdapter().getItemCount() == 4);
		device.start(new Intent(RuntimeEnvironment.getApplication(), PurchaseHistActivity.class));
		until(() -> shows(device.root(), "Received 3 coins  Inbox video reward"));
	}
}
