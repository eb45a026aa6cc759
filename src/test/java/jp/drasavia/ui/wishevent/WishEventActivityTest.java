package jp.drasavia.ui.wishevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.drasavia.core.EventListener;
import jp.drasavia.data.WishListVO;
import jp.drasavia.data.WishListVO.WishVO;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.plus.ui.setting.RegistrationActivityTest;
import jp.drasavia.utils.NetworkUtil;
import tw.drasavia.R;

/** The wish event of title 101 with the stand-in server's wish routes (wishes.json: harbor_fan's and mika's wishes). */
public class WishEventActivityTest extends AccountCase {

	static WishEventActivity open() throws Exception {
		Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), WishEventActivity.class).putExtra("titleNo", 101);
		WishEventActivity a = Robolectric.buildActivity(WishEventActivity.class, fromNotice).setup().get();
		waitFor(() -> wishes(a).size() >= 2);
		return a;
	}

	/** The Wishes tab's list, newest first, as "nickname: text". */
	static List<String> wishes(WishEventActivity a) {
		ViewPager pager = a.findViewById(R.id.wishevent_activity_pager);
		View page = pager.getAdapter() == null ? null : TabScreens.page(pager, 1);
		List<String> out = new ArrayList<>();
		if (page == null) return out;
		ListAdapter list = ((HeaderViewListAdapter) ((ListView) page.findViewById(R.id.refresh_list)).getAdapter()).getWrappedAdapter();
		for (int i = 0; i < list.getCount(); i++) out.add(((WishVO) list.getItem(i)).nickname + ": " + ((WishVO) list.getItem(i)).wishtext);
		return out;
	}

	/** The first row of the Wishes tab. */
	static WishVO own(WishEventActivity a) {
		ViewPager pager = a.findViewById(R.id.wishevent_activity_pager);
		return (WishVO) ((HeaderViewListAdapter) ((ListView) TabScreens.page(pager, 1).findViewById(R.id.refresh_list)).getAdapter()).getWrappedAdapter().getItem(0);
	}

	/** The wish button, the input screen it opens, its post button; the event screen gets the input screen's result once the post is answered; returns the input screen. */
	static WishCommentInputActivity post(WishEventActivity a, String text) throws Exception {
		(a.fabLow != null ? a.fabLow : a.fab).performClick();
		Intent input = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivityController<WishCommentInputActivity> c = Robolectric.buildActivity(WishCommentInputActivity.class, input).setup();
		((TextView) c.get().findViewById(R.id.wish_comment_input_box)).setText(text);
		android.app.Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
		c.get().findViewById(R.id.wish_comment_submit_LinearLayout).performClick();
		// the input screen finishes once the server has kept the wish; a refused wish leaves it open with the message
		waitFor(() -> c.get().isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != shown);
		shadowOf(a).receiveResult(input, shadowOf(c.get()).getResultCode(), null);
		return c.get();
	}

	@Test
	public void aGuestsWishIsRefusedAMembersWishIsListed() throws Exception {
		WishEventActivity guest = open();
		assertEquals("Iron Harbor", guest.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("mika: Please show the ledger's first owner.", "harbor_fan: A side story about the crane operators."), wishes(guest));
		WishCommentInputActivity refused = post(guest, "A guest's wish");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Please register to post a wish.", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		assertFalse(refused.isFinishing());

		RegistrationActivityTest.register("sora@example.com", "secret123", "Sora");
		waitFor(() -> !GlobalInfoUser.isGuest);
		WishEventActivity member = open();
		post(member, "Night shift & more 100%");
		waitFor(() -> wishes(member).size() == 3);
		assertEquals("Sora: Night shift & more 100%", wishes(member).get(0));
		assertTrue(TabScreens.shown(member.getWindow().getDecorView(), "Night shift & more 100%") != null);

		// deleted, as the Wishes tab deletes it: the answer is read as the title's wish list, without it
		WishListVO[] after = {null};
		NetworkUtil.getWishDeleteComment(own(member).wishno, new EventListener.EventGetWishListener() {
			@Override public void onComplete(WishListVO vo) { after[0] = vo; }
		});
		waitFor(() -> after[0] != null);
		assertEquals(2, after[0].getTotalCount());
		assertEquals("mika", after[0].getWishVO(0).nickname);
	}

	@Test
	public void theTutorialShowsAgainWhenItsScreenIsRecreated() throws Exception {
		WishEventActivity a = open();
		Intent tutorial = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), tutorial.getComponent().getClassName());
		ActivityController<DialogActivity> c = Robolectric.buildActivity(DialogActivity.class, tutorial).setup();
		// as after a rotation, or after the process was killed and the screen restored
		c.recreate();
		assertTrue(c.get().findViewById(R.id.wish_tutorial_img).isShown());
	}
}
