/*
 * Taps the heart on a challenge title's episode list and checks that three things agree. These are
 * the list's favourite flag, custom parameter 3 of the counter instance, and the account's
 * favourites as the favourites request returns them. favourites turns that callback request into a
 * plain list by waiting on a done flag. The second test first opens and closes another title's
 * list on top, so the heart must still act on its own screen's title.
 */
package jp.drasavia.ui.main.challenge.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldetix.sdk.VeldeTix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.FavouriteList;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.util.AccountApi;
import tw.drasavia.R;

/** The older episode list's heart (title 201) adds the account's favourite, which the list opened again shows, and removes it. */
public class BestChallengeArticleHeaderBarTest extends AccountCase {

	/** The account's favourites, as favorite/get.nhn lists them. */
	static List<String> favourites() throws Exception {
		List<String> out = new ArrayList<>();
		// A one-element array lets the anonymous callback set the flag, since a captured local
		// must be effectively final.
		boolean[] done = {false};
		AccountApi.requestFavouriteList((int) GlobalInfoUser.userNo, new ApiCallbacks.FavouriteListCallback() {
			public void onFavouriteListLoaded(FavouriteList list) {
				for (FavouriteList.FavouriteItem item : list.items) out.add(item.title);
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return out;
	}

	@Test
	public void theHeartAddsAndRemovesTheFavouriteAndCountsIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestChallengeArticleListActivity.class).putExtra("titleNo", 201);
		BestChallengeArticleListActivity a = Robolectric.buildActivity(BestChallengeArticleListActivity.class, intent).setup().get();
		waitFor(() -> a.mTitleVO != null);
		VeldeTix counter = VeldeTix.getInstance(a);
		// Parameter 3 is read before the tap so its changes can be checked against this value: one
		// more after adding, back to this value after removing.
		long counted = counter.getCustomParameterValue(3);

		a.findViewById(R.id.favority_layout).performClick();
		waitFor(() -> a.mArticleListVO.isFavorite);
		assertEquals(counted + 1, counter.getCustomParameterValue(3));
		assertEquals(List.of("Garden of Robots"), favourites());
		a.finish();

		// the list opened again (its request carries the cheader, no token) shows the heart on: one tap and the confirm remove it
		BestChallengeArticleListActivity b = Robolectric.buildActivity(BestChallengeArticleListActivity.class, intent).setup().get();
		waitFor(() -> b.mTitleVO != null);
		assertTrue(b.mArticleListVO.isFavorite);
		b.findViewById(R.id.favority_layout).performClick();
		// Removal asks for confirmation, and the first dialog button confirms it; adding needed no
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		waitFor(() -> !b.mArticleListVO.isFavorite);
		assertEquals(counted, counter.getCustomParameterValue(3));
		assertEquals(List.of(), favourites());
	}

	@Test
	public void theHeartAddsItsOwnTitleAfterAnotherTitlesListWasOpened() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestChallengeArticleListActivity.class).putExtra("titleNo", 201);
		BestChallengeArticleListActivity a = Robolectric.buildActivity(BestChallengeArticleListActivity.class, intent).setup().get();
		waitFor(() -> a.mTitleVO != null);
		// Rain Diary's list opened on top, then closed
		Intent other = new Intent(intent).putExtra("titleNo", 202);
		BestChallengeArticleListActivity b = Robolectric.buildActivity(BestChallengeArticleListActivity.class, other).setup().get();
		waitFor(() -> b.mTitleVO != null);
		// b is finished before a's heart is tapped, so a acts after another title's list has
		// loaded its own data.
		b.finish();

		a.findViewById(R.id.favority_layout).performClick();
		waitFor(() -> a.mArticleListVO.isFavorite);
		assertEquals(List.of("Garden of Robots"), favourites());
	}
}
