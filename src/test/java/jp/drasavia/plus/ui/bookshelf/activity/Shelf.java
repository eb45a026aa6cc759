package jp.drasavia.plus.ui.bookshelf.activity;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.view.SideMenuView;
import jp.drasavia.ui.activity.SplashActivity;
import stubdevice.DeviceHost;
import stubserver.StubServer;

/**
 * For the bookshelf tests: the app started from its launcher intent (a new guest account) and the main screen's intent
 * it starts; the bookshelf opened with its extras, a side button chosen, the texts a view shows. A start case is a test
 * class of its own, as the app keeps static state.
 */
public class Shelf {
	public static Intent start() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		for (long t = 0; t < 20000; t += 50) {
			run(50);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) return next;
		}
		throw new AssertionError("the app did not reach its main screen");
	}

	/** Lets ms pass on the main looper, replies arriving. */
	public static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	public static BookshelfListFragment open(Intent main, int index, int page) throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				main.putExtra("maincurrentpage", 4).putExtra("bookshelf_index", index).putExtra("bookshelf_page_index", page)).setup().get();
		Shelf.run(1500);
		MainBookshelfFragment shelf = (MainBookshelfFragment) activity.getSupportFragmentManager().findFragmentByTag("BookShelf");
		assertEquals(page, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.frag_bookshelf_vp)).getCurrentItem());
		return (BookshelfListFragment) shelf.adapter.getItem(page);
	}

	public static List<String> select(BookshelfListFragment page, int side) throws Exception {
		((SideMenuView) page.getView().findViewById(R.id.top_side_menu)).setButtonSelect(side);
		Shelf.run(1000);
		return Shelf.texts(page.getView());
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
