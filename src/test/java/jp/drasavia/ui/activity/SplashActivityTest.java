package jp.drasavia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.R;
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
}
