package jp.drasavia.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/**
 * A start from the launcher intent with the stand-in server answering. Each start case is its own test class, so that
 * it runs in a process of its own, as an app start does on a device.
 */
@RunWith(DeviceRunner.class)
public abstract class Launcher {

	@Before
	public void setUp() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
	}

	/** Runs the launcher activity, letting replies arrive, until the app starts another activity or time is up. */
	public static Intent launch(long ms) throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	/** The start as the start command runs it: the device starts the launcher intent and what the app goes on to start; gives the window on top after ms. */
	public static View started(long ms) throws Exception {
		DeviceHost device = new DeviceHost();
		device.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		device.waitFor(ms);
		return device.root();
	}

	public static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}
}
