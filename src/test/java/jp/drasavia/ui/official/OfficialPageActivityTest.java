/*
 * Loads the official grid and checks that its cells come as title and episode pairs, with the
 * latest updated title first. It then taps a title cell and an episode cell and checks which
 * screen each one starts and with which numbers.
 */
package jp.drasavia.ui.official;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

/** The official pages from the server: each official title, the latest updated first, then its newest episode. */
public class OfficialPageActivityTest extends TabScreens {

	/**
	 * Returns at most the first n texts, so a shorter list comes back whole instead of making
	 * subList throw.
	 */
	static List<String> first(List<String> texts, int n) {
		return texts.subList(0, Math.min(n, texts.size()));
	}

	@Test
	public void aCellOpensItsTitleOrItsEpisode() throws Exception {
		View grid = Robolectric.buildActivity(OfficialPageActivity.class).setup().get().findViewById(R.id.official_grid_view_grid);
		waitFor(() -> texts(grid, R.id.older_row_title).size() >= 4);
		assertEquals(Arrays.asList("Whisper Line", "Static", "Iron Harbor", "The Fire"), first(texts(grid, R.id.older_row_title), 4));
		// A title cell's second line is its author, and an episode cell's is its title and episode
		// number.
		assertEquals(Arrays.asList("Sota Abe", "Whisper Line, episode 3"), first(texts(grid, R.id.older_row_text), 2));

		tap(shown(grid, "Iron Harbor"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertEquals(101, title.getIntExtra("titleNo", 0));

		waitFor(() -> true); // the app takes one tap a second
		// The Fire is Iron Harbor's newest episode, so it opens the reader at title 101, episode
		// 5.
		tap(shown(grid, "The Fire"));
		Intent episode = nextStarted();
		assertEquals("jp.drasavia.plus.ui.detail.DetailMainActivity", episode.getComponent().getClassName());
		assertEquals(101, episode.getIntExtra("titleNo", 0));
		assertEquals(5, episode.getIntExtra("articleNo", 0));
	}
}
