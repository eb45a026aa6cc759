/*
 * Drives MyFirebaseMessagingService with hand-built RemoteMessages and follows each posted
 * notification through Host's helpers (shown, tap, follow, hit). Each push carries the data keys
 * openoption and pushno, and sometimes openurl. The tests check which extras the tapped
 * notification's intent carries, and that a notice push leads from the splash screen to
 * NoticeActivity and logs a hit with its push number. They also check that a push without a
 * notification part, or without openoption, posts nothing. Finally, the notice page's WebView must
 * send the cheader header to the app's own host and not to a foreign one.
 */
package jp.drasavia.plus.push.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.ui.activity.SplashActivity;

public class MyFirebaseMessagingServiceTest extends Host {

	/** An FCM message as the service gets it: title and body its notification part, the rest its data. */
	static void receive(String title, String body, String... data) {
		Bundle b = new Bundle();
		if (title != null) {
			// With a null title none of these keys is written, so the message has data only.
			b.putString("gcm.n.e", "1");
			b.putString("gcm.n.title", title);
			b.putString("gcm.n.body", body);
		}
		// Data arguments are read in pairs as key then value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
		// A fresh service is built and created for every message and handed the message directly.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
	}

	@Test
	public void aNoticePushOpensTheNoticeFromTheSplash() throws Exception {
		// openoption "2" with an openurl marks a notice push; pushno 77 is checked later in the
		// logged hit.
		receive("New notice", "Read it", "openoption", "2", "pushno", "77", "openurl", "http://127.0.0.1/notice/7");
		Notification n = shown()[0].getNotification();
		assertEquals("New notice", n.extras.getString(Notification.EXTRA_TITLE));
		// The tap opens the splash screen first; follow then waits up to 15 s for the splash
		// screen to start NoticeActivity.
		Intent splash = tap(n);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		Intent notice = follow(splash, NoticeActivity.class, 15000);
		assertEquals("http://127.0.0.1/notice/7", notice.getStringExtra("WEB_URL"));
		// The logged hit carries the push number after i=, and the check waits up to 3 s for it.
		assertTrue(hit("a=tw.Launch.PushNotify&r=&i=77&", 3000));
		// a link on the notice page: the certification header goes to the app's own hosts only
		WebView page = Robolectric.buildActivity(NoticeActivity.class, notice).setup().get().findViewById(R.id.drasavia_webview);
		// A link on the app's own host is loaded with the cheader header added.
		page.getWebViewClient().shouldOverrideUrlLoading(page, "https://www.content-platform.example/notice/8");
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("cheader"));
		// A link on another host is loaded as given, with no header map or a map without cheader.
		page.getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/");
		assertEquals("https://www.example.org/", shadowOf(page).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		assertTrue(headers == null || !headers.containsKey("cheader"));
	}

	@Test
	public void theOpenOptionChoosesTheExtrasAndAMessageItCannotReadShowsNothing() throws Exception {
		// openoption "1" gives the bookmark extras, and the push number travels as the string "5".
		receive("Bookmark", "News", "openoption", "1", "pushno", "5");
		Intent bookmark = tap(shown()[0].getNotification());
		assertTrue(bookmark.getBooleanExtra("gcm", false) && bookmark.getBooleanExtra("NOTIFICATION_BOOKMARK", false));
		assertEquals("5", bookmark.getStringExtra("NOTIFICATION_PUSH_NO"));
		// openoption "0" opens the plain start, with neither bookmark nor notice extras.
		receive("Plain", "News", "openoption", "0", "pushno", "6");
		Intent plain = tap(shown()[0].getNotification());
		assertTrue(!plain.hasExtra("NOTIFICATION_BOOKMARK") && !plain.hasExtra("NOTIFICATION_NOTICE"));

		// Clearing the earlier notifications lets the count below reflect only the next two
		// pushes.
		RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
		receive("No option", "News", "pushno", "8");
		receive(null, null, "openoption", "1", "pushno", "9");
		// Neither the push lacking openoption nor the data-only push posted a notification.
		assertEquals(0, shown().length);
	}

	@Test
	public void aSecondPushBeforeATapOpensItsOwnTarget() throws Exception {
		receive("Bookmark", "News", "openoption", "1", "pushno", "5");
		receive("New notice", "Read it", "openoption", "2", "pushno", "77", "openurl", "http://127.0.0.1/notice/7");
		// The notification taken here carries the second push's number and notice URL, so the
		// first push's bookmark extras do not carry over into it.
		Intent splash = tap(shown()[0].getNotification());
		assertEquals("77", splash.getStringExtra("NOTIFICATION_PUSH_NO"));
		assertEquals("http://127.0.0.1/notice/7", splash.getStringExtra("NOTIFICATION_NOTICE_URL"));
	}
}
