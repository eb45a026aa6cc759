package jp.drasavia.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.veldetix.sdk.referer.AFRefererReciever;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class InstallReferrerReceiverTest extends Host {

	/** What the Singular stand-in was given (it logs each call). */
	public static String singular() {
		return ShadowLog.getLogsForTag("Singular").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void theStoresReferrerReachesTheAttribution() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
		run(100);
		assertTrue(singular().contains("install referrer utm_source=ads&utm_campaign=spring"));
	}

	/** The older receiver, registered for the same broadcast: the LINE free-coins store and the ad SDK keep the referrer. */
	@Test
	public void theOlderReceiverHandsTheReferrerToLineFreeCoinsAndTheAdSdk() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "LINE_spring"));
		run(100);
		assertEquals("LINE_spring", app.getSharedPreferences("line_free_coins", Context.MODE_PRIVATE).getString("referrer", null));
		assertEquals("LINE_spring", AFRefererReciever.getReferrer(app));
	}
}
