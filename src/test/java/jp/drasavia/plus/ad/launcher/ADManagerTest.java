/*
 * Feeds ADManager campaign 4711 and, while isTypeNone holds, opens MainActivity from the launch
 * intent. It then checks that Home still builds: its card fragment announces itself once, no video
 * is kept or attached, and the card list scrolls.
 */
package jp.drasavia.plus.ad.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.views.LauncherADFragmentLayout;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.ui.activity.Launcher;

/** The launcher ad in the Home app bar: a campaign with no cached movie or image is no fill, and Home goes on without it. */
public class ADManagerTest extends Launcher {

	@Test
	public void noFillLeavesHomeScrollingAndAnnounced() throws Exception {
		List<String> events = new ArrayList<>();
		EventManager.instance.addEventListener("homecardfragmentcreated", (type, data) -> events.add(type));
		ADManager.getIns().setData("4711");
		assertTrue(ADManager.getIns().isTypeNone());
		Activity main = Robolectric.buildActivity(MainActivity.class, launch(8000)).setup().get();
		// Forty rounds of 50 ms give the Home screen about two seconds of server replies and
		// main-looper work before the checks.
		for (int t = 0; t < 40; t++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// Exactly one event: the Home card fragment was created once and not again.
		assertEquals(1, events.size());
		assertFalse(ADManager.getIns().showKeepVideo());
		LauncherADFragmentLayout ad = main.findViewById(R.id.main_card_home_view_launcher_ad);
		assertEquals(null, ad.mVideo);
		assertEquals(0, ad.mVideoLayout.getChildCount());
		RecyclerView cards = main.findViewById(R.id.main_card_home_recyclerview);
		assertTrue(cards.getLayoutManager().canScrollVertically());
	}
}
