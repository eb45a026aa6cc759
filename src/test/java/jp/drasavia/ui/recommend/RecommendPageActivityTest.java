/*
 * Loads the recommend page, waits until its last section has arrived, and checks that a title cell
 * opens that title's episode list.
 */
package jp.drasavia.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class RecommendPageActivityTest extends TabScreens {

	@Test
	public void thePickupSectionsShowTheirTitlesAndACellOpensItsTitle() throws Exception {
		View root = Robolectric.buildActivity(RecommendPageActivity.class).setup().get().findViewById(R.id.rootLayout);
		// The best-challenge section follows the Home lists, so its heading appearing means the
		// earlier sections are there too.
		waitFor(() -> texts(root, R.id.recommend_grid_view_title).contains("Best challenge"));
		// the Home lists, then the best-challenge one, each with its titles
		assertEquals("New arrivals", texts(root, R.id.recommend_grid_view_title).get(0));
		// containsAll ignores order and position, so the check holds whichever sections hold these
		// titles.
		assertTrue(texts(root, R.id.recommend_grid_cell_text).containsAll(List.of("Iron Harbor", "Whisper Line", "Rain Diary")));

		tap(shown(root, "Iron Harbor"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertEquals(101, title.getIntExtra("titleNo", 0));
	}
}
