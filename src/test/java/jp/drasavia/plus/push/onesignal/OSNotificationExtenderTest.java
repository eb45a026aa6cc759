/*
 * Feeds OSNotificationExtender a OneSignal payload by calling the SDK base class's non-public
 * onHandleWork through reflection, with json_payload and timestamp extras. `receive` builds the
 * payload from a title, an alert and a custom string that holds the additional data under "a". The
 * tests check the extras that reach the splash and main screens, and that a non-numeric openoption
 * still opens the splash screen. They also check that a stored publicpush=false setting keeps a
 * push from posting.
 */
package jp.drasavia.plus.push.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.Host;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.ui.activity.SplashActivity;

public class OSNotificationExtenderTest extends Host {

	/** A OneSignal payload as the SDK hands it to the app's extender service: title, body, and additional data. */
	static void receive(String title, String body, JSONObject data) throws Exception {
		JSONObject payload = new JSONObject().put("title", title).put("alert", body)
				.put("custom", new JSONObject().put("i", title + body + data).put("a", data).toString());
		// onHandleWork is declared on NotificationExtenderService, so it is looked up there and
		// opened with setAccessible before the invoke.
		Method work = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		work.invoke(Robolectric.buildService(OSNotificationExtender.class).create().get(),
				new Intent().putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000));
	}

	@Test
	public void aBookmarkPushOpensTheSplashWithItsExtrasThenTheMainScreen() throws Exception {
		receive("Bookmark", "Your bookmark has news", new JSONObject().put("openoption", "1").put("pushno", "78"));
		Notification n = shown()[0].getNotification();
		assertEquals("Your bookmark has news", n.extras.getString(Notification.EXTRA_TEXT));
		// The tapped notification's intent must reach SplashActivity within 3 s.
		Intent splash = follow(tap(n), SplashActivity.class, 3000);
		assertTrue(splash.getBooleanExtra("gcm", false) && splash.getBooleanExtra("NOTIFICATION_BOOKMARK", false));
		// The splash screen passes the push number on to MainActivity, which it starts within 15
		// s.
		Intent main = follow(splash, MainActivity.class, 15000);
		assertEquals("78", main.getStringExtra("NOTIFICATION_PUSH_NO"));
	}

	@Test
	public void anOpenOptionThatIsNoNumberOpensThePlainStartAndPushesOffShowNothing() throws Exception {
		receive("Odd", "No option", new JSONObject().put("openoption", "x").put("pushno", "79"));
		// openoption "x" is not a number, but the tap still reaches the splash screen.
		assertNotNull(follow(tap(shown()[0].getNotification()), SplashActivity.class, 2000));

		PreferenceManager.instance.pref("setting.dat").setBoolean("publicpush", false).save();
		// Earlier notifications stay posted, so the check compares against the count before the
		// muted push.
		int before = shown().length;
		receive("Muted", "Not shown", new JSONObject().put("openoption", "1"));
		assertEquals(before, shown().length);
	}
}
