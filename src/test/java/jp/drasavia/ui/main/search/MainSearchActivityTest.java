package jp.drasavia.ui.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

/*
 * A screen 800dp high, so that Comedy's three rows all fit below the search bar: the default screen (470dp) shows two
 * of them.
 */
@Config(qualifiers = "h800dp")
public class MainSearchActivityTest extends TabScreens {

	@Test
	public void findsTitlesByWordAndByGenreFromTheLoadedTitleList() throws Exception {
		MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		View results = search.findViewById(R.id.main_page_search_fragment_listview_search);
		waitFor(() -> shown(search.findViewById(R.id.genre_select_view), "Romance") != null);

		// a genre lists all its titles on screen, below the search field
		tap(shown(search.findViewById(R.id.genre_select_view), "Comedy"));
		waitFor(() -> texts(results, R.id.title_text_view).contains("Moonlit Bakery"));
		assertEquals("Comedy", texts(search.findViewById(R.id.search_tab_text_view)).get(0));
		assertEquals(Arrays.asList("Moonlit Bakery", "Office Cats", "Paper Foxes"), texts(results, R.id.title_text_view));

		// back on the results returns to the genres, then a typed word lists the titles it finds
		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		waitFor(() -> search.findViewById(R.id.genre_select_view).isShown());
		((EditText) search.findViewById(R.id.main_sub_menu_search_text)).setText("harbor");
		waitFor(() -> texts(results, R.id.title_text_view).contains("Iron Harbor"));
		assertFalse(texts(results, R.id.title_text_view).contains("Moonlit Bakery"));

		tap(shown(results, "Iron Harbor"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertTrue(title.getIntExtra("titleNo", 0) > 0);

		// the tap cleared the search back to the genres, from where one back leaves the screen
		waitFor(() -> search.findViewById(R.id.genre_select_view).isShown());
		search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
	}
}
