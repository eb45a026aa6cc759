package jp.drasavia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.ui.common.activity.DialogActivity;
import stubserver.StubServer;

public class SplashMaintenanceTest extends Launcher {

	@After
	public void tearDown() {
		StubServer.setMainte(false);
	}

	@Test
	public void maintenanceShowsTheServersNotice() throws Exception {
		StubServer.setMainte(true);
		Intent next = launch(8000);
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(dialog.getWindow().getDecorView(), StubServer.mainteMessage()));
	}
}
