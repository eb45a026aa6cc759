/*
 * Sends ApiUtil's rental and purchase requests directly, then checks the answers and how the title
 * page shows them. `call` wraps one request in a listener and returns "ok", the coinUseToken in
 * the response, or the error message. `status` scrolls the episode list and reports whether a cell
 * shows "Rented until" or "Bought". The test uses the wait-free key twice, then moves
 * TitleRoutes.shift 49 hours ahead so the rental ends and the key returns. Each coin purchase uses
 * its own freshly fetched token, because a token already spent is refused.
 */
package jp.drasavia.plus.ui.article;

import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.open;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.page;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.text;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.ui.activity.Launcher;
import stubserver.TitleRoutes;

/**
 * Renting and buying single episodes as the reader asks for them (ApiUtil), seen on the title page: the wait-free key
 * and its timer, a coin rental's end, and a purchase the balance cannot cover.
 */
public class ArticleListKeyTest extends Launcher {

	/** The answer to one request: "ok" or the server's message. */
	static String call(java.util.function.Consumer<Api.IResponseListener> request) throws Exception {
		AtomicReference<String> answer = new AtomicReference<>();
		request.accept(new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				// The greedy pattern matches the whole response and keeps only the token, so
				// {"coinUseToken":"ab12"} becomes ab12; any other successful answer becomes "ok".
				answer.set(response.contains("coinUseToken") ? response.replaceAll(".*\"coinUseToken\":\"(\\w+)\".*", "$1") : "ok");
			}

			@Override
			public void onError(ConnectState state, String message, String response, Object delivery) {
				answer.set(message);
			}
		});
		// The result of until is ignored: after 5 s with no answer, call returns null and the
		// caller's assertion fails.
		until(5000, () -> answer.get() != null);
		return answer.get();
	}

	static String status(Activity a, String episode) {
		androidx.recyclerview.widget.RecyclerView list = a.findViewById(R.id.recyclerView);
		// Scrolls 400 px so that the lower episode cells are laid out and can be found among the
		// children.
		list.scrollBy(0, 400);
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View cell = list.getChildAt(i);
			android.widget.TextView t = cell.findViewById(R.id.cell_article_title);
			// Gives "rented", "bought" or "" for neither, and null when the episode's cell is not
			// among the laid-out children.
			if (t != null && episode.contentEquals(t.getText())) return shows(cell, "Rented until") ? "rented" : shows(cell, "Bought") ? "bought" : "";
		}
		return null;
	}

	@Test
	public void waitFreeKeyRentalsAndCoinsForSingleEpisodes() throws Exception {
		Activity a = open(101);
		assertTrue(until(8000, () -> "1".equals(text(a, R.id.articlelist_ticket_count))));
		assertEquals("ok", call(l -> ApiUtil.getIns().useKeyUrl(101, 4, 101004, false, l)));
		// A second use of the key right away is refused with the server's waiting-time message.
		assertEquals("The next free key comes in 1440 minutes.", call(l -> ApiUtil.getIns().useKeyUrl(101, 4, 101004, false, l)));

		Activity b = page(101);
		assertTrue(until(8000, () -> "0".equals(text(b, R.id.articlelist_ticket_count))));
		// The bar gauge's content description shows the 24-hour wait until the next key.
		assertEquals("24 hours to the next free key", b.findViewById(R.id.articlelist_bargauge).getContentDescription());
		assertEquals("rented", status(b, "Customs"));

		// 49 hours is 49 * 3,600,000 = 176,400,000 ms, past both the rental and the key's wait.
		TitleRoutes.shift = 49 * 3600_000L;
		Activity c = page(101);
		assertTrue(until(8000, () -> "1".equals(text(c, R.id.articlelist_ticket_count))));
		assertEquals("", status(c, "Customs"));

		String token = call(l -> ApiUtil.getIns().getPurchasePublishInfo(l));
		assertEquals("ok", call(l -> ApiUtil.getIns().purchaseArticleUseCoinRentalUrl(102, 3, 102003, 1, token, false, l)));
		// The token was spent by the rental above, so reusing it is refused as expired.
		assertEquals("The coin request has expired. Please try again.", call(l -> ApiUtil.getIns().purchaseContent(102, 4, 102004, 2, token, false, false, l)));
		String next = call(l -> ApiUtil.getIns().getPurchasePublishInfo(l));
		assertEquals("ok", call(l -> ApiUtil.getIns().purchaseContent(102, 4, 102004, 2, next, false, false, l)));
		String last = call(l -> ApiUtil.getIns().getPurchasePublishInfo(l));
		// A third purchase with its own token is refused for a one-coin shortfall.
		assertEquals("You need 1 more coins.", call(l -> ApiUtil.getIns().purchaseContent(103, 4, 103004, 3, last, false, false, l)));

		Activity d = page(102);
		// Title 102's list shows the bought episode and the coin rental made above.
		assertTrue(until(8000, () -> "bought".equals(status(d, "Salt"))));
		assertEquals("rented", status(d, "Sugar"));
	}
}
