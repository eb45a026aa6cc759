/*
 * Seeds three favourites into the server's account data, deletes two of them in the bookshelf edit
 * mode, and checks the server's set, the edit list and the shelf behind it. First it destroys one
 * edit screen before its reply arrives, then builds a second one from the same intent. That second
 * screen must still load all three favourites.
 */
package jp.drasavia.plus.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfListFragment;
import jp.drasavia.plus.ui.bookshelf.activity.Shelf;
import stubdevice.DeviceRunner;
import stubserver.Accounts;

@RunWith(DeviceRunner.class)
public class BookShelfEditModeActivityTest {

	@Test
	public void checkedFavouritesAreDeletedOnTheServerAndLeaveTheShelf() throws Exception {
		Intent main = Shelf.start();
		Set<Integer> favourites = Accounts.favourites(GlobalInfoUser.accessToken);
		// The returned set is the account's live data: additions show up in the server's replies,
		// and the deletions are read back from it at the end.
		favourites.addAll(List.of(101, 102, 104));
		BookshelfListFragment shelf = Shelf.open(main, 0, 0);
		assertTrue(Shelf.texts(shelf.getView()).contains("お気に入り(3)"));

		shadowOf(shelf.getActivity()).clickMenuItem(R.id.edit_bookshelf);
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The menu starts the edit screen for the favourites shelf with action type 0.
		assertEquals(0, edit.getIntExtra("bookshelf_action_type", -1));
		// an edit mode left before its list arrives drops the list
		boolean[] arrived = {false};
		// The listener only raises a flag, so the loop below can wait until the destroyed screen's
		// reply has been delivered.
		EventManager.instance.addEventListener("responsebookshelf", (type, data) -> arrived[0] = true);
		// Created and destroyed at once, so the list request is sent but its reply arrives after
		// the activity is gone.
		Robolectric.buildActivity(BookShelfEditModeActivity.class, edit).create().destroy();
		for (long t = 0; t < 8000 && !arrived[0]; t += 50) Shelf.run(50);
		assertTrue(arrived[0]);
		BookShelfEditModeActivity activity = Robolectric.buildActivity(BookShelfEditModeActivity.class, edit).setup().get();
		Shelf.run(1000);
		ListView list = activity.findViewById(R.id.bookshelf_list_view);
		assertEquals(3, list.getAdapter().getCount());

		// With nothing checked, delete shows a prompt instead of deleting; it is dismissed without
		// any change.
		activity.findViewById(R.id.delete_button).performClick();
		assertTrue(Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).startsWith("削除する"));
		ShadowDialog.getLatestDialog().dismiss();

		// Rows 0 and 2 are checked and row 1 is left, so the final set must be exactly {102}.
		list.getChildAt(0).findViewById(R.id.check_box).performClick();
		list.getChildAt(2).findViewById(R.id.check_box).performClick();
		activity.findViewById(R.id.delete_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		// Gives the delete request, its reply and the list refresh time to complete.
		Shelf.run(1500);

		assertEquals(Set.of(102), favourites);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Shelf.texts(list).contains("Moonlit Bakery"));
		List<String> after = Shelf.texts(shelf.getView());
		// The shelf opened before editing must also update its count and drop the deleted title.
		assertTrue(after.toString(), after.containsAll(List.of("お気に入り(1)", "Moonlit Bakery")) && !after.contains("Iron Harbor"));
	}
}
