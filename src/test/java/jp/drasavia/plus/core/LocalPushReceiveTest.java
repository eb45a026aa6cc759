/*
 * Schedules local pushes through LocalPushReceive and GachaEventFragment and fires every scheduled
 * alarm through Robolectric's AlarmManager shadow. It then checks the notification and follows its
 * tap to the activity it opens. Titles are keyed by number and content type, and a removed pair
 * stays off until setEnablePush turns it back on.
 */
package jp.drasavia.plus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.type.EnumContentType;

public class LocalPushReceiveTest extends Host {

	static ShadowAlarmManager alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/** The host fires each set alarm (as once its time has passed) and delivers its broadcast. */
	static void fireAll() throws Exception {
		// Iterates over a copy of the schedule, so alarms added or cancelled while firing do not
		// disturb the loop; run then delivers the broadcasts.
		for (ShadowAlarmManager.ScheduledAlarm a : List.copyOf(alarms().getScheduledAlarms())) alarms().fireAlarm(a);
		run(100);
	}

	@Test
	public void theReadersRentalAlarmShowsItsNotificationWhichOpensTheEpisodeList() throws Exception {
		LocalPushReceive.registerPush(101, "Iron Harbor", 3600, EnumContentType.MANGA);
		long in = alarms().getScheduledAlarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
		// 3600 is in seconds: the trigger lies between 3590000 and 3600000 ms ahead, and the 10 s
		// margin covers the time spent since registering.
		assertTrue(in > 3590_000 && in <= 3600_000);
		fireAll();
		Notification n = shown()[0].getNotification();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rental_local_push_message, "Iron Harbor"), n.extras.getString(Notification.EXTRA_TEXT));
		Intent list = follow(tap(n), ArticleListMainActivity.class, 15000);
		assertEquals(101, list.getIntExtra("titleNo", 0));
		assertEquals(ArticleListMainActivity.ViewType.Official.toString(), list.getStringExtra("viewtype"));
	}

	@Test
	public void aRemovedTitleIsIgnoredUntilEnabledAgainAndAStoreTitleOpensTheStoreList() throws Exception {
		LocalPushReceive.registerPush(301, "Volume 2", 60, EnumContentType.STORE);
		LocalPushReceive.removePush(301, EnumContentType.STORE);
		LocalPushReceive.registerPush(301, "Volume 2", 60, EnumContentType.STORE);
		// removePush keeps title 301 off for STORE, so registering it again schedules nothing.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertFalse(LocalPushReceive.enableRegistered(301, EnumContentType.STORE));
		assertTrue(LocalPushReceive.enableRegistered(301, EnumContentType.MANGA));
		// Only the exact pair is off: 301 as MANGA and 30 as MANGA stay enabled.
		assertTrue(LocalPushReceive.enableRegistered(30, EnumContentType.MANGA));

		// Turning the pair back on lets the next register schedule its alarm.
		LocalPushReceive.setEnablePush(true, 301, EnumContentType.STORE);
		LocalPushReceive.registerPush(301, "Volume 2", 60, EnumContentType.STORE);
		fireAll();
		Intent list = follow(tap(shown()[0].getNotification()), ArticleListMainActivity.class, 15000);
		assertEquals(301, list.getIntExtra("titleNo", 0));
		assertEquals(ArticleListMainActivity.ViewType.Store.toString(), list.getStringExtra("viewtype"));
	}

	@Test
	public void theGachaWaitSetAtLoginFiresItsNotification() throws Exception {
		// MainActivity is set up first, as at login, before the gacha wait is set.
		Robolectric.buildActivity(MainActivity.class).setup();
		GachaEventFragment.pushTitle = "";
		// 30 × 60000 = 1800000 ms, a thirty-minute wait.
		GachaEventFragment.setGachaRemainTime(30 * 60_000L);
		fireAll();
		Notification n = shown()[0].getNotification();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gacha_push_title), n.extras.getString(Notification.EXTRA_TITLE));
		// Its tap intent carries the gcm flag, as a push message's tap does.
		assertTrue(tap(n).getBooleanExtra("gcm", false));
	}
}
