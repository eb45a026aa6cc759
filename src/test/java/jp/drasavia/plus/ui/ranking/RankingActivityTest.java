/*
 * Tests the official ranking screen, where each tab is a ViewPager page. The first tab lists
 * titles by readership. The fifth tab lists genres with counts, and tapping a genre shows its
 * titles. Tapping a title opens the title screen. A second case opens the screen from a link whose
 * title names no tab. The page, texts, tap, shown and nextStarted helpers come from TabScreens.
 */
package jp.drasavia.plus.ui.ranking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;

public class RankingActivityTest extends TabScreens {

	@Test
	public void ranksTheOfficialTitlesByReadersAndByGenre() throws Exception {
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		ViewPager pages = ranking.findViewById(R.id.viewpager);
		// The first page's rows load asynchronously, so it waits for at least three title cells
		// before comparing the top three.
		waitFor(() -> texts(page(pages, 0), R.id.cell_list_title_title).size() >= 3);
		// The rows on screen: the most read by male readers first.
		assertEquals(List.of("The Ninth Gate", "Iron Harbor", "Lantern Street"), texts(page(pages, 0), R.id.cell_list_title_title).subList(0, 3));

		((TabLayout) ranking.findViewById(R.id.tabs)).getTabAt(4).select();
		// The fifth page may not exist until its tab is selected and its data arrives, hence the
		// null check before its texts are read.
		waitFor(() -> page(pages, 4) != null && texts(page(pages, 4)).contains("Drama(2)"));
		View genres = page(pages, 4);
		// The official titles by genre, a title under each of its genres.
		assertEquals(List.of("Action(2)", "Romance(2)", "Fantasy(2)", "Comedy(3)", "Mystery(3)", "Drama(2)"), texts(genres));

		// Tapping a genre lists that genre's titles in the same view, so the same genres view is
		// then waited on and read.
		tap(shown(genres, "Romance(2)"));
		waitFor(() -> texts(genres).contains("Skyward Letters"));
		assertEquals(List.of("Moonlit Bakery", "Skyward Letters"), texts(genres, R.id.cell_list_title_title));
		tap(shown(genres, "Skyward Letters"));
		// The started intent carries a serialized TitleVO under TITLE_INFO, and its titleID
		// identifies the title that was opened.
		assertEquals(106, ((TitleVO) nextStarted().getSerializableExtra("TITLE_INFO")).titleID);
	}

	@Test
	public void aLinkTitleThatNamesNoTabKeepsTheFirstTab() throws Exception {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class).putExtra(RankingActivity.PARAM_KEY_TITLE, "zzz");
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, link).setup().get();
		// The categories' arrival is what makes the screen jump to the link's tab.
		waitFor(() -> ranking.mCategory != null);
		// Once the categories are set, the pager must still show item 0, because "zzz" matches no
		// tab.
		assertEquals(0, ((ViewPager) ranking.findViewById(R.id.viewpager)).getCurrentItem());
	}
}
