package jp.drasavia.plus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/**
 * The tab screens with the stand-in server answering; helpers to wait for replies and read what a screen shows.
 * One test a class: the click throttle (DrasaviaUtil.enableClickFastCheck) is static and would outlive a test's looper.
 */
@RunWith(DeviceRunner.class)
public abstract class TabScreens {

	@Before
	public void setUp() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
	}

	/** Runs the main looper, letting replies arrive, until the condition holds (or 8 s pass). */
	public static void waitFor(BooleanSupplier done) throws Exception {
		for (long t = 0; t < 8000 && !done.getAsBoolean(); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// A tap right after another is dropped by DrasaviaUtil.enableClickFastCheck: let its timer run out.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The texts of the shown TextViews under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (!v.isShown()) return out;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The texts of the shown TextViews with this id under v, in layout order. */
	public static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<>();
		if (v == null || !v.isShown()) return out;
		if (v instanceof TextView && v.getId() == id) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		return out;
	}

	/** The view of a pager's page at this position, once the pager has made it. */
	public static View page(ViewPager pager, int position) {
		Object page = position < pager.getAdapter().getCount() ? pager.getAdapter().instantiateItem(pager, position) : null;
		return page instanceof Fragment ? ((Fragment) page).getView() : null;
	}

	/** The shown view under v with this text, the last one drawn (on top) where there are several. */
	public static View shown(View v, String text) {
		View found = v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()) ? v : null;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), text);
				if (f != null) found = f;
			}
		}
		return found;
	}

	/** A touch on the view, as the device driver gives it. */
	public static void tap(View v) {
		DeviceHost.click(v);
	}

	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
