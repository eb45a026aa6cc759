/*
 * Builds ArticleListMainActivity from an intent holding titleNo, and waits briefly between actions
 * for replies and layout. `until` polls a condition while moving the paused main looper forward in
 * 50 ms steps. `open` starts the app through Launcher.launch, then builds the title page. `cells`
 * joins the titles of the episode cells currently attached, each followed by a semicolon. The test
 * checks episode order and prices, the sort toggle and its toast, the info tab, an unknown title,
 * and the store and bestchallenge layouts chosen by intent extras.
 */
package jp.drasavia.plus.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.Launcher;

/** The title page from Home's title tap: its episodes, sort, info tab and favourite, with the stand-in server answering. */
public class ArticleListMainActivityTest extends Launcher {

	/** Lets replies arrive until done or time is up. */
	static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			// Each step sleeps 50 ms of real time for replies from other threads, then runs 50 ms
			// of the main looper; 8000 ms means at most 160 steps.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// The condition is checked once more, so a condition that became true on the last step
		// still counts.
		return done.getAsBoolean();
	}

	/** A started app (a guest account), then the title page of titleNo. */
	static ArticleListMainActivity open(int titleNo) throws Exception {
		// launch waits up to 20 s; a null result means the app never reached its started screen.
		assertNotNull(launch(20000));
		return page(titleNo);
	}

	static ArticleListMainActivity page(int titleNo) {
		// setup takes the activity through create, start and resume, which starts its request for
		// the title.
		return Robolectric.buildActivity(ArticleListMainActivity.class, new Intent().putExtra("titleNo", titleNo)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The titles of the episode cells, top to bottom. */
	static String cells(Activity a) {
		RecyclerView list = a.findViewById(R.id.recyclerView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Children without a title view are skipped.
			TextView t = list.getChildAt(i).findViewById(R.id.cell_article_title);
			if (t != null) b.append(t.getText()).append(';');
		}
		// For example "Customs;The Fire;" for two episode cells.
		return b.toString();
	}

	@Test
	public void episodesWithTheirStateSortedBothWaysTheInfoTabAndTheOtherTitleKinds() throws Exception {
		ArticleListMainActivity a = open(101);
		assertTrue(until(8000, () -> cells(a).contains("The Ledger")));
		View root = a.getWindow().getDecorView();
		assertEquals("Mika Sato", text(a, R.id.article_list_background_author));
		assertEquals("1", text(a, R.id.articlelist_ticket_count));
		View sort = a.findViewById(R.id.articlelist_sort_button_layout);
		assertTrue(shows(root, "Free"));
		((RecyclerView) a.findViewById(R.id.recyclerView)).scrollBy(0, 400);
		// A condition that is never true makes until a plain 300 ms wait, here for the scroll's
		// layout.
		until(300, () -> false);
		// The cell string is the failure message, so a wrong order shows what was on screen.
		assertTrue(cells(a), cells(a).endsWith("Customs;The Fire;"));
		assertTrue(shows(root, "3 coins"));

		sort.performClick();
		((RecyclerView) a.findViewById(R.id.recyclerView)).scrollToPosition(0);
		until(300, () -> false);
		// After the sort tap, and once the list is back at its top, the newest episodes come
		// first.
		assertTrue(cells(a), cells(a).startsWith("The Fire;Customs;"));
		assertEquals("Sorted newest first", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.article_list_main_tab_info).performClick();
		until(300, () -> false);
		assertEquals("Iron Harbor", text(a, R.id.article_list_info_title));
		assertEquals("Mika Sato", text(a, R.id.article_list_info_auther));

		ArticleListMainActivity unknown = page(999);
		// Title 999 is unknown: the page shows a toast and no episode cells.
		assertTrue(until(8000, () -> "This title is not available.".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", cells(unknown));

		// The "Store" viewtype extra switches the page to the store layout with its own title
		// view.
		ArticleListMainActivity store = Robolectric.buildActivity(ArticleListMainActivity.class,
				new Intent().putExtra("titleNo", 301).putExtra("viewtype", "Store")).setup().get();
		assertTrue(until(8000, () -> text(store, R.id.store_title).length() > 0));
		assertEquals("Samurai Ledger", text(store, R.id.store_title));
		// The bestchallenge extra switches the page to its own layout with its own title view.
		ArticleListMainActivity challenge = Robolectric.buildActivity(ArticleListMainActivity.class,
				new Intent().putExtra("titleNo", 201).putExtra("bestchallenge", true)).setup().get();
		assertTrue(until(8000, () -> text(challenge, R.id.bestchallenge_title).length() > 0));
		assertEquals("Garden of Robots", text(challenge, R.id.bestchallenge_title));
	}
}
