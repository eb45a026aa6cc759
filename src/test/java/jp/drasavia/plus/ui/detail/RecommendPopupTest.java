/*
 * Opens episode 107:2 and waits for PopupRecommendFragment's static vo to be set. It then scrolls
 * to the end and catches the DialogActivity intent the app starts, builds that activity, and
 * checks the first cell. Tapping the cell starts the title page, which is built and checked too. A
 * second latest episode, 108:2, is scrolled to its end as well, and no popup intent may follow it.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import jp.drasavia.plus.ui.detail.layout.comic.DetailScrollView;
import jp.drasavia.plus.ui.dialog.PopupRecommendFragment;

public class RecommendPopupTest extends Reader {

	/** The end of a latest episode: the popup lists the start data's titles under its labels, a title opens its title page; another latest episode's end within the interval shows none. */
	@Test
	public void showsTheRecommendPopupAtTheLastEpisodesEnd() throws Exception {
		DetailMainActivity reader = open(107, 2).get();
		// The scroll waits until the static vo is set.
		waitFor(() -> PopupRecommendFragment.vo != null);
		((ComicFragment) reader.mFragment).mScrollView.scrollTo(0, Integer.MAX_VALUE / 2);
		// A lambda may only capture effectively final locals, so a one-element array carries the
		// intent out of it.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, so each started
		// activity is read once.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertNotNull("no popup", next[0]);
		assertEquals(DialogActivity.class.getName(), next[0].getComponent().getClassName());
		DialogActivity popup = Robolectric.buildActivity(DialogActivity.class, next[0]).setup().get();
		ViewGroup list = popup.findViewById(R.id.popup_recommend_scroll_layout);
		// The popup's scroll layout holds five cells.
		assertEquals(5, list.getChildCount());
		ViewGroup cell = (ViewGroup) list.getChildAt(0);
		String title = ((TextView) cell.findViewById(R.id.popup_recommend_cell_title)).getText().toString();
		// The first cell may be any of these titles, so the test checks membership rather than one
		// name; the title doubles as the failure message.
		assertTrue(title, Arrays.asList("Iron Harbor", "Moonlit Bakery", "The Ninth Gate", "Office Cats", "Whisper Line", "Skyward Letters",
				"Paper Foxes", "Lantern Street", "Garden of Robots", "Rain Diary", "Harbor Cats").contains(title));
		String label = ((TextView) cell.findViewById(R.id.popup_recommend_cell_text)).getText().toString();
		// The label likewise may be either of two texts.
		assertTrue(label, label.equals("You might like this next") || label.equals("Readers who finish a series often start this one"));

		tap(cell.findViewById(R.id.popup_recommend_cell_button));
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ArticleListMainActivity.class.getName(), page.getComponent().getClassName());
		ArticleListMainActivity titlePage = Robolectric.buildActivity(ArticleListMainActivity.class, page).setup().get();
		// The title page fills its info asynchronously, so the wait checks that the view exists
		// and that its text matches.
		waitFor(() -> titlePage.findViewById(R.id.article_list_info_title) != null
				&& title.equals(((TextView) titlePage.findViewById(R.id.article_list_info_title)).getText().toString()));
		assertEquals(title, ((TextView) titlePage.findViewById(R.id.article_list_info_title)).getText().toString());

		DetailMainActivity other = open(108, 2).get();
		DetailScrollView scroll = ((ComicFragment) other.mFragment).mScrollView;
		// The same oversized scroll puts this comic at its end.
		scroll.scrollTo(0, Integer.MAX_VALUE / 2);
		// the popup is decided in the same scroll that reaches the end
		waitFor(() -> scroll.getPosition() == 1f && other.findViewById(R.id.tail_view_layout).isShown());
		assertEquals(1f, scroll.getPosition(), 0f);
		assertTrue(other.findViewById(R.id.tail_view_layout).isShown());
		Intent after = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Either nothing was started or something other than the popup was, so the popup was not
		// shown for this episode.
		assertTrue(after == null || !DialogActivity.class.getName().equals(after.getComponent().getClassName()));
	}
}
