/*
 * Types a word into the challenge search field, submits it with the done action, and checks that
 * only the matching challenge title is listed, with its synopsis. It then checks that tapping that
 * row opens the title's episode list.
 */
package jp.drasavia.ui.main.challenge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class BestChallengeSearchActivityTest extends TabScreens {

	@Test
	public void theTypedWordListsTheMatchingChallengeTitlesAndOneOpens() throws Exception {
		BestChallengeSearchActivity search = Robolectric.buildActivity(BestChallengeSearchActivity.class).setup().get();
		View results = search.findViewById(R.id.main_page_search_fragment_listview_search);
		EditText field = search.findViewById(R.id.main_sub_menu_search_text);
		field.setText("harbor");
		// Submitting through the done editor action is what sends the search here.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> !texts(results, R.id.title_text_view).isEmpty());
		// the challenge title, not the official Iron Harbor nor the other challenge titles
		assertEquals(Arrays.asList("Harbor Cats"), texts(results, R.id.title_text_view));
		// the row's synopsis line (the title's stit), not its genre
		assertEquals(Arrays.asList("Stray cats run the night market at the harbor."), texts(results, R.id.synopsis_text_view));

		tap(shown(results, "Harbor Cats"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		// The opened episode list receives the row's title number through the titleNo extra.
		assertEquals(203, title.getIntExtra("titleNo", 0));
	}
}
