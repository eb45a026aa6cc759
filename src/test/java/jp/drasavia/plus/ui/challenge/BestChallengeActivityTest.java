/*
 * Opens the best challenge screen from its link and checks the ranking page. The default ranking
 * is shown first; picking a genre with no titles shows the no-data view, and a genre with one
 * title lists only that title. Tapping that title starts its page with its title number and
 * viewtype. After the server stops, a failed genre load must leave the screen's view count back
 * where it was. The second test checks that a link title matching no tab leaves the pager on its
 * first tab.
 */
package jp.drasavia.plus.ui.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.utils.UrlSchemeUtil;
import stubserver.StubServer;

public class BestChallengeActivityTest extends TabScreens {

	@Test
	public void ranksTheChallengeTitlesByGenre() throws Exception {
		UrlSchemeUtil.parse(RuntimeEnvironment.getApplication(), "comicotw://bestchallenge").execute();
		Intent opened = nextStarted();
		BestChallengeActivity challenge = Robolectric.buildActivity(BestChallengeActivity.class, opened).setup().get();
		ViewPager pages = challenge.findViewById(R.id.viewpager);
		// Waits for at least two rows, so that the subList below cannot fail on a short list.
		waitFor(() -> texts(page(pages, 0), R.id.cell_list_title_title).size() >= 2);
		// All genres, the most read by male readers first (the rows on screen).
		assertEquals(List.of("Garden of Robots", "Harbor Cats"), texts(page(pages, 0), R.id.cell_list_title_title).subList(0, 2));

		View genres = challenge.findViewById(R.id.genre_select_view);
		tap(challenge.findViewById(R.id.genre_text_layout));
		waitFor(genres::isShown);
		tap(shown(genres, "Mystery"));
		// A genre with no titles shows the page's no-data view instead of rows.
		waitFor(() -> page(pages, 0).findViewById(R.id.challenge_rank_page_no_data).isShown());
		assertEquals("Mystery", texts(challenge.findViewById(R.id.genre_text_layout)).get(0));
		assertTrue("no challenge title is a mystery", texts(page(pages, 0), R.id.cell_list_title_title).isEmpty());

		tap(challenge.findViewById(R.id.genre_text_layout));
		waitFor(genres::isShown);
		tap(shown(genres, "Comedy"));
		waitFor(() -> texts(page(pages, 0), R.id.cell_list_title_title).contains("Harbor Cats"));
		assertEquals(List.of("Harbor Cats"), texts(page(pages, 0), R.id.cell_list_title_title));
		tap(shown(page(pages, 0), "Harbor Cats"));
		Intent title = nextStarted();
		// The title page takes its title as a serialized TitleVO; 203 is the tapped title's
		// number.
		assertEquals(203, ((TitleVO) title.getSerializableExtra("TITLE_INFO")).titleID);
		assertEquals("BestChallenge", title.getStringExtra("viewtype"));

		// With no connection the genre's lists fail, and the progress layer over the screen goes again.
		ViewGroup content = challenge.findViewById(android.R.id.content);
		// Counted before the failing request, so the wait below can tell that the progress layer
		// was added and removed again.
		int views = content.getChildCount();
		StubServer.stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		tap(challenge.findViewById(R.id.genre_text_layout));
		waitFor(genres::isShown);
		tap(shown(genres, "Mystery"));
		// Once the requests fail, the count returns to its earlier value.
		waitFor(() -> content.getChildCount() == views);
		assertEquals(views, content.getChildCount());
	}

	@Test
	public void aLinkTitleThatNamesNoTabKeepsTheFirstTab() throws Exception {
		UrlSchemeUtil.parse(RuntimeEnvironment.getApplication(), "comicotw://bestchallenge?title=zzz").execute();
		BestChallengeActivity challenge = Robolectric.buildActivity(BestChallengeActivity.class, nextStarted()).setup().get();
		// The genre bar takes its listener when the categories are in, just before the jump to the link's tab.
		waitFor(() -> challenge.findViewById(R.id.genre_text_layout).hasOnClickListeners());
		// "zzz" names no tab, so the pager keeps item 0 after the jump.
		assertEquals(0, ((ViewPager) challenge.findViewById(R.id.viewpager)).getCurrentItem());
	}
}
