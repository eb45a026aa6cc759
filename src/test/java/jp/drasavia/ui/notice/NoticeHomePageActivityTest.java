/*
 * Checks the notice centre in two states. As a guest it shows only the empty message. After Yuki
 * logs in and comments on title 101 episode 1, a reply row appears, and tapping it opens that
 * comment's thread. The answer helper turns each app request into a blocking call that returns the
 * response's data object, so login, comment and delete run strictly in order.
 */
package jp.drasavia.ui.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.Consumer;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.ui.comment.CommentReplyActivity;
import tw.drasavia.R;

/** The notice centre of the member Yuki, to whose comment on Iron Harbor's first episode replies.json has ken reply. */
public class NoticeHomePageActivityTest extends AccountCase {

	/** The app's own request; its answer's data, once it has come. */
	static JSONObject answer(Consumer<Api.IResponseListener> request) throws Exception {
		// A one-slot array lets the anonymous listener hand the parsed data back out of the
		// callback.
		JSONObject[] data = {null};
		request.accept(new Api.IResponseListener() {
			public void onComplete(String response, Object delivery) {
				try { data[0] = new JSONObject(response).getJSONObject("data"); } catch (Exception e) { throw new IllegalStateException(e); }
			}
			// Errors are ignored, so a failed request leaves the slot null and the wait below
			// never sees data.
			public void onError(ConnectState type, String message, String response, Object delivery) { }
		});
		waitFor(() -> data[0] != null);
		return data[0];
	}

	@Test
	public void aReplyToTheAccountsCommentIsARowThatOpensItsThread() throws Exception {
		// the guest has no comments: the empty list says so
		NoticeHomePageActivity none = Robolectric.buildActivity(NoticeHomePageActivity.class).setup().get();
		waitFor(() -> none.findViewById(R.id.empty_layout).isShown());
		assertEquals(List.of("お知らせはまだありません"), TabScreens.texts(none.findViewById(R.id.empty_layout)));

		answer(l -> ApiUtil.getIns().setLogin("yuki@example.com", "yukiyuki", l));
		// The comment is added only once the global guest flag has flipped, so it is posted as the
		// member.
		waitFor(() -> !GlobalInfoUser.isGuest);
		int commentNo = answer(l -> ApiUtil.getIns().addComment(101, 1, "The harbor at dawn.", l)).getInt("commentNo");

		NoticeHomePageActivity a = Robolectric.buildActivity(NoticeHomePageActivity.class).setup().get();
		ListView list = a.findViewById(R.id.notice_listview);
		waitFor(() -> TabScreens.texts(list, R.id.older_row_title).equals(List.of("ken replied on Iron Harbor: Same here, the harbor at dawn!")));
		// The reply's words sit in the row's title line, and its second line is empty.
		assertEquals(List.of(""), TabScreens.texts(list, R.id.older_row_text));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Peeking leaves the started intent queued, so the next line can take it once the click
		// has started the thread.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent thread = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentReplyActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(List.of(commentNo, 101, 1), List.of(thread.getIntExtra("commentNo", 0), thread.getIntExtra("titleNo", 0), thread.getIntExtra("articleNo", 0)));

		// the comment deleted, its row is refused with the server's message
		answer(l -> ApiUtil.getIns().removeComment(commentNo, l));
		// Clicking the same row again now meets the server's answer for a deleted comment. The
		// screen shows that answer as an alert instead of opening the thread.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("The comment was deleted.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
