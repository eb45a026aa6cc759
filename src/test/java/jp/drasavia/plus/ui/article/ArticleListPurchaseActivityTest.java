/*
 * Buys episodes of title 101 on ArticleListPurchaseActivity and reads the DialogActivity popup
 * that the screen starts. `select` waits for the five list rows and scrolls to the last, waits for
 * the coin balance, checks the named episode and taps Buy. It then builds the popup from the
 * started intent. The test buys a 3-coin episode with the 5 welcome coins, leaving 2, then reopens
 * the screen and finds the next episode refused for a one-coin shortfall.
 */
package jp.drasavia.plus.ui.article;

import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.ui.activity.Launcher;

/** Buying episodes with coins from the title page's purchase screen; a new account holds the server's 5 welcome coins. */
public class ArticleListPurchaseActivityTest extends Launcher {

	/** Checks the episode, taps Buy, and opens the popup the screen asks for. */
	static Activity select(Activity purchase, String episode) throws Exception {
		android.widget.ListView list = purchase.findViewById(R.id.purchase_listview);
		// The purchase list must hold five rows before any row is tapped.
		assertTrue(until(8000, () -> list.getCount() == 5));
		// Selecting position 4, the last row, scrolls it into view so the episode's cell is laid
		// out.
		list.setSelection(4);
		assertTrue(until(1000, () -> shows(list, episode)));
		// Waits up to 2 s for the coin balance to load; the result is not asserted.
		until(2000, () -> GlobalInfoUser.totalCoinCnt > 0);
		tap(purchase, episode);
		// Waits just over a second so the Buy tap does not follow the row tap too closely.
		until(1100, () -> false);
		purchase.findViewById(R.id.purchase_button_layout).performClick();
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());
		return Robolectric.buildActivity(DialogActivity.class, popup).setup().get();
	}

	static void tap(Activity a, String text) {
		android.widget.ListView list = a.findViewById(R.id.purchase_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.article_purchase_cell_title);
			// Every laid-out row with this title is clicked, not only the first.
			if (text.contentEquals(t.getText())) list.getChildAt(i).performClick();
		}
	}

	@Test
	public void buysAnEpisodeThenShowsTheShortfallForTheNext() throws Exception {
		assertNotNull(launch(20000));
		Intent intent = new Intent().putExtra("titleNo", 101);
		Activity purchase = Robolectric.buildActivity(ArticleListPurchaseActivity.class, intent).setup().get();
		Activity popup = select(purchase, "Customs");
		// The popup shows the cost with two leading spaces and no space before "coin".
		assertEquals("  3coin", ((TextView) popup.findViewById(R.id.purchase_popup_use_point)).getText().toString());
		until(1100, () -> false);
		popup.findViewById(R.id.purchase_popup_layout_ok).performClick();
		assertTrue(until(8000, () -> ShadowDialog.getLatestDialog() != null));
		// 5 welcome coins minus the 3-coin episode leaves 2.
		assertEquals(2, GlobalInfoUser.totalCoinCnt);
		TextView done = ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_content_text);
		assertEquals("The episodes are yours.", done.getText().toString());

		purchase = Robolectric.buildActivity(ArticleListPurchaseActivity.class, intent).setup().get();
		// An effectively final copy for the lambda, since purchase is reassigned below.
		Activity purchaseAgain = purchase;
		// On reopening, the episode bought above shows as Bought.
		assertTrue(until(8000, () -> shows(purchaseAgain.getWindow().getDecorView(), "Bought")));
		popup = select(purchase, "The Fire");
		assertEquals("Not enough coins", ((TextView) popup.findViewById(R.id.purchase_popup_title)).getText().toString());
		assertEquals("You need 1coin more.", ((TextView) popup.findViewById(R.id.purchase_popup_coin_top)).getText().toString());
	}
}
