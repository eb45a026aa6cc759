/*
 * Tests the store ranking screen. The tabs are loaded per kind chosen in the action bar spinner:
 * four tabs for the first kind and three for the second. Each row of a page contributes five
 * texts. Tapping a title starts its screen with an int titleNo and viewtype Store.
 */
package jp.drasavia.plus.ui.ranking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.TabScreens;

public class StoreRankingActivityTest extends TabScreens {

	@Test
	public void ranksTheStoreComicsAndNovels() throws Exception {
		StoreRankingActivity ranking = Robolectric.buildActivity(StoreRankingActivity.class).setup().get();
		TabLayout tabs = ranking.findViewById(R.id.act_store_ranking_tabs);
		ViewPager pages = ranking.findViewById(R.id.act_store_ranking_viewpager);
		waitFor(() -> tabs.getTabCount() == 4);
		assertEquals(List.of("Male", "Female", "Action", "Fantasy"), texts(tabs));
		waitFor(() -> page(pages, 0) != null);
		// Each row gives five texts in order: rank, title, author, genre and an empty text, so two
		// rows make ten entries.
		assertEquals(List.of("1", "Iron Saga", "Taro Ishii", "Action", "", "2", "Samurai Ledger", "Jun Okada", "Action", ""), texts(page(pages, 0)));

		((Spinner) ranking.findViewById(R.id.actionbar_spinner)).setSelection(1);
		// Selecting spinner item 1 reloads the tabs, and the new count of three shows that the
		// reload has happened.
		waitFor(() -> tabs.getTabCount() == 3);
		assertEquals("Romance", tabs.getTabAt(2).getText().toString());
		// The first page refills after the switch, so it waits for a second-kind title before
		// tapping it.
		waitFor(() -> texts(page(pages, 0)).contains("Quiet Stars"));
		tap(shown(page(pages, 0), "Quiet Stars"));
		Intent title = nextStarted();
		// The store title screen receives the number as the int extra titleNo, not as a TitleVO.
		assertEquals(302, title.getIntExtra("titleNo", 0));
		assertEquals("Store", title.getStringExtra("viewtype"));
	}

}
