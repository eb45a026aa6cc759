package jp.drasavia.plus.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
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
		// a link on the page: the login header goes to the page's own host only
		WebView page = webView(web.getWindow().getDecorView());
		page.getWebViewClient().shouldOverrideUrlLoading(page, "https://" + Uri.parse(shadowOf(page).getLastLoadedUrl()).getHost() + "/next");
		assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("cheader"));
		page.getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/");
		Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
		assertTrue(headers == null || !headers.containsKey("cheader"));
		// back on Home the same day: the daily banner waits for its reset time
		assertFalse(popups.visiblePopup(screen, HOME));
		assertFalse(popups.visiblePopup(screen, OFFICIAL));
		// the reset time has passed: the daily one shows again, the once-only one does not
		PreferenceManager.instance.pref(screen, "banner.dat").setLong("popupbanner_1", 1L).setLong("popupbanner_2", 1L).save();
		assertTrue(popups.visiblePopup(screen, HOME));
		assertFalse(popups.visiblePopup(screen, OFFICIAL));
	}

	static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}
}
