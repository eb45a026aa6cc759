/*
 * One test on episode 102:3 covers point rental. With no points, the rental button shows its
 * 10-point price but is not clickable. After 10 points are given on the server, a newly opened
 * screen shows them, renting spends them, and the four pages load. Episode 102:4's popup then
 * reports 0 points.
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

public class PointRentalTest extends Reader {

	/** Moonlit Bakery's rental episodes rent for 10 points: with none the popup's button is off; with 10 it rents and opens the episode, and the points are spent. */
	@Test
	public void rentsAnEpisodeWithPoints() throws Exception {
		DetailMainActivity reader = open(102, 3).get();
		assertTrue(shows(reader.findViewById(R.id.detail_popup_button_point_rental_layout), "Rent for 10 points"));
		// Not clickable is how the popup shows the button as off.
		assertFalse(reader.findViewById(R.id.detail_popup_button_point_rental_layout).isClickable());

		Accounts.givePoints(10);
		// A new screen is opened after giving points, and its balance is waited for before
		// tapping.
		DetailMainActivity again = open(102, 3).get();
		TextView points = again.findViewById(R.id.detail_popup_notice_top_pointrental);
		waitFor(() -> points.getText().toString().equals("10"));
		assertEquals("10", points.getText().toString());
		tap(again.findViewById(R.id.detail_popup_button_point_rental_layout));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rent this episode for 10 points?"));
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rent this episode for 10 points?"));
		tapDialog(R.id.drasavia_dialog_button_text_01);
		waitFor(() -> !again.findViewById(R.id.read_view).isShown());
		assertFalse(again.findViewById(R.id.read_view).isShown());
		assertEquals(4, again.mContentListVO.getCount());

		// A later episode's popup reads the balance again: 10 − 10 = 0.
		TextView left = open(102, 4).get().findViewById(R.id.detail_popup_notice_top_pointrental);
		waitFor(() -> left.getText().toString().equals("0"));
		assertEquals("0", left.getText().toString());
	}
}
