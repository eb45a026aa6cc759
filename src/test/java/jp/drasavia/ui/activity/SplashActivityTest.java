/*
 * Starts the app from its launcher intent and checks where the splash leads. It also checks what
 * the splash does to the attendance record kept in the kSingularDAUEvent preferences.
 */
package jp.drasavia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.singular.SingularEventUtillsKt;
import jp.drasavia.plus.ui.main.MainActivity;

public class SplashActivityTest extends Launcher {

	@Test
	public void reachesTheMainScreen() throws Exception {
		Intent next = launch(8000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.main_global_menu).isShown());
	}

	@Test
	public void aSkippedDayRestartsTheAttendanceStreak() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kSingularDAUEvent", Context.MODE_PRIVATE);
		// Sets the last attendance date three days back with a streak of 2, so at least one day
		// was skipped.
		prefs.edit().putInt("eventContinuousDate", SingularEventUtillsKt.makeSimpleDateFormat(-3)).putInt("eventContinuousAttendance", 2).commit();
		launch(8000);
		assertEquals(SingularEventUtillsKt.makeSimpleDateFormat(0), prefs.getInt("eventContinuousDate", 0));
		// The date becomes today and the streak drops to 0 instead of growing to 3, because a day
		// was missed.
		assertEquals(0, prefs.getInt("eventContinuousAttendance", -1));
	}
}
