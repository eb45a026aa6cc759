/*
 * Builds MainActivity and has a fresh MainFragmentManager put the Store fragment into its
 * container. The test checks the texts of the pager's first page and of the category tabs. It then
 * selects the third tab, checks that page's texts and taps a title, expecting the title page to
 * start with number 302 and the Store view type. Last, the ranking icon must start the store
 * ranking. page looks each pager page up by its fragment tag and gives null until that page
 * exists, which is what the waits poll on.
 */
package jp.drasavia.plus.ui.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.ranking.StoreRankingActivity;

/** The Store tab as MainFragmentManager shows it in MainActivity's container (no menu button leads to it). */
public class StoreTabTest extends TabScreens {

	@Test
	public void showsTheStoreTopCardsAndTheListsByCategory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainFragmentManager tabs = new MainFragmentManager();
		tabs.setMainFragmentManager(main.getSupportFragmentManager(), R.id.main_container);
		tabs.showFragment(MainFragmentManager.FragmentType.Store);
		Fragment store = tabs.getFragment(MainFragmentManager.FragmentType.Store);
		waitFor(() -> page(store, 0) != null && texts(page(store, 0)).contains("Iron Saga"));
		assertEquals(List.of("Store comics", "Iron Saga", "Taro Ishii", "Samurai Ledger", "Jun Okada"), texts(page(store, 0)).subList(0, 5));
		assertEquals(List.of("Recommended", "Comics", "Novels", "Action"), texts(store.getView().findViewById(R.id.tabs)));

		((TabLayout) store.getView().findViewById(R.id.tabs)).getTabAt(2).select();
		waitFor(() -> page(store, 2) != null && texts(page(store, 2)).contains("Quiet Stars"));
		assertEquals(List.of("1", "Quiet Stars", "Emi Noda", "Romance", ""), texts(page(store, 2)));

		tap(shown(page(store, 2), "Quiet Stars"));
		Intent title = nextStarted();
		assertEquals(ArticleListMainActivity.class.getName(), title.getComponent().getClassName());
		assertEquals(302, title.getIntExtra("titleNo", 0));
		assertEquals("Store", title.getStringExtra("viewtype"));

		waitFor(() -> true);
		tap(main.findViewById(R.id.ranking_icon_menu));
		assertEquals(StoreRankingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The view of the store pager's page at this position, once it is made. */
	static View page(Fragment store, int position) {
		// The tag is FragmentPagerAdapter's form, the pager's id then the position, as
		// android:switcher:<pager id>:2 for the third tab; a page that is not made yet gives null.
		Fragment page = store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_store_ranking_viewpager + ":" + position);
		return page == null ? null : page.getView();
	}
}
