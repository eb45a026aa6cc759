package jp.drasavia.plus.ui.main.floating;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.ui.activity.Launcher;
import stubdevice.DeviceHost;

/** The login bonus's cases, each a start of its own: the device, Home's gift and its popup, a restart the same day. */
public abstract class LoginBonusCase extends Launcher {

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

	/** The start, its popups closed, the gift tapped: the bonus popup shows. Gives the launch intent. */
	Intent openBonusPopup() throws Exception {
		DeviceHost.vsync();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		device.start(launch);
		tap(R.id.popup_banner_close_button);
		tap(R.id.dialog_activity_close);
		tap(R.id.floating_gift);
		return launch;
	}

	/** A restart the same day: its login info is in, and carried no bonus (LoginEventManager holds none); Home shows no gift. */
	void restartOffersNoBonus(Intent launch) throws Exception {
		JSONObject before = LoginEventFragment.eventJsonObject;
		device.start(launch);
		until(() -> LoginEventFragment.eventJsonObject != before && shown(R.id.main_card_home_recyclerview));
		assertFalse(LoginEventManager.getIns().isDataAD());
		assertFalse(shown(R.id.floating_gift));
	}
}
