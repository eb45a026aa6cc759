package jp.drasavia.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/** The host's side of the handler tests: the stand-in server, the device, its notifications, and the activities an intent leads to. */
@RunWith(DeviceRunner.class)
public abstract class Host {

	@Before
	public void setUpHost() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
	}

	/** Runs the main looper (and lets replies arrive) for ms. */
	public static void run(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** The shown notifications. */
	public static StatusBarNotification[] shown() {
		return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
	}

	/** A tap on the notification: its content intent is sent; gives the activity intent that it starts. */
	public static Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the intent's activity and each that it goes on to, until one of class target is asked for: its intent (null when time is up). */
	public static Intent follow(Intent intent, Class<? extends Activity> target, long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			if (intent != null && intent.getComponent() != null) {
				if (intent.getComponent().getClassName().equals(target.getName())) return intent;
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			}
			run(50);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return null;
	}

	/** Waits up to ms for the stand-in server to record a hit that holds the text. */
	public static boolean hit(String text, long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			if (StubServer.hits.stream().anyMatch(h -> h.contains(text))) return true;
			Thread.sleep(50);
		}
		return false;
	}
}
