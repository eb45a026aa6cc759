/*
 * Starts the features screen directly and follows both kinds of entry. The feature entry opens a
 * list of its titles, and tapping one starts that title's page. The contest entry opens a pager
 * whose first page describes the contest and whose second lists its entries. named reduces a
 * screen's texts to the known challenge titles, so order checks ignore the other labels.
 */
package jp.drasavia.plus.ui.challenge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;

/** The features and contests (BestChallengeFeatureActivity is started by nothing in the program: the test starts it). */
public class BestChallengeFeatureActivityTest extends TabScreens {

	@Test
	public void listsTheFeaturesTheirTitlesAndTheContests() throws Exception {
		BestChallengeFeatureActivity features = Robolectric.buildActivity(BestChallengeFeatureActivity.class).setup().get();
		waitFor(() -> texts(features.findViewById(R.id.challenge_feature_list)).contains("Cozy stories"));
		// The entries' headings in screen order: the contest, then the feature.
		assertEquals(List.of("Rookie Contest", "Cozy stories"), texts(features.findViewById(R.id.challenge_feature_list), R.id.title_text_view));

		tap(shown(features.findViewById(R.id.challenge_feature_list), "Cozy stories"));
		Intent feature = nextStarted();
		assertEquals(BestChallengeFeatureListActivity.class.getName(), feature.getComponent().getClassName());
		BestChallengeFeatureListActivity titles = Robolectric.buildActivity(BestChallengeFeatureListActivity.class, feature).setup().get();
		waitFor(() -> texts(titles.findViewById(R.id.challenge_feature_detail_grid)).contains("Harbor Cats"));
		assertEquals(List.of("Cozy stories"), texts(titles.findViewById(R.id.challenge_feature_detail_grid), R.id.title_text_view));
		// The grid's other texts are filtered out, leaving the titles in their grid order.
		assertEquals(List.of("Garden of Robots", "Harbor Cats"), named(texts(titles.findViewById(R.id.challenge_feature_detail_grid))));
		tap(shown(titles.findViewById(R.id.challenge_feature_detail_grid), "Harbor Cats"));
		assertEquals(203, ((TitleVO) nextStarted().getSerializableExtra("TITLE_INFO")).titleID);

		waitFor(() -> true);
		tap(shown(features.findViewById(R.id.challenge_feature_list), "Rookie Contest"));
		Intent contest = nextStarted();
		assertEquals(ContestFeatureListActivity.class.getName(), contest.getComponent().getClassName());
		ContestFeatureListActivity contests = Robolectric.buildActivity(ContestFeatureListActivity.class, contest).setup().get();
		ViewPager pages = contests.findViewById(R.id.contest_pager);
		// Waits for page 1 to list all three entries, since the pages load separately.
		waitFor(() -> named(texts(page(pages, 1))).size() == 3);
		assertEquals(List.of("Rookie Contest", "Readers pick the best new series of the season."), texts(page(pages, 0)));
		// The contest's entries, the last updated first.
		assertEquals(List.of("Harbor Cats", "Rain Diary", "Garden of Robots"), named(texts(page(pages, 1))));
	}

	/** The challenge titles among the texts, in their order. */
	static List<String> named(List<String> texts) {
		// The filter keeps the texts' order and duplicates, not the order of this list.
		List<String> names = List.of("Garden of Robots", "Rain Diary", "Harbor Cats");
		return texts.stream().filter(names::contains).toList();
	}
}
