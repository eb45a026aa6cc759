package com.veldetix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.packet.AFDefaultHttpClientPacket;
import com.veldetix.sdk.packet.AFHttpPacket;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.request.AFUserSignInRequest;
import com.veldetix.sdk.view.AFBannerView;
import com.veldetix.sdk.view.AFView;
import com.veldetix.sdk.view.AFViewManager;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubdevice.DeviceRunner;
import stubserver.AdRoutes;
import stubserver.StubServer;

/** The own ad SDK as a host app calls it: a session with the ad server, then an ad request that finds no ad. */
@RunWith(DeviceRunner.class)
public class VeldeTixTest {
	private final List<AFException> caught = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
	}

	@Test
	public void startsASessionAndHandlesTheNoAdAnswer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VeldeTix.setApiKey("test-key");
		VeldeTix.setExceptionListener(caught::add);
		int before = AdRoutes.sessions.size();
		VeldeTix.getInstance(activity).startSession();
		for (int t = 0; t < 5000 && AdRoutes.sessions.size() == before; t += 50) run();
		assertEquals(before + 1, AdRoutes.sessions.size());
		assertTrue(AdRoutes.sessions.get(before).endsWith(" test-key"));

		int[] finished = {-2};
		AFView[] shown = {null};
		VeldeTix.getInstance(activity).load();
		VeldeTix.getInstance(activity).show((index, view) -> { finished[0] = index; shown[0] = view; });
		for (int t = 0; t < 5000 && caught.isEmpty(); t += 50) run();
		assertEquals(AFExceptionCode.INVALID_ADREQEST_IMPRESSION.getMessage(), caught.get(0).getMessage());
		for (int t = 0; t < 2000 && finished[0] == -2; t += 50) run();
		assertTrue(finished[0] != -2);
		assertNull(shown[0]);
	}

	@Test
	public void withoutAnApiKeyNoSessionIsRequested() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VeldeTix.setApiKey("");
		VeldeTix.setExceptionListener(caught::add);
		int before = AdRoutes.sessions.size();
		VeldeTix.getInstance(activity).startSession();
		for (int t = 0; t < 500; t += 50) run();
		assertEquals(before, AdRoutes.sessions.size());
		assertEquals(AFExceptionCode.NO_APIKEY.getType(), caught.get(0).getType());
	}

	@Test
	public void aSignInThatCannotConnectEndsInError() throws Exception {
		int port = StubServer.start(0);
		StubServer.stop();
		try {
			AFUserSignInRequest request = new AFUserSignInRequest();
			request.setTimeout(1000);
			request.start();
			for (int t = 0; t < 5000 && !request.isFinished(); t += 50) run();
			assertTrue(request.isFinished());
			assertTrue(request.isError());
		} finally {
			StubServer.start(port);
		}
	}

	@Test
	public void aDefaultClientPostSendsItsBody() throws Exception {
		int before = AdRoutes.sessions.size();
		AFHttpPacketProcessor.getInstance().processPacket(new AFDefaultHttpClientPacket(AFHttpPacket.AFHttpMethodType.POST, AFUrl.SESSION.toString()) {
			@Override public String getQueryString() { return null; }
			@Override public void onSetHeader(HttpUriRequest request) { }
			@Override public void onSetBody(HttpUriRequest request) {
				try { ((HttpPost) request).setEntity(new StringEntity("device_id=d1&api_key=body-key")); } catch (Exception e) { throw new RuntimeException(e); }
			}
			@Override public void onResponse(InputStream stream) { }
		});
		assertEquals(before + 1, AdRoutes.sessions.size());
		assertEquals("d1 body-key", AdRoutes.sessions.get(before));
	}

	@Test
	public void aFinishedActivitysViewsAreLetGoOnTheNextActivity() throws Exception {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		VeldeTix.getInstance(first);
		new AFBannerView(first).setImageSizeIndex(5);
		Field table = AFViewManager.class.getDeclaredField("viewTable");
		table.setAccessible(true);
		assertTrue(String.valueOf(table.get(AFViewManager.getInstance())).contains(first.hashCode() + "::5::"));
		first.finish();
		VeldeTix.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(String.valueOf(table.get(AFViewManager.getInstance())).contains(first.hashCode() + "::"));
	}

	private static void run() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}
}
