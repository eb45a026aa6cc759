package jp.drasavia.plus;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
}
