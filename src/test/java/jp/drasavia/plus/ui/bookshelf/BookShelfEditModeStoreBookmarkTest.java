/*
 * Adds two store bookmarks and one official bookmark through the app's API, then checks every row
 * on the store shelf's edit screen and deletes them. The account must keep only the official
 * bookmark, and the edit screen must fall back to its empty text.
 */
package jp.drasavia.plus.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfListFragment;
import jp.drasavia.plus.ui.bookshelf.activity.Shelf;
import stubdevice.DeviceRunner;
import stubserver.Accounts;

/** The store shelf's bookmarks: all of them chosen and deleted leave the other shelves' bookmarks, and the empty view. */
@RunWith(DeviceRunner.class)
public class BookShelfEditModeStoreBookmarkTest {

	@Test
	public void deletingAllStoreBookmarksKeepsTheOfficialOnes() throws Exception {
		Intent main = Shelf.start();
		// Any API error fails the test at once; successful replies are ignored.
		Api.IResponseListener added = new Api.IResponseListener() {
			public void onComplete(String data, Object userData) { }
			public void onError(ConnectState state, String message, String data, Object userData) { throw new AssertionError(message); }
		};
		ApiUtil.getIns().addStoreBookmark(301, 2, 5, added);
		ApiUtil.getIns().addStoreBookmark(302, 1, 3, added);
		ApiUtil.getIns().addBookmark(101, 1, 40f, added);
		// The three adds are asynchronous, so this waits for their replies before the shelf is
		// opened.
		Shelf.run(1000);

		BookshelfListFragment store = Shelf.open(main, 2, 2);
		assertTrue(Shelf.texts(store.getView()).containsAll(List.of("Samurai Ledger", "Volume 2", "Quiet Stars", "Part 1")));
		shadowOf(store.getActivity()).clickMenuItem(R.id.edit_bookshelf);
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BookShelfEditModeActivity activity = Robolectric.buildActivity(BookShelfEditModeActivity.class, edit).setup().get();
		Shelf.run(1000);
		// Only the two store bookmarks are listed; the bookmark on title 101 belongs to the
		// official shelf.
		assertEquals(2, ((ListView) activity.findViewById(R.id.bookshelf_list_view)).getAdapter().getCount());

		// delete_all checks every row, delete asks for confirmation, and the first dialog button
		// accepts.
		activity.findViewById(R.id.delete_all_button).performClick();
		activity.findViewById(R.id.delete_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		Shelf.run(1500);

		// Bookmarks are kept as "title:episode", so "101:1" is the official bookmark added above
		// with title 101, episode 1.
		assertEquals(Set.of("101:1"), Accounts.bookmarks(GlobalInfoUser.accessToken));
		assertTrue(Shelf.texts(activity.getWindow().getDecorView()).contains("しおりはまだありません"));
	}
}
