/*
 * Checks the older profile's liked, shared and reply lists against what the account did and what
 * the server holds. It also checks that the liked and shared lists hide their progress view when
 * loading fails. The open helper builds each list screen, and rows flattens a list into "title:
 * text" strings so a whole list can be compared in one assertion.
 */
package jp.drasavia.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.ShareListData;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.ui.comment.CommentReplyActivity;
import jp.drasavia.util.AccountApi;
import stubserver.StubServer;
import tw.drasavia.R;

/** The older profile's lists, from the account's likes and shares and from replies.json (replies to ken's comment 5). */
public class PersonalInfoListsTest extends AccountCase {

	static View open(Class<? extends Activity> screen, String key, long number) {
		// The number is always put as an int extra, whatever the caller passes, and every screen
		// also gets an empty usernickname extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, (int) number).putExtra("usernickname", "");
		return Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
	}

	/** The list's rows as "title: text". */
	static List<String> rows(View screen) {
		List<String> titles = TabScreens.texts(screen, R.id.older_row_title), texts = TabScreens.texts(screen, R.id.older_row_text), out = new ArrayList<>();
		// Titles and texts are paired by index, so both views must hold the same number of rows.
		for (int i = 0; i < titles.size(); i++) out.add(titles.get(i) + ": " + texts.get(i));
		return out;
	}

	@Test
	public void eachListIsTheUsersOwnOrItsEmptyState() throws Exception {
		// the guest likes episode 2 of Iron Harbor in the reader and shares the title, of which it has read nothing
		ApiUtil.getIns().sendEventShare(101);
		// One-element arrays are the flags that the callbacks and the wait condition share.
		boolean[] liked = {false}, asking = {false}, shared = {false};
		ApiUtil.getIns().voteGood(101, 2, new Api.IResponseListener() {
			public void onComplete(String response, Object delivery) { liked[0] = true; }
			public void onError(ConnectState type, String message, String response, Object delivery) { }
		});
		// the share has no answer to wait for: ask the list until it holds it
		waitFor(() -> {
			// asking keeps a single fetch in flight. Its callback clears the flag, so after each
			// answer the next pass of the wait starts a new fetch until the share appears.
			if (!asking[0]) {
				asking[0] = true;
				AccountApi.fetchShares((int) GlobalInfoUser.userNo, "", new ApiCallbacks.ShareListCallback() {
					public void onSuccess(ShareListData data) { shared[0] = !data.items.isEmpty(); asking[0] = false; }
				});
			}
			return liked[0] && shared[0];
		});
		// the own profile (no user extra) counts them
		View profile = Robolectric.buildActivity(PersonalInfoGeneralListActivity.class).setup().get().getWindow().getDecorView();
		// Each counter must read 1, for the one like and the one share made above.
		waitFor(() -> TabScreens.texts(profile, R.id.txt_recommend_num).equals(Arrays.asList("1")) && TabScreens.texts(profile, R.id.txt_share_num).equals(Arrays.asList("1")));
		View recommends = open(PersonalInfoRecommendActivity.class, "personal_info_userid", GlobalInfoUser.userNo);
		waitFor(() -> rows(recommends).equals(Arrays.asList("Iron Harbor: Low Tide")));
		View shares = open(PersonalInfoShareActivity.class, "personal_info_userid", GlobalInfoUser.userNo);
		waitFor(() -> rows(shares).equals(Arrays.asList("Iron Harbor: The Ledger")));

		// User 905 is ken. His reply list shows the replies to his comment, and the thread of
		// comment 5 shows the same two replies under their authors' nicknames.
		View kensReplies = open(PersonalInfoReplyActivity.class, "personal_info_userid", 905);
		waitFor(() -> rows(kensReplies).size() == 2);
		assertEquals(Arrays.asList("Iron Harbor: We meet him in episode 2.", "Iron Harbor: The old man with the ledger, I think."), rows(kensReplies));
		View thread = open(CommentReplyActivity.class, "commentNo", 5);
		waitFor(() -> rows(thread).equals(Arrays.asList("rin: We meet him in episode 2.", "mika: The old man with the ledger, I think.")));

		// The account itself has received no replies, so its list shows the empty layout and no
		// rows.
		View ownReplies = open(PersonalInfoReplyActivity.class, "personal_info_userid", GlobalInfoUser.userNo);
		waitFor(() -> ownReplies.findViewById(R.id.empty_layout).isShown());
		assertTrue(rows(ownReplies).isEmpty());
	}

	@Test
	public void aListThatFailsToLoadHidesItsProgress() throws Exception {
		// no connection: the liked and the shared lists' first page fails
		int port = StubServer.start(0);
		StubServer.stop();
		View recommends = open(PersonalInfoRecommendActivity.class, "personal_info_userid", GlobalInfoUser.userNo);
		View shares = open(PersonalInfoShareActivity.class, "personal_info_userid", GlobalInfoUser.userNo);
		waitFor(() -> recommends.findViewById(R.id.progress_layout).getVisibility() == View.GONE && shares.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
		// The server comes back on the same port, so later tests can reach it again.
		StubServer.start(port);
	}
}
