/*
 * Tests store search. Setting the field's text alone starts a search, and the matches are listed
 * in the container. A word with no match shows the not-found text and clears the list. A failed
 * request shows the network error toast, and a later word is answered once the connection is back.
 */
package jp.drasavia.plus.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.TabScreens;
import stubserver.StubServer;

public class StoreSearchActivityTest extends TabScreens {

	@Test
	public void searchesTheStoreByTitleOrAuthor() throws Exception {
		StoreSearchActivity search = Robolectric.buildActivity(StoreSearchActivity.class).setup().get();
		EditText field = search.findViewById(R.id.search_src_text);
		// Waiting for the genre list first means the screen's own start-up request has finished
		// before any word is typed.
		waitFor(() -> texts(search.findViewById(R.id.genre_select_view)).contains("Romance"));

		// No submit is needed: changing the text starts the search.
		field.setText("noda");
		waitFor(() -> texts(search.findViewById(R.id.container), R.id.cell_list_title_title).contains("Quiet Stars"));
		assertEquals(List.of("Quiet Stars"), texts(search.findViewById(R.id.container), R.id.cell_list_title_title));

		field.setText("zzz");
		waitFor(() -> search.findViewById(R.id.not_found_text).isShown());
		// The earlier result must be cleared as well, not just covered by the not-found text.
		assertTrue(texts(search.findViewById(R.id.container), R.id.cell_list_title_title).isEmpty());

		// A request that fails says so, and the word is asked again once the connection is back.
		int port = StubServer.start(0);
		// Closing the port makes the request for "sam" fail with no connection.
		StubServer.stop();
		field.setText("sam");
		// The latest toast is compared with the app's network error string, so the failure is
		// shown to the user.
		waitFor(() -> search.getString(R.string.network_connect_err_msg).equals(ShadowToast.getTextOfLatestToast()));
		StubServer.start(port);
		// After the restart, a new word is typed and its request succeeds, giving a single match.
		field.setText("samu");
		waitFor(() -> !texts(search.findViewById(R.id.container), R.id.cell_list_title_title).isEmpty());
		assertEquals(List.of("Samurai Ledger"), texts(search.findViewById(R.id.container), R.id.cell_list_title_title));
	}
}
