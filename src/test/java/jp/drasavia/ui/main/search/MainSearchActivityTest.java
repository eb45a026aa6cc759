package jp.drasavia.ui.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class MainSearchActivityTest extends TabScreens {

	@Test
	public void findsTitlesByWordAndByGenreFromTheLoadedTitleList() throws Exception {
		MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
		View results = search.findViewById(R.id.main_page_search_fragment_listview_search);
		waitFor(() -> shown(search.findViewById(R.id.genre_select_view), "Romance") != null);

		((EditText) search.findViewById(R.id.main_sub_menu_search_text)).setText("harbor");
		waitFor(() -> texts(results, R.id.title_text_view).contains("Iron Harbor"));
		assertFalse(texts(results, R.id.title_text_view).contains("Moonlit Bakery"));

		// back on the results returns to the genres, then a genre lists its titles
		search.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		waitFor(() -> search.findViewById(R.id.genre_select_view).isShown());
		tap(shown(search.findViewById(R.id.genre_select_view), "Romance"));
		waitFor(() -> texts(results, R.id.title_text_view).contains("Moonlit Bakery"));
		assertEquals("Romance", texts(search.findViewById(R.id.search_tab_text_view)).get(0));
		assertTrue(texts(results, R.id.title_text_view).stream().noneMatch("Iron Harbor"::equals));

		tap(shown(results, "Moonlit Bakery"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertTrue(title.getIntExtra("titleNo", 0) > 0);
	}
}
