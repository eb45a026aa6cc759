/*
 * Checks that the paged Home menu sources give the same title IDs in the same order whether they
 * are read as one page of 50 or as a first page of two followed by pages of two. It also checks
 * that refreshing the ranking listing shows the same titles again. The pages helper drives a
 * PageKeyedDataSource by hand: it calls loadInitial, then calls loadAfter with the key each
 * callback returns. Results arrive asynchronously, so it calls idle() between requests. ids
 * reduces each list to titleIDs so that whole lists can be compared in order.
 */
package jp.drasavia.plus.ui.main.fragment.recommend;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;
import androidx.paging.PagedList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import jp.drasavia.plus.data.MenuVo;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.main.fragment.home.HomeInfoRepository;
import jp.drasavia.plus.ui.main.fragment.ranking.RankingListDataSource;
import jp.drasavia.plus.utils.Listing;
import jp.drasavia.ui.activity.Launcher;

/** The Home menu pages fill in page by page as the list scrolls (each title once, in the server's order), and load again on pull-to-refresh. */
public class RecommendListDataSourceTest extends Launcher {

	/** Loads a first page of the given size, then more pages of two. */
	static <T> List<T> pages(PageKeyedDataSource<Integer, T> source, int first, int pages) throws Exception {
		List<T> got = new ArrayList<>();
		// A one-element array lets the anonymous callbacks store the next page key; while it is
		// still null, no initial page has arrived.
		Integer[] key = {null};
		source.loadInitial(new PageKeyedDataSource.LoadInitialParams<>(first, false), new PageKeyedDataSource.LoadInitialCallback<Integer, T>() {
			// The overload with position and total forwards to the plain one, so both result forms
			// are collected the same way.
			@Override public void onResult(@NonNull List<T> data, int position, int total, Integer previous, Integer next) { onResult(data, previous, next); }
			@Override public void onResult(@NonNull List<T> data, Integer previous, Integer next) { got.addAll(data); key[0] = next; }
		});
		// Waits at most 40 rounds of idle() for the first page and stops as soon as a next key is
		// stored.
		for (int t = 0; t < 40 && key[0] == null; t++) idle();
		// With pages = 5, the loop runs for i = 1 to 4, so four loadAfter calls follow the first
		// page. Each asks for two items after the key the previous callback stored.
		for (int i = 1; i < pages; i++) {
			// The list size before the call is the signal: the wait below ends once the callback
			// has appended anything.
			int before = got.size();
			source.loadAfter(new PageKeyedDataSource.LoadParams<>(key[0], 2), new PageKeyedDataSource.LoadCallback<Integer, T>() {
				@Override public void onResult(@NonNull List<T> data, Integer next) { got.addAll(data); key[0] = next; }
			});
			// If a page comes back empty, the size never changes and this wait runs all 40 rounds.
			for (int t = 0; t < 40 && got.size() == before; t++) idle();
		}
		return got;
	}

	/**
	 * The sleep gives background requests time to reply, and idling the paused main looper by 50
	 * ms runs the callbacks they posted.
	 */
	static void idle() throws InterruptedException {
		Thread.sleep(50);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	static <T> List<Integer> ids(List<T> list, Function<T, Integer> id) {
		List<Integer> out = new ArrayList<>();
		for (T t : list) out.add(id.apply(t));
		return out;
	}

	@Test
	public void recommendAndRankingPagesListEachTitleOnce() throws Exception {
		MenuVo newList = new MenuVo("comic", 3, "new", "New", "comic");
		// The single page of 50 is the reference order. The five-page read must match it exactly,
		// so no title is repeated or skipped at a page boundary.
		List<Integer> all = ids(pages(new RecommendListDataSource(newList), 50, 1), t -> t.titleID);
		assertEquals(all, ids(pages(new RecommendListDataSource(newList), 2, 5), t -> t.titleID));

		MenuVo ranking = new MenuVo("comic", 2, "ranking", "Ranking", "comic");
		List<Integer> ranked = ids(pages(new RankingListDataSource(ranking), 50, 1), t -> t.titleID);
		assertEquals(ranked, ids(pages(new RankingListDataSource(ranking), 2, 5), t -> t.titleID));
		// Five titles with a first page of two and later pages of two reach the third page, so the
		// comparisons really cross page boundaries.
		assertEquals(true, all.size() >= 5 && ranked.size() >= 5);
	}

	@Test
	public void pullToRefreshLoadsTheRankingAgain() throws Exception {
		// The repository's Listing bundles a LiveData of paged lists with a refresh action.
		Listing<OfficialRankingListVO.RankingTitleVO> listing = new HomeInfoRepository(RuntimeEnvironment.getApplication())
				.postsRankingInfo(new MenuVo("comic", 2, "ranking", "Ranking", "comic"));
		List<PagedList<OfficialRankingListVO.RankingTitleVO>> shown = new ArrayList<>();
		// observeForever needs no lifecycle owner, and each emitted PagedList is recorded in
		// order.
		listing.getPagedList().observeForever(shown::add);
		for (int t = 0; t < 60 && (shown.isEmpty() || shown.get(0).isEmpty()); t++) idle();
		// Refresh is invoked only once the first list has filled, so the second emission can only
		// come from the refresh.
		listing.getRefresh().invoke();
		for (int t = 0; t < 60 && (shown.size() < 2 || shown.get(1).isEmpty()); t++) idle();
		// Exactly two emissions are expected: the first load and the refresh.
		assertEquals(2, shown.size());
		assertEquals(ids(shown.get(0), t -> t.titleID), ids(shown.get(1), t -> t.titleID));
	}
}
