package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.manager.LoginManager;
import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/** The account screens' cases: the stand-in server answers, and the app holds a guest account as after its start. */
@RunWith(DeviceRunner.class)
public abstract class AccountCase {

	@Before
	public void setUp() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
		// a new application for each case: the account manager kept from the last one is gone
		java.lang.reflect.Field kept = DrasaviaAccountManager.class.getDeclaredField("instance");
		kept.setAccessible(true);
		kept.set(null, null);
		boolean[] done = {false};
		LoginManager.instance.registGuestLogin(new LoginManager.RegistCallBackListener() {
			public void onError(String errorMessage) { }
			public void onComplete() { done[0] = true; }
		});
		waitFor(() -> done[0]);
	}

	/** Runs the main looper, letting replies arrive, until the condition holds (or fails after 8 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long t = 0; t < 8000 && !condition.getAsBoolean(); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.getAsBoolean());
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The text of the app's PopupDialog that shows, or "". */
	public static String popup() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView text = d == null || !d.isShowing() ? null : d.findViewById(R.id.drasavia_dialog_content_text);
		return text == null ? "" : text.getText().toString();
	}
}
