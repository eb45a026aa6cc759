package jp.drasavia.plus.ui.main.floating;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.ui.activity.Launcher;
import stubdevice.DeviceHost;

/** The login bonus: Home's gift, its popup, the video and the prize give the day's bonus, once a day. */
public class LoginBonusTest extends Launcher {

	DeviceHost device = new DeviceHost();

	/** Runs the device until the condition holds (fails after 10 s). */
	void until(BooleanSupplier condition) throws Exception {
		for (long t = 0; !condition.getAsBoolean(); t += 50) {
			if (t > 10000) throw new AssertionError("not shown");
			device.waitFor(50);
		}
	}

	boolean shown(int id) {
		View v = device.root().findViewById(id);
		return v != null && v.isShown();
	}

	/** A tap on a view once it shows, a second after the last (the app ignores quicker taps). */
	void tap(int id) throws Exception {
		device.waitFor(1200);
		until(() -> shown(id));
		DeviceHost.click(device.root().findViewById(id));
	}

	@Test
	public void theGiftGivesTheDaysBonusOnceADay() throws Exception {
		DeviceHost.vsync();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		device.start(launch);
		tap(R.id.popup_banner_close_button);
		tap(R.id.dialog_activity_close);
		tap(R.id.floating_gift);
		tap(R.id.login_event_view);
		// the video plays to its end, the bonus is taken: the prize popup (no close button)
		until(() -> shown(R.id.login_event_view) && !shown(R.id.login_event_info_close));
		tap(R.id.login_event_view);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Login bonus: you received"));
		device.start(new Intent(RuntimeEnvironment.getApplication(), PurchaseHistActivity.class));
		until(() -> shows(device.root(), "Login bonus"));

		// a restart the same day: Home without the gift
		device.start(launch);
		until(() -> shown(R.id.main_card_home_recyclerview));
		device.waitFor(3000);
		assertFalse(shown(R.id.floating_gift));
	}
}
