/*
 * Seeds favourites and bought episodes in the server's account data, a bookmark through the API
 * and a read-history row in the local database. It then checks what each of the official shelf's
 * four side buttons lists.
 */
package jp.drasavia.plus.ui.bookshelf.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import stubdevice.DeviceRunner;
import stubserver.Accounts;

@RunWith(DeviceRunner.class)
public class BookshelfListFragmentTest {

	@Test
	public void theOfficialShelfListsFavouritesBoughtBookmarksAndHistory() throws Exception {
		Intent main = Shelf.start();
		// Only 101 and 102 count on the official shelf, hence "(2)"; 201 and 301 must not appear.
		Accounts.favourites(GlobalInfoUser.accessToken).addAll(List.of(101, 102, 201, 301));
		// Entries are "title:episode": one episode of 101 and two of 102, matching the "1話" and
		// "2話" counts checked below.
		Accounts.bought(GlobalInfoUser.accessToken).addAll(List.of("101:4", "102:3", "102:4"));
		ApiUtil.getIns().addBookmark(103, 2, 120f, new Api.IResponseListener() {
			public void onComplete(String data, Object userData) { }
			public void onError(ConnectState state, String message, String data, Object userData) { throw new AssertionError(message); }
		});
		// Written to the local database, not sent to the server, so the history side shows local
		// reads.
		ArticleReadHistoryDAO.getInstance(RuntimeEnvironment.getApplication()).margeArticleState(
				new ArticleReadHistory(0, 105, 2, "Whisper Line", "", 2, "The Voice", "", "Sota Abe", "Y", new Date()));
		// Lets the asynchronous bookmark request finish before the shelf is opened.
		Shelf.run(500);

		BookshelfListFragment official = Shelf.open(main, 0, 0);
		List<String> favourites = Shelf.texts(official.getView());
		assertTrue(favourites.toString(), favourites.containsAll(List.of("お気に入り(2)", "Iron Harbor", "Mika Sato", "Moonlit Bakery")));
		assertFalse(favourites.contains("Garden of Robots") || favourites.contains("Samurai Ledger"));

		assertTrue(Shelf.select(official, 1).containsAll(List.of("購入済み(2)", "Iron Harbor", "購入済み 1話", "Moonlit Bakery", "購入済み 2話")));
		assertTrue(Shelf.select(official, 2).containsAll(List.of("しおり(1)", "The Ninth Gate", "Stone Keys")));
		List<String> history = Shelf.select(official, 3);
		assertTrue(history.toString(), history.containsAll(List.of("Whisper Line", "The Voice", "Sota Abe")));
	}
}
