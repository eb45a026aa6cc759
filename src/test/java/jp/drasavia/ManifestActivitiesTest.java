package jp.drasavia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.ui.imagecut.ImageCutActivity;
import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/**
 * Each activity of the manifest opens, as an intent naming it opens it; the older version's screens
 * (jp.drasavia.ui.*, but the start's jp.drasavia.ui.activity) show their layout.
 */
@RunWith(DeviceRunner.class)
public class ManifestActivitiesTest {

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the image cut screen opens on a picture of the screen it was launched from
		View shown = new View(app);
		shown.layout(0, 0, 100, 100);
		ImageCutActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), shown, "");
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Activity activity;
			try {
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, new Intent().setClassName(app, info.name)).setup().get();
			} catch (Throwable e) {
				throw new AssertionError(info.name + " does not open", e);
			}
			if (!info.name.startsWith("jp.drasavia.ui.") || info.name.startsWith("jp.drasavia.ui.activity.")) continue;
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(info.name + " shows no layout", activity.isFinishing() || content.getChildCount() > 0);
		}
	}
}
