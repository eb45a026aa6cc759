/*
 * Turns on the server's maintenance flag and checks that the started app shows the server's notice
 * text; teardown turns it off again.
 */
package jp.drasavia.ui.activity;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import stubserver.StubServer;

public class SplashMaintenanceTest extends Launcher {

	@After
	public void tearDown() {
		StubServer.setMainte(false);
	}

	@Test
	public void maintenanceShowsTheServersNotice() throws Exception {
		StubServer.setMainte(true);
		assertTrue(shows(started(3000), StubServer.mainteMessage()));
	}
}
