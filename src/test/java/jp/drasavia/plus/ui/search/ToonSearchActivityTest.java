package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;

public class ToonSearchActivityTest extends TabScreens {

	@Test
	public void searchesByKeywordAndOpensAGenre() throws Exception {
		ToonSearchActivity search = Robolectric.buildActivity(ToonSearchActivity.class).setup().get();
		TabLayout tabs = search.findViewById(R.id.tabs);
		ViewPager pages = search.findViewById(R.id.pager);
		EditText field = search.findViewById(R.id.search_src_text);

		// A longer word typed while the shorter one's request is pending gets its own answer; the shorter one's is dropped.
		field.setText("ha");
		field.setText("harb");
		waitFor(() -> !texts(page(pages, 0), R.id.cell_list_title_title).isEmpty());
		assertEquals(List.of("Iron Harbor"), texts(page(pages, 0), R.id.cell_list_title_title));
		field.setText("");

		// A word in the names of an official and a challenge title (case aside).
		field.setText("harbor");
		waitFor(() -> texts(page(pages, 1), R.id.cell_list_title_title).contains("Harbor Cats"));
		assertEquals(List.of("Official ( 1 ) ", "Best Challenge ( 1 ) "), texts(tabs));
		assertEquals(List.of("Iron Harbor"), texts(page(pages, 0), R.id.cell_list_title_title));
		tap(shown(page(pages, 0), "Iron Harbor"));
		assertEquals(101, ((TitleVO) nextStarted().getSerializableExtra("TITLE_INFO")).titleID);

		// A word that no title holds: the server's not-found answer empties both tabs.
		field.setText("zzz");
		waitFor(() -> texts(tabs).get(0).contains("( 0 )"));
		assertEquals(List.of("Official ( 0 ) ", "Best Challenge ( 0 ) "), texts(tabs));
		assertTrue(texts(page(pages, 0), R.id.cell_list_title_title).isEmpty());

		// An empty field goes back to the genres.
		field.setText("");
		waitFor(() -> search.findViewById(R.id.genre_select_view).isShown());
		assertFalse(pages.isShown());
		assertEquals(List.of("カテゴリー", "Comics", "Novels", "Completed", "ジャンル", "Action", "Romance", "Fantasy", "Comedy", "Mystery", "Drama"),
				texts(search.findViewById(R.id.genre_select_view)));

		tap(shown(search.findViewById(R.id.genre_select_view), "Fantasy"));
		Intent genre = nextStarted();
		assertEquals(ToonGenreResultActivity.class.getName(), genre.getComponent().getClassName());
		assertEquals(3, genre.getIntExtra("genreno", 0));
		assertEquals("Fantasy", genre.getStringExtra("genrename"));
	}
}
