/*
 * Checks Api.toServer. Without the drasavia.server property a URL comes back unchanged. With it, a
 * backend host becomes the first path segment under the server, with the scheme dropped and the
 * query kept, while other hosts stay as they are.
 */
package jp.drasavia.network;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The setting that points the app's backend hosts at the stand-in server. */
public class ApiTest {

	/**
	 * Cleared so later tests start without the mapping.
	 */
	@After
	public void tearDown() {
		System.clearProperty("drasavia.server");
	}

	@Test
	public void toServerMapsBackendHostsOnlyWhileTheSettingIsGiven() {
		String api = "https://api.content-platform.example/plus/title/get.nhn";
		assertEquals(api, Api.toServer(api));
		System.setProperty("drasavia.server", "http://127.0.0.1:8787");
		assertEquals("http://127.0.0.1:8787/api.content-platform.example/plus/title/get.nhn", Api.toServer(api));
		assertEquals("http://127.0.0.1:8787/static-api.content-platform.example/a.nhn?x=1",
				Api.toServer("http://static-api.content-platform.example/a.nhn?x=1"));
		assertEquals("https://www.example.org/a", Api.toServer("https://www.example.org/a"));
	}
}
