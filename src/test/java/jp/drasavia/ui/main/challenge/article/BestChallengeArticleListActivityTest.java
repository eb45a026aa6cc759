/*
 * Opens the best-challenge episode list for title 201, waits for its rows, checks the newest
 * episode is first, then taps an episode and checks what the reader it starts receives.
 */
package jp.drasavia.ui.main.challenge.article;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class BestChallengeArticleListActivityTest extends TabScreens {

	@Test
	public void theTitlesEpisodesAreListedAndTheFirstOpensInTheReader() throws Exception {
		// The list screen is given its title through the titleNo extra. 201 is the title whose
		// episodes the assertions below expect.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestChallengeArticleListActivity.class).putExtra("titleNo", 201);
		View list = Robolectric.buildActivity(BestChallengeArticleListActivity.class, intent).setup().get().findViewById(R.id.article_list_view);
		waitFor(() -> !texts(list, R.id.title_text_view).isEmpty());
		// Garden of Robots' episodes, the newest first
		assertEquals("Harvest", texts(list, R.id.title_text_view).get(0));

		// Tapping the row shown as "First episode" must open episode 1 of the same title.
		tap(shown(list, "First episode"));
		Intent reader = nextStarted();
		assertEquals("jp.drasavia.plus.ui.detail.DetailMainActivity", reader.getComponent().getClassName());
		assertEquals(201, reader.getIntExtra("titleNo", 0));
		assertEquals(1, reader.getIntExtra("articleNo", 0));
	}
}
