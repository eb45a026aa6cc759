/*
 * Opens the comments of episode 1 of title 201 and checks that the comments appear without any
 * dialog being raised along the way.
 */
package jp.drasavia.ui.main.challenge;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.setting.AccountCase;

public class BestChallengeCommentActivityTest extends AccountCase {

	@Test
	public void theLoginCheckPassesQuietlyAndTheCommentsShow() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BestChallengeCommentActivity.class).putExtra("titleNo", 201).putExtra("articleNo", 1);
		View screen = Robolectric.buildActivity(BestChallengeCommentActivity.class, intent).setup().get().getWindow().getDecorView();
		// the older login check (id /rpc/snslist.nhn), then the account's status and the episode's comments
		waitFor(() -> TabScreens.texts(screen).contains("Cute robots."));
		// No dialog was shown at all, so the login check neither asked anything nor reported an
		// error.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
