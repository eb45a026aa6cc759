/*
 * Opens the bookshelf at index 1, page 1 for a new guest with nothing saved. It checks that the
 * list is hidden and the empty bookmark texts are shown, and that side button 0 shows the empty
 * favourites text.
 */
package jp.drasavia.plus.ui.bookshelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubdevice.DeviceRunner;

/** A start case of its own (the app keeps static state), as BookshelfListFragmentTest. */
@RunWith(DeviceRunner.class)
public class BookshelfEmptyTest {

	@Test
	public void anEmptyShelfShowsTheEmptyViewInsteadOfTheList() throws Exception {
		BookshelfListFragment challenge = Shelf.open(Shelf.start(), 1, 1);
		assertEquals(View.GONE, challenge.mRecyclerView.getVisibility());
		assertTrue(Shelf.texts(challenge.getView()).containsAll(List.of("しおりはまだありません", "読んでいる話にしおりを挟むと、ここに並びます。")));
		assertTrue(Shelf.select(challenge, 0).contains("お気に入りはまだありません"));
	}
}
