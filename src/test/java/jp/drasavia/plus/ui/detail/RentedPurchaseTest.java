/*
 * Rents 102:3 with the title's key button and scrolls to the end. There the tail offers to buy the
 * rented episode, and it is bought for 2 coins. The test then checks the completion dialog, the
 * server's account record, and that the offer is gone.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;
import stubserver.Accounts;

public class RentedPurchaseTest extends Reader {

	/** A rented episode's end offers to buy it (the text from the start's configuration): its price in coins, then the episode is the account's. */
	@Test
	public void buysARentedEpisodeAtItsEnd() throws Exception {
		DetailMainActivity reader = open(102, 3).get();
		// The ticket rental button opens the episode without spending coins.
		tap(reader.findViewById(R.id.detail_popup_button_ticket_rental_layout));
		waitFor(() -> !reader.findViewById(R.id.read_view).isShown());
		((ComicFragment) reader.mFragment).mScrollView.scrollTo(0, Integer.MAX_VALUE / 2);
		TextView buy = reader.findViewById(R.id.detail_tail_purchase_layout);
		// The purchase view is waited for by its isShown method, since it appears only after the
		// end is reached.
		waitFor(buy::isShown);
		assertEquals("Buy this rented episode to keep it", buy.getText().toString());

		tap(buy);
		waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Buy this rented episode for 2 coins?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sugar is yours to keep."));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sugar is yours to keep."));
		// The record now lists 102:3 as both bought and read.
		assertEquals("[coin 0 bought [102:3] read [102:3]]", Accounts.state().toString());
		// The offer hides once the episode is the account's.
		waitFor(() -> !buy.isShown());
		assertFalse(buy.isShown());
	}
}
