/*
 * One test follows a new account's coins through three paid episodes. From 101:3 the menu's Next
 * loads 101:4 behind the read popup, and buying it for 3 of the 5 welcome coins leaves 2. Two
 * coins are too few for 101:5, so the popup offers coins instead. After 5 more coins, 101:5 is
 * bought and the server's account record is compared as a string. Finally touch comic 103:4 is
 * bought from its own popup with the 4 coins left.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import stubserver.Accounts;

public class LockedEpisodeTest extends Reader {

	/** Next from the menu reaches a paid episode: the read popup shows its price and the coins (a new account's 5 welcome coins); with enough it buys and opens, with too few it offers coins; a touch comic's popup buys as well. */
	@Test
	public void buysALockedEpisodeFromTheReadPopup() throws Exception {
		DetailMainActivity reader = open(101, 3).get();
		tap(reader.findViewById(R.id.toonbarButtonNext));
		// Next loads asynchronously, so the wait checks both that the content list is for article
		// 4 and that the read popup is up.
		waitFor(() -> reader.mContentListVO != null && reader.mContentListVO.articleNo == 4 && reader.findViewById(R.id.read_view).isShown());
		assertEquals("Buy for 3 coins", ((TextView) reader.findViewById(R.id.detail_popup_button_purchase_text)).getText().toString());
		assertEquals("5", ((TextView) reader.findViewById(R.id.detail_popup_notice_top_coin)).getText().toString());
		tap(reader.findViewById(R.id.detail_popup_button_purchase_layout));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use 3 coins to read this episode?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		// The read popup hides once the purchase opens the episode, and the four pages are then in
		// the list.
		waitFor(() -> !reader.findViewById(R.id.read_view).isShown());
		assertEquals(4, reader.mContentListVO.getCount());

		tap(reader.findViewById(R.id.toonbarButtonNext));
		waitFor(() -> reader.mContentListVO != null && reader.mContentListVO.articleNo == 5 && reader.findViewById(R.id.read_view).isShown());
		// 5 − 3 = 2 coins, below the 3-coin price.
		assertEquals("2", ((TextView) reader.findViewById(R.id.detail_popup_notice_top_coin)).getText().toString());
		tap(reader.findViewById(R.id.detail_popup_button_purchase_layout));
		waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "not have enough coins"));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "not have enough coins"));
		// The not-enough dialog is dismissed directly so the same purchase button can be tapped
		// again.
		ShadowDialog.getLatestDialog().dismiss();

		// 2 + 5 = 7 coins, enough for the 3-coin price.
		Accounts.giveCoins(5);
		tap(reader.findViewById(R.id.detail_popup_button_purchase_layout));
		waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use 3 coins to read this episode?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		waitFor(() -> !reader.findViewById(R.id.read_view).isShown());
		assertEquals(4, reader.mContentListVO.getCount());
		// 7 − 3 = 4 coins left. Both bought episodes are listed, and 101:3 counts as read because
		// the test opened it first.
		assertEquals("[coin 4 bought [101:4, 101:5] read [101:3, 101:4, 101:5]]", Accounts.state().toString());

		DetailMainActivity touch = open(103, 4).get();
		// The same 4 coins show in another title's popup, so the balance belongs to the account,
		// not to a title.
		assertEquals("4", ((TextView) touch.findViewById(R.id.detail_popup_notice_top_coin)).getText().toString());
		tap(touch.findViewById(R.id.detail_popup_button_purchase_layout));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use 3 coins to read this episode?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		waitFor(() -> !touch.findViewById(R.id.read_view).isShown());
		assertFalse(touch.findViewById(R.id.read_view).isShown());
		assertEquals(4, touch.mContentListVO.getCount());
	}
}
