/*
 * Seeds the local read history with old rows for titles 1001 to 1051. It then opens locked episode
 * 101:5 and closes it, opens 101:2, scrolls 1500 px and closes that too. Each close goes through
 * the controller's pause, stop and destroy, as leaving the screen does. The local tables
 * (ArticleDAO, ArticleReadHistoryDAO) and the server's account record are then checked.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.ArticleReadHistoryDAO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import stubserver.Accounts;

public class ReadStateTest extends Reader {

	/** Leaving a read episode keeps its state, position and history (on top of a history past its 50 rows), and the server's read list has it; a locked episode that was not opened keeps none. */
	@Test
	public void leavingAnEpisodeSavesItsReadState() throws Exception {
		// 1001 through 1051 inclusive is 51 rows.
		for (int titleNo = 1001; titleNo <= 1051; titleNo++) {
			// Each seeded row is dated at the epoch with Date(0), under the Toon service code.
			ArticleReadHistoryDAO.getInstance(RuntimeEnvironment.getApplication()).margeArticleState(
					new ArticleReadHistory(ArticleDAO.Service.Toon.getCode(), titleNo, 0, "Old", "", 1, "Old", "", "", "N", new Date(0)));
		}
		ActivityController<DetailMainActivity> locked = open(101, 5);
		locked.pause().stop().destroy();
		ActivityController<DetailMainActivity> reader = open(101, 2);
		((ComicFragment) reader.get().mFragment).mScrollView.scrollTo(0, 1500);
		// The 300 ms idle lets the scroll position register before the screen is left.
		waitFor(() -> false, 300);
		reader.pause().stop().destroy();
		// The 500 ms after destroy lets saving finish before the tables are read.
		waitFor(() -> false, 500);

		ArticleDAO articles = ArticleDAO.getInstance(RuntimeEnvironment.getApplication());
		// No state row exists for the episode that stayed behind its popup.
		assertNull(articles.selectArticle(ArticleDAO.Service.Toon, 101, 5));
		ArticleState read = articles.selectArticle(ArticleDAO.Service.Toon, 101, 2);
		assertEquals("Iron Harbor", read.getTitleName());
		// The percent is above 0 because of the 1500-px scroll.
		assertTrue(read.getPercent() > 0);
		ArticleReadHistory last = ArticleReadHistoryDAO.getInstance(RuntimeEnvironment.getApplication())
				.selectArticleListFromServiceCode(ArticleDAO.Service.Toon.getCode()).get(0);
		assertEquals("101:2 Low Tide", last.getTitleNo() + ":" + last.getArticleNo() + " " + last.getArticleName());
		// The server lists only 101:2 as read, with no coins and nothing bought.
		assertEquals("[coin 0 bought [] read [101:2]]", Accounts.state().toString());
	}
}
