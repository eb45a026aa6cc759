/*
 * Sends the package-replaced broadcast, lets the main looper run 100 ms, and checks the log that
 * InstallReferrerReceiverTest.singular() collects for an update event carrying a user field.
 */
package jp.drasavia.plus.core;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.InstallReferrerReceiverTest;

public class UpdateBroadcastReceiverTest extends Host {

	@Test
	public void theAppsReplaceIsLoggedAsAnUpdate() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		run(100);
		assertTrue(InstallReferrerReceiverTest.singular().contains("event update {\"user\":"));
	}
}
