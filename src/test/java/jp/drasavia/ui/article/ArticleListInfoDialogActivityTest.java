/*
 * Opens the title-info dialog with the extras the episode list sends and checks which genres it
 * lists and where a genre tap leads.
 */
package jp.drasavia.ui.article;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class ArticleListInfoDialogActivityTest extends TabScreens {

	/** The title info as the episode list's header sends it: its genres but the hidden ones, a genre opens its search. */
	@Test
	public void showsTheShownGenresAndAGenreOpensItsSearch() throws Exception {
		// The genre numbers and names are parallel arrays. Genre 18 and its name are not shown,
		// since only the first genre is expected in the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListInfoDialogActivity.class).putExtra("title", "Iron Harbor")
				.putExtra("genreNo", new int[]{5, 18}).putExtra("genreName", new String[]{"Mystery", "Hidden"});
		View info = Robolectric.buildActivity(ArticleListInfoDialogActivity.class, intent).setup().get().getWindow().getDecorView();
		waitFor(() -> !texts(info, R.id.article_list_info_genrename).isEmpty());
		assertEquals(Arrays.asList("Mystery"), texts(info, R.id.article_list_info_genrename));
		assertEquals(Arrays.asList("Iron Harbor"), texts(info, R.id.article_list_info_title));

		tap(shown(info, "Mystery"));
		Intent search = nextStarted();
		// The tapped genre's name travels to the search screen as the genreName extra.
		assertEquals("jp.drasavia.ui.main.search.MainSearchActivity", search.getComponent().getClassName());
		assertEquals("Mystery", search.getStringExtra("genreName"));
	}
}
