/*
 * Drives the push-message service directly: each test builds a RECEIVE intent from key/value pairs
 * and runs the service once. It then reads the device's active notifications through Host.shown().
 * Where a tap matters, it follows the activities started from there with Host.tap and Host.follow.
 * Host's setup starts the local server and prepares the device before every test.
 */
package jp.drasavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.ui.activity.SplashActivity;

/** A GCM message as the push service delivers it to the app's GCMIntentService. */
public class GCMIntentServiceTest extends Host {

	/**
	 * Arguments alternate key and value, so ("pushno", "501") becomes one extra. An odd count
	 * throws ArrayIndexOutOfBoundsException on data[i + 1].
	 */
	static void receive(String... data) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
		// handleIntent() runs the service's onHandleIntent on the calling test thread.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
	}

	@Test
	public void aNoticeMessageShowsItsNotificationWhichOpensTheNotice() throws Exception {
		receive("openoption", "2", "pushno", "501", "title", "Notice", "content", "A new notice", "openurl", "http://127.0.0.1/notice/5");
		// shown()[0] throws, rather than failing an assertion, when no notification was posted.
		Notification n = shown()[0].getNotification();
		assertEquals("Notice", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A new notice", n.extras.getString(Notification.EXTRA_TEXT));
		Intent splash = tap(n);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("gcm", false));
		// follow starts Splash and each activity it goes on to for up to 15000 ms. If
		// NoticeActivity never comes, follow returns null, which shows up here as a
		// NullPointerException.
		assertEquals("http://127.0.0.1/notice/5", follow(splash, NoticeActivity.class, 15000).getStringExtra("WEB_URL"));
	}

	@Test
	public void aBannerThatDoesNotLoadStillShowsTheNotification() throws Exception {
		receive("openoption", "1", "pushno", "503", "title", "Banner", "content", "A new episode",
				"bannerurl", System.getProperty("drasavia.server") + "/images.content-platform.example/push/none.png");
		// There is one notification even though the banner URL fails, so showing it must not
		// depend on the image loading.
		assertEquals(1, shown().length);
		assertEquals("A new episode", shown()[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aPushWhileTheAppIsInTheBackgroundShowsItsNotification() throws Exception {
		// As a current Android tells it: its task list names the app's own task; its process is behind.
		ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// The pid is this process's own, so the entry describes the running app.
		process.pid = android.os.Process.myPid();
		// IMPORTANCE_CACHED ranks the process behind the foreground and visible levels, even
		// though the top task still names MainActivity.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		receive("openoption", "1", "pushno", "504", "title", "Bookmark", "content", "A new episode");
		assertEquals(1, shown().length);
		assertEquals("A new episode", shown()[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void theSamePushNumberAgainIsDropped() throws Exception {
		receive("openoption", "1", "pushno", "502", "title", "Bookmark", "content", "News");
		receive("openoption", "1", "pushno", "502", "title", "Bookmark", "content", "News again");
		// Both messages carry pushno 502 and the second is dropped, so one notification remains,
		// with the first message's text.
		assertEquals(1, shown().length);
		assertEquals("News", shown()[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
	}
}
