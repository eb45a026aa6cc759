package jp.drasavia.plus.ui.main.fragment.home.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListFragment;
import jp.drasavia.ui.activity.Launcher;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.card.CardScreenTypeA;

public class MainHomeTopFragmentTest extends Launcher {

	static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	static BaseCardView bind(RecyclerView list, int position) {
		RecyclerView.Adapter adapter = list.getAdapter();
		BaseCardView card = (BaseCardView) adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(card, position);
		return card;
	}

	static View byText(View v, String text) {
		if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = byText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static int count(View v, String text) {
		int n = v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) ? 1 : 0;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) n += count(((android.view.ViewGroup) v).getChildAt(i), text);
		return n;
	}

	/** The Home menu pages' lists. */
	static java.util.List<RecyclerView> pages(View v, java.util.List<RecyclerView> found) {
		if (v.getId() == R.id.frag_main_home_list_recyclerview) found.add((RecyclerView) v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) pages(((android.view.ViewGroup) v).getChildAt(i), found);
		}
		return found;
	}

	/** Taps the view as a finger does (its nearest clickable holder) and gives the page it opens. */
	static Intent open(View v) throws InterruptedException {
		while (!v.isClickable()) v = (View) v.getParent();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		idle(700);
		v.performClick();
		idle(100);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleListMainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Scrolls Home down as a finger does until that card's view with that text is whole on screen, and gives it. */
	static View onScreen(RecyclerView list, int type, String text) throws InterruptedException {
		android.graphics.Rect r = new android.graphics.Rect();
		for (; ; ) {
			RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(positionOf(list, type));
			View shown = card == null ? null : byText(card.itemView, text);
			if (shown != null && shown.isShown() && shown.getGlobalVisibleRect(r) && r.height() == shown.getHeight()) return shown;
			assertTrue(text + " is not on screen at the end of Home", list.canScrollVertically(1));
			list.scrollBy(0, 150); // well under the list's height, so that no line is passed over
			idle(50);
		}
	}

	/** The last card of that type. */
	static int positionOf(RecyclerView list, int type) {
		for (int p = list.getAdapter().getItemCount() - 1; p >= 0; p--) if (list.getAdapter().getItemViewType(p) == type) return p;
		return -1;
	}

	@Test
	public void everyCardTypeDrawsAndTitlesOpenTheirPage() throws Exception {
		Intent start = launch(8000);
		Activity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// the first start shows the tutorial
		Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!first.getComponent().getClassName().equals(DialogActivity.class.getName())) first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(Robolectric.buildActivity(DialogActivity.class, first).setup().get().findViewById(R.id.tutorial_view_pager));
		idle(2000);
		RecyclerView list = main.findViewById(R.id.main_card_home_recyclerview);
		assertNotNull(list.getAdapter());
		Set<Integer> drawn = new TreeSet<>();
		for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
			int type = list.getAdapter().getItemViewType(p);
			BaseCardView card = bind(list, p);
			assertEquals(MainHomeTopFragment.listCardType[type], card.getClass());
			if (card.getView().getVisibility() == View.VISIBLE) drawn.add(type);
			if (type == 2) {
				// six titles sent, card_horizontal_a_columns x _line shown
				int shown = 0;
				for (String name : new String[]{"Harbor Cats", "Iron Harbor", "Garden of Robots", "Paper Foxes", "Moonlit Bakery", "Lantern Street"}) if (shows(card.getView(), name)) shown++;
				assertEquals(main.getResources().getInteger(R.integer.card_horizontal_a_columns) * main.getResources().getInteger(R.integer.card_horizontal_a_line), shown);
				// each cell its own margins: the first starts at the card's edge, as the last ends at it
				View cell = byText(card.getView(), "Iron Harbor");
				while (!cell.isClickable()) cell = (View) cell.getParent();
				assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) ((android.view.ViewGroup) cell.getParent()).getChildAt(0).getLayoutParams()).leftMargin);
				Intent open = open(byText(card.getView(), "Iron Harbor"));
				assertEquals(101, open.getIntExtra("titleNo", 0));
				assertEquals(ArticleListMainActivity.ViewType.Official.toString(), open.getStringExtra("viewtype"));
			}
			if (type == 5) {
				// the phone's one row holds the three notices, each once, with its category's label drawn
				assertEquals(1, count(card.getView(), "Maintenance on 20 January"));
				View label = byText(card.getView(), "メンテナンス");
				assertNotEquals(0, android.graphics.Color.alpha(((android.widget.TextView) label).getCurrentTextColor()));
				// a lower row's label in its coloured frame, as the first row's
				assertEquals(R.id.card_notice_type_layout, ((View) label.getParent()).getId());
			}
		}
		// all but the reading history (nothing read yet) and the update card (no newer version)
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 17, 18, 21, 22, 24, 25, 26]", drawn.toString());
		// on screen: the menu's mail box badge (account.json gives a new account 2 unread messages), the genre ranking's
		// first title under its first tab, the fourth of the four titles, the Genres tags at the end of Home
		assertEquals("2", ((android.widget.TextView) list.findViewHolderForAdapterPosition(positionOf(list, 22)).itemView.findViewById(R.id.card_menu_item_badge)).getText().toString());
		onScreen(list, 11, "1.The Ninth Gate");
		onScreen(list, 24, "Paper Foxes");
		onScreen(list, 26, "Mystery");

		// the menu pages: a ranked title opens as official, a title of the Challenge list as best challenge
		Intent ranked = null, challenge = null;
		for (RecyclerView page : pages(main.getWindow().getDecorView(), new java.util.ArrayList<>())) {
			View ninth = byText(page, "The Ninth Gate"), garden = byText(page, "Garden of Robots");
			if (page.getAdapter() instanceof RankingListFragment.RecyclerViewListAdapter) ranked = open(ninth);
			else if (ninth == null && garden != null) challenge = open(garden);
		}
		assertEquals(103, ranked.getIntExtra("titleNo", 0));
		assertEquals(ArticleListMainActivity.ViewType.Official.toString(), ranked.getStringExtra("viewtype"));
		assertEquals(201, ((TitleVO) challenge.getSerializableExtra("TITLE_INFO")).titleID);
		assertEquals(ArticleListMainActivity.ViewType.BestChallenge.toString(), challenge.getStringExtra("viewtype"));

		// a newer version shows the update card; closed, it stays closed after a refresh
		DrasaviaState.appMaxVersionCode = "2";
		BaseCardView update = bind(list, positionOf(list, 23));
		idle(1500);
		assertEquals(View.VISIBLE, update.getView().getVisibility());
		update.getView().findViewById(R.id.card_update_close).performClick();
		assertEquals(View.GONE, update.getView().getVisibility());
		RequestManager.instance.requestHome(true);
		idle(1500);
		update = bind(list, positionOf(list, 23));
		idle(1500);
		assertEquals(View.GONE, update.getView().getVisibility());

		// the tutorial shows once only
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class, start).setup();
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNotEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void aScreenCardWhoseEntryHasNoItemsShowsItsHeaderBlock() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		BaseCardView card = new CardScreenTypeA(a, android.view.LayoutInflater.from(a).inflate(R.layout.card_base_view, null));
		card.setData(new JSONObject("{\"cardtype\": 17, \"contents\": [{\"order\": 0, \"thm\": \"http://127.0.0.1/a.png\", \"title\": \"Romance\"}]}"));
		assertTrue(shows(card.getView(), "Romance"));
	}
}
