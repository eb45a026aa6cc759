/*
 * Tests the sale package opened by a purchasepackage link: first with too few coins, then with
 * exactly enough, checking the card's prices, the confirm dialog, the balance, the coin history
 * and the refusal to reopen an owned package. openPackage runs the link, checks that the started
 * intent targets DialogActivity, builds that activity and waits for its layout or its finish.
 * dialogText reads the content of whatever dialog was shown last. The steps must run in this
 * order: the short-balance attempt spends nothing, the second purchase spends all 5 coins, and the
 * final open relies on the episodes now being owned.
 */
package jp.drasavia.plus.ui.article;

import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.page;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.text;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.utils.UrlSchemeUtil;
import jp.drasavia.ui.activity.Launcher;

/** The sale package from the title page's link (sale.json: Iron Harbor and Samurai Ledger 20% off); a new account holds 5 welcome coins. */
public class PurchasePackageTest extends Launcher {

	/** The link on the title page, then its card once the package has loaded. */
	static Activity openPackage(Activity titlePage, int titleNo) throws Exception {
		// execute starts the linked screen, so the intent is read back from the application shadow
		// and built by hand.
		UrlSchemeUtil.parse(titlePage, "comicotw://purchasepackage?titleno=" + titleNo).execute();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		Activity card = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		// The wait ends on either outcome, the package layout shown or the card finishing, so
		// callers must check which one happened.
		until(8000, () -> card.findViewById(R.id.purchasepack_layout).isShown() || card.isFinishing());
		return card;
	}

	/**
	 * Only valid right after the click that opens the dialog, since any later dialog replaces the
	 * latest one.
	 */
	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_content_text)).getText().toString();
	}

	@Test
	public void buysThePackageAndSendsAShortBalanceToTheCoinShop() throws Exception {
		assertNotNull(launch(20000));
		// the store's Volume 2 and 3: 10 coins less 20%, more than the 5 held
		Activity store = Robolectric.buildActivity(ArticleListMainActivity.class, new Intent().putExtra("titleNo", 301).putExtra("viewtype", "Store")).setup().get();
		Activity card = openPackage(store, 301);
		// 10 coins less 20% is 8, above the 5 held, so the confirm click asks to buy coins instead
		// of buying.
		assertEquals("8coin", text(card, R.id.purchasepack_use_coin));
		card.findViewById(R.id.purchasepack_confirm_button).performClick();
		assertEquals("You do not have enough coins. Get coins?", dialogText());
		// Dismissed so that the next dialogText call reads the purchase question and not this
		// prompt.
		ShadowDialog.getLatestDialog().dismiss();

		// Customs and The Fire: 6 coins less 20%
		Activity titlePage = page(101);
		Activity sale = openPackage(titlePage, 101);
		assertEquals("2話", text(sale, R.id.purchasepack_story_count));
		assertEquals("6", text(sale, R.id.purchasepack_origin_coin));
		// 6 coins less 20% is 4.8, and the card asks 5, exactly the 5 held, so this purchase can
		// go through.
		assertEquals("5coin", text(sale, R.id.purchasepack_use_coin));
		assertEquals("5coin", text(sale, R.id.purchasepack_hold_coin));
		sale.findViewById(R.id.purchasepack_confirm_button).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("5で購入しますか？", dialogText());
		// The first button confirms; the card then finishes and the balance falls from 5 to 0.
		ask.findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		assertTrue(until(8000, sale::isFinishing));
		assertEquals("購入しました。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, GlobalInfoUser.totalCoinCnt);

		Activity history = Robolectric.buildActivity(PurchaseHistActivity.class, new Intent()).setup().get();
		// The history loads asynchronously, so its text is polled for up to 5 seconds.
		assertTrue(until(5000, () -> shows(history.getWindow().getDecorView(), "Used 5 coins  Iron Harbor: Bought Customs, The Fire (sale package)")));
		// With both episodes owned, the card finishes without showing its layout and explains why
		// in a toast.
		Activity again = openPackage(titlePage, 101);
		assertTrue(again.isFinishing());
		assertEquals("You own every episode of this package.", ShadowToast.getTextOfLatestToast());
	}
}
