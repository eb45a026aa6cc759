package jp.drasavia.plus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.popup.BannerActivity;
import jp.drasavia.plus.ui.common.activity.PopupActivity;
import jp.drasavia.ui.activity.Launcher;

/** The start popups that /plus/init/meta.nhn announces, by the screen shown and PopupManager's once-a-day and once-only rules. */
public class PopupManagerTest extends Launcher {
	static final String HOME = "client://drasaviaTwApp/home", OFFICIAL = "client://drasaviaTwApp/weekList";

	@Test
	public void popupsShowOnTheirScreenOnceADayOrOnce() throws Exception {
		PopupManager popups = PopupManager.getInstance();
		ApiUtil.getIns().getMetaData();
		for (int t = 0; t < 100 && !popups.hasPopup(HOME); t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(popups.visiblePopup(screen, HOME));
		Intent banner = shadowOf(screen).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("comicotw://articlelist?titleno=103", banner.getStringExtra("link_url"));
		assertFalse(popups.visiblePopup(screen, HOME));
		assertTrue(popups.visiblePopup(screen, OFFICIAL));
		// the web popup, under its title
		Intent popup = shadowOf(screen).getNextStartedActivity();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		PopupActivity web = Robolectric.buildActivity(PopupActivity.class, popup).setup().get();
		assertEquals("Spring event", web.getSupportActionBar().getTitle());
		// back on Home the same day: the daily banner waits for its reset time
		assertFalse(popups.visiblePopup(screen, HOME));
		assertFalse(popups.visiblePopup(screen, OFFICIAL));
		// the reset time has passed: the daily one shows again, the once-only one does not
		PreferenceManager.instance.pref(screen, "banner.dat").setLong("popupbanner_1", 1L).setLong("popupbanner_2", 1L).save();
		assertTrue(popups.visiblePopup(screen, HOME));
		assertFalse(popups.visiblePopup(screen, OFFICIAL));
	}
}
