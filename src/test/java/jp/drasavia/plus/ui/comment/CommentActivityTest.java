/*
 * Exercises the comment screen of title 101 as the reader opens it. It covers the newest and best
 * tabs with paging on scroll, reloading after recreation, the guest prompt, refusal of a blank
 * comment, posting and deleting as a member, and liking, reporting and hiding. openComments builds
 * the screen with the reader's extras; page finds a tab's fragment view through the pager adapter;
 * tab turns the adapter's items into "nickname: text". Taps that must register twice are separated
 * by run(600) to get past the click block. Tests that need a member call
 * RegistrationActivityTest.register and wait for GlobalInfoUser.isGuest to clear.
 */
package jp.drasavia.plus.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.CommentVO;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivityTest;

/** An episode's comments as the reader's menu opens them (title 101 of the stand-in's comments.json: 18 on episode 1, 1 on episode 2). */
public class CommentActivityTest extends AccountCase {

	/**
	 * An official episode ("N" challenge flag) with comments enabled, on the given episode of
	 * title 101.
	 */
	static CommentActivity openComments(int articleNo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("action_type", "MANGA_COMMENT_ACTION").putExtra("titleNo", 101).putExtra("articleNo", articleNo)
				.putExtra("CHALLENGE_FLAG", "N").putExtra("ENABLECOMMENT", true);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	static View page(CommentActivity a, int index) {
		ViewPager pager = a.findViewById(R.id.viewpager);
		// The fragment is found by position through the adapter, so tab 0 is newest and tab 1 is
		// best.
		return ((CommentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, index).getView();
	}

	/** The comments the tab's list holds, as "nickname: text". */
	static List<String> tab(CommentActivity a, int index) {
		// Reads the adapter rather than the row views, so rows not laid out still count.
		ListView list = page(a, index).findViewById(R.id.refresh_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CommentVO c = (CommentVO) list.getAdapter().getItem(i);
			out.add(c.nickname + ": " + c.text);
		}
		return out;
	}

	/** Runs the main looper for ms (the app ignores a second tap within its click block). */
	static void run(long ms) throws InterruptedException {
		// Advances in 50 ms steps of real sleep plus looper time, so ms is rounded up to a
		// multiple of 50.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void newestAndBestTabsFromTheServerWithMorePagesOnScroll() throws Exception {
		CommentActivity a = openComments(1);
		// The first page holds 15 comments per tab out of the episode's 18.
		waitFor(() -> tab(a, 0).size() == 15 && tab(a, 1).size() == 15);
		assertEquals("rei: The captain again!", tab(a, 0).get(0));
		assertEquals("kai: Colours are lovely.", tab(a, 0).get(1));
		assertEquals("rin: Best opening this year.", tab(a, 1).get(0));
		assertEquals("mika: The ledger scene was great.", tab(a, 1).get(1));
		ListView newest = page(a, 0).findViewById(R.id.refresh_list);
		// Moving to the last of the 15 rows and populating them requests the next page, bringing
		// the count to 18.
		newest.setSelection(14);
		shadowOf(newest).populateItems();
		waitFor(() -> tab(a, 0).size() == 18);
		assertEquals("harbor_fan: What a start!", tab(a, 0).get(17));
	}

	@Test
	public void theNewestTabKeepsItsCommentsWhenTheScreenTurns() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("action_type", "MANGA_COMMENT_ACTION").putExtra("titleNo", 101).putExtra("articleNo", 1)
				.putExtra("CHALLENGE_FLAG", "N").putExtra("ENABLECOMMENT", true);
		ActivityController<CommentActivity> screen = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		waitFor(() -> tab(screen.get(), 0).size() == 15);
		ListView newest = page(screen.get(), 0).findViewById(R.id.refresh_list);
		newest.setSelection(14);
		shadowOf(newest).populateItems();
		waitFor(() -> tab(screen.get(), 0).size() == 18);
		// the kept list fragment builds its list anew: it reads the newest comments from the start again
		screen.recreate();
		// At least 15 rather than 18, as the rebuilt list starts again from the first page.
		waitFor(() -> tab(screen.get(), 0).size() >= 15);
		assertEquals("rei: The captain again!", tab(screen.get(), 0).get(0));
	}

	@Test
	public void aGuestIsAskedToRegisterAnEmptyCommentIsRefusedAndAMemberWritesAndDeletes() throws Exception {
		CommentActivity a = openComments(2);
		waitFor(() -> tab(a, 0).size() == 1);
		page(a, 0).findViewById(R.id.writeComment).performClick();
		// A guest's write tap opens a dialog screen instead of posting.
		assertEquals(DialogActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		RegistrationActivityTest.register("nao@example.com", "secret123", "Nao");
		waitFor(() -> !GlobalInfoUser.isGuest);
		CommentActivity b = openComments(2);
		waitFor(() -> tab(b, 0).size() == 1);
		View box = page(b, 0);
		((TextView) box.findViewById(R.id.comment_input_box)).setText("\n\n");
		// Waits past the click block so that the write tap below is not ignored.
		run(600);
		box.findViewById(R.id.writeComment).performClick();
		assertEquals(b.getString(R.string.popup_comment_not_blank), ShadowToast.getTextOfLatestToast());

		((TextView) box.findViewById(R.id.comment_input_box)).setText("Great & fun 100%");
		run(600);
		box.findViewById(R.id.writeComment).performClick();
		// The first button of the confirm dialog sends the comment.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		waitFor(() -> !tab(b, 0).isEmpty() && tab(b, 0).get(0).equals("Nao: Great & fun 100%"));
		// an official episode takes one comment per member: the input closes and the page says so
		waitFor(() -> b.getString(R.string.comment_input_olny_onece_caution).equals(((TextView) box.findViewById(R.id.comment_input_caution)).getText().toString()));
		assertEquals(View.GONE, box.findViewById(R.id.comment_input_box).getVisibility());
		assertEquals(View.GONE, box.findViewById(R.id.writeComment).getVisibility());
		// The new comment sits above the episode's one earlier comment.
		assertEquals(List.of("Nao: Great & fun 100%", "mika: The storm!"), tab(b, 0));

		ListView newest = page(b, 0).findViewById(R.id.refresh_list);
		// Builds row 0 fresh; only the member's own comment shows the delete button.
		View own = newest.getAdapter().getView(0, null, newest);
		assertEquals(View.VISIBLE, own.findViewById(R.id.commentDeleteBtn).getVisibility());
		run(600);
		own.findViewById(R.id.commentDeleteBtn).performClick();
		// The alert's positive button confirms, leaving just the earlier comment.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab(b, 0).equals(List.of("mika: The storm!")));
	}

	@Test
	public void aMemberLikesOnceReportsOnceAndHidesAComment() throws Exception {
		RegistrationActivityTest.register("aya@example.com", "secret123", "Aya");
		waitFor(() -> !GlobalInfoUser.isGuest);
		CommentActivity a = openComments(1);
		waitFor(() -> tab(a, 1).size() == 15);
		ListView best = page(a, 1).findViewById(R.id.refresh_list);
		// Row 1 of the best tab starts with 9 likes.
		View mika = best.getAdapter().getView(1, null, best);
		TextView good = mika.findViewById(R.id.goodText);
		assertEquals("9", good.getText().toString());
		good.performClick();
		waitFor(() -> good.getText().toString().equals("10"));
		run(600);
		// This second tap comes after the click block, so the count staying at 10 shows a comment
		// can be liked only once.
		good.performClick();
		run(1000);
		assertEquals("10", good.getText().toString());
		// A new screen reloads from the server, so goodCount 10 shows the like was stored.
		CommentActivity b = openComments(1);
		waitFor(() -> tab(b, 1).size() == 15);
		CommentVO liked = (CommentVO) ((ListView) page(b, 1).findViewById(R.id.refresh_list)).getAdapter().getItem(1);
		assertEquals(10, liked.goodCount);

		ViewPager pager = b.findViewById(R.id.viewpager);
		ContentListFragment list = (ContentListFragment) ((CommentPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, 1);
		int mikaNo = liked.commentNo;
		// Called on the fragment directly; the first report opens the report page with the
		// comment's number in its URL.
		list.onBadClick(mikaNo);
		Intent[] web = {null};
		// The lambda keeps the first intent it finds, so later polls do not take another from the
		// queue.
		waitFor(() -> web[0] != null || (web[0] = shadowOf(b).getNextStartedActivity()) != null);
		assertEquals(NoticeActivity.class.getName(), web[0].getComponent().getClassName());
		assertTrue(web[0].getStringExtra("WEB_URL").endsWith("/sp/report/index.nhn?commentNo=" + mikaNo));
		// A second report of the same comment only shows the duplicate-report popup.
		list.onBadClick(mikaNo);
		waitFor(() -> popup().equals(b.getString(R.string.popup_comment_duplicate_report)));
		// Blocking reloads the tab with 15 comments that no longer include the blocked one.
		list.addCommnetBlock(mikaNo);
		waitFor(() -> tab(b, 1).size() == 15 && !tab(b, 1).contains("mika: The ledger scene was great."));
	}
}
