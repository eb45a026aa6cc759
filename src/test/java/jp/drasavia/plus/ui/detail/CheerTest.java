/*
 * One test opens episode 101:1 and follows the support count in a single TextView. A first tap of
 * the support button is a free like and takes the count from 0 to 1. Coins are then given to the
 * account on the server, and a second tap opens the cheer panel. A 10-coin cheer raises the count
 * to 11, and a freshly opened screen shows 11 again.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import stubserver.Accounts;

public class CheerTest extends Reader {

	/** A free like, then a cheer of 10 coins (the 5 welcome free coins spent first): the server counts both and the count shown grows. */
	@Test
	public void likesAndCheersAnEpisode() throws Exception {
		DetailMainActivity reader = open(101, 1).get();
		TextView count = reader.findViewById(R.id.detail_support_all_user_point);
		assertEquals("0", count.getText().toString().trim());
		tap(reader.findViewById(R.id.detail_support_button_view));
		waitFor(() -> count.getText().toString().trim().equals("1"));
		assertEquals("1", count.getText().toString().trim());

		// 20 coins on top of the 5 welcome coins make the 25 that the cheer panel is waited for.
		Accounts.giveCoins(20);
		tap(reader.findViewById(R.id.detail_support_button_view));
		waitFor(() -> ((TextView) reader.findViewById(R.id.detail_cheer_carry_coin)).getText().toString().equals("25"));
		assertTrue(reader.findViewById(R.id.detail_cheer_main_layout).isShown());
		tap(reader.findViewById(R.id.detail_cheer_btn2));
		waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cheer with 10 coins?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		// 1 like plus a 10-coin cheer gives 11.
		waitFor(() -> count.getText().toString().trim().equals("11"));
		assertEquals("11", count.getText().toString().trim());
		// The account record's first entry starts with the coin balance: 25 less the 10 cheered
		// leaves 15.
		assertTrue(Accounts.state().get(0).startsWith("coin 15 "));

		// A new activity for the same episode reads the count afresh, so 11 here shows the server
		// kept both.
		DetailMainActivity again = open(101, 1).get();
		assertEquals("11", ((TextView) again.findViewById(R.id.detail_support_all_user_point)).getText().toString().trim());
	}
}
