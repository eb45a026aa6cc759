/*
 * Opens the genre result screen for genre number 20, named Completed. It checks the counts in the
 * three tab labels and the titles on the official and store pages. It then checks that tapping a
 * store title starts its screen with an int titleNo and viewtype Store.
 */
package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.TabScreens;

public class ToonGenreResultActivityTest extends TabScreens {

	/** A category of the genre list (Completed): its official, challenge (none: the not-found answer) and store titles. */
	@Test
	public void listsACategorysTitlesByKind() throws Exception {
		// The genreno and genrename extras choose the category; the search screen's genre tap
		// fills the same two keys.
		Intent completed = new Intent(RuntimeEnvironment.getApplication(), ToonGenreResultActivity.class).putExtra("genreno", 20).putExtra("genrename", "Completed");
		ToonGenreResultActivity genre = Robolectric.buildActivity(ToonGenreResultActivity.class, completed).setup().get();
		ViewPager pages = genre.findViewById(R.id.pager);
		// Tab labels change as the answers arrive, so the wait requires both the store count of 3
		// and the challenge count of 0 before the exact labels are compared.
		waitFor(() -> texts(genre.findViewById(R.id.tabs)).get(2).contains("( 3 )") && texts(genre.findViewById(R.id.tabs)).get(1).contains("( 0 )"));
		// Each label ends with a space after the closing parenthesis, and the comparison is exact.
		assertEquals(List.of("Official ( 1 ) ", "Best Challenge ( 0 ) ", "Store ( 3 ) "), texts(genre.findViewById(R.id.tabs)));
		assertEquals(List.of("Office Cats"), texts(page(pages, 0), R.id.cell_list_title_title));
		assertEquals(List.of("Iron Saga", "Samurai Ledger", "Quiet Stars"), texts(page(pages, 2), R.id.cell_list_title_title));

		// The store title is tapped on page 2, and the started intent must carry titleNo 302 with
		// viewtype Store.
		tap(shown(page(pages, 2), "Quiet Stars"));
		Intent title = nextStarted();
		assertEquals(302, title.getIntExtra("titleNo", 0));
		assertEquals("Store", title.getStringExtra("viewtype"));
	}
}
