/*
 * Checks the purchase history screen for a new account: the default view lists the welcome coin
 * grant, and a true viewtype extra switches it to the time-limited items with their amount and
 * days left.
 */
package jp.drasavia.plus.ui.billing.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.drasavia.ui.activity.Launcher;

/** The drawer's coin history and time-limited items, for a new account holding the server's welcome coins. */
public class PurchaseHistActivityTest extends Launcher {

	/**
	 * Polls for up to 5 seconds in 50 ms steps, sleeping and idling the main looper each round so
	 * server replies reach the views. The final check gives the result whether or not the loop ran
	 * out of time.
	 */
	static boolean showsSoon(Activity a, String text) throws InterruptedException {
		for (int t = 0; t < 5000 && !shows(a.getWindow().getDecorView(), text); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return shows(a.getWindow().getDecorView(), text);
	}

	@Test
	public void coinHistoryAndTimeLimitedItems() throws Exception {
		assertNotNull(launch(20000));
		Activity history = Robolectric.buildActivity(PurchaseHistActivity.class, new Intent()).setup().get();
		assertTrue(showsSoon(history, "Received 5 coins  Welcome coins"));
		Activity limited = Robolectric.buildActivity(PurchaseHistActivity.class, new Intent().putExtra("viewtype", true)).setup().get();
		assertTrue(showsSoon(limited, "5 coins"));
		assertTrue(showsSoon(limited, "179 days left"));
	}
}
