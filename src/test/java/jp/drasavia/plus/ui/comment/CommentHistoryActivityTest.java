/*
 * Two tests drive CommentHistoryActivity under Robolectric. The first builds it with another
 * user's id and nickname in the intent and waits for the list to fill from the server. It then
 * checks one row and follows that row's dialog into the episode reader. The second opens the
 * activity with the inherited open helper and no extras, then waits for the empty-history popup
 * and closes it.
 */
package jp.drasavia.plus.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.setting.AccountCase;

/** A user's comment history, as a comment's nickname opens it, and the user's own, as the drawer opens it. */
public class CommentHistoryActivityTest extends AccountCase {

	@Test
	public void anotherUsersCommentsNewestFirstOpenTheirEpisode() throws Exception {
		// The user id goes in as a long extra and the nickname as a string, under the keys the
		// activity is built with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentHistoryActivity.class)
				.putExtra("comment_history_userid", 902L).putExtra("usernickname", "mika");
		CommentHistoryActivity a = Robolectric.buildActivity(CommentHistoryActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.comment_history_listview);
		// The adapter is set asynchronously, so the wait checks it is non-null before counting its
		// three rows for user 902.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// The item at position 1 is cast to the comment row type, and the cast throws if that
		// position holds any other type.
		CommentHistoryInfoListVO.CommentHistoryInfo first = (CommentHistoryInfoListVO.CommentHistoryInfo) list.getAdapter().getItem(1);
		assertEquals("Iron Harbor", first.comicTitle);
		assertEquals("The storm!", first.commentText);
		assertEquals(2, first.articleId);
		assertEquals(true, first.isOfficial);

		// performItemClick needs a row view, so getView builds one for position 1 with the list as
		// parent. The click opens a dialog whose second button starts the episode.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_02).performClick();
		// getNextStartedActivity returns the intent the activity started. Its titleNo 101 and
		// articleNo 2 match the row's articleId.
		Intent episode = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailMainActivity.class.getName(), episode.getComponent().getClassName());
		assertEquals(101, episode.getIntExtra("titleNo", 0));
		assertEquals(2, episode.getIntExtra("articleNo", 0));
	}

	@Test
	public void theOwnEmptyHistorySaysSoAndCloses() throws Exception {
		// The inherited open helper starts the activity without a user id, for the account's own
		// history.
		CommentHistoryActivity a = open(CommentHistoryActivity.class);
		waitFor(() -> popup().equals(a.getString(R.string.comment_not_exist_history_text)));
		// The first button closes the popup and also finishes the activity, as isFinishing then
		// reports.
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		assertEquals(true, a.isFinishing());
	}
}
