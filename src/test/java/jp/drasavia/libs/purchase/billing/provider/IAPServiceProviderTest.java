/*
 * Buys coin item 1001 through IAPServiceProvider while the listener records every callback as a
 * string in heard. The order matters: launch, register the listener, and log in to the IAP layer
 * only after initializeToastIap. Then buy once unpaid, set PlayBillingService.paid and buy again,
 * then query incompleted purchases and buy a third time.
 */
package jp.drasavia.libs.purchase.billing.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.PlayBillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.configuration.IapConfiguration;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.activity.Launcher;

/** A coin package bought through the provider and the library at the store stand-in, and the server's consume. */
public class IAPServiceProviderTest extends Launcher {

	/**
	 * Cleared before the incomplete-purchase step, so the final size counts only the callbacks
	 * after it.
	 */
	final List<String> heard = new ArrayList<>();

	/**
	 * Each callback logs one fixed-format string, and the asserts compare whole strings, so a
	 * change of format must change them too.
	 */
	final MainEventListener listener = new MainEventListener() {
		@Override
		public void successPurchase(HashMap purchaseInfo) {
			heard.add("traced " + purchaseInfo.get("itemId") + " first " + purchaseInfo.get("isFirst"));
		}

		@Override
		public void onInAppPurchaseMessage(int iapEventId) {
			heard.add("message " + iapEventId);
		}

		@Override
		public void updateItemStatus(Integer purchase, Integer free) {
			heard.add("coins " + purchase + " free " + free);
		}

		@Override
		public void successPurchase() {
			heard.add("incomplete done");
		}
	};

	/**
	 * Polls up to 5000 ms in 50 ms rounds, sleeping so server replies can arrive and idling the
	 * main looper so posted callbacks run. Returns true once the string is logged, or false after
	 * the last round.
	 */
	boolean heard(String what) throws InterruptedException {
		for (int t = 0; t < 5000 && !heard.contains(what); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return heard.contains(what);
	}

	void purchase(Activity a) throws Exception {
		IAPServiceProvider.purchase(a, GlobalInfoPath.getPurchaseConsumeUrl(), 1001L, DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
	}

	@Test
	public void theStoreAnswersUnpaidAndAPaidPurchaseGrantsItsCoinsOnce() throws Exception {
		assertNotNull(launch(20000));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String user = String.valueOf(GlobalInfoUser.userNo);
		IapConfiguration.INSTANCE.registerPurchasesUpdatedListener(listener);

		IapConfiguration.INSTANCE.checkLogin(user);
		// Before initializeToastIap the check fails, even for the logged-in user.
		assertFalse("the store is not connected yet", IapConfiguration.INSTANCE.checkToastUserIdAndDrasaviaId(user));
		IapConfiguration.INSTANCE.initializeToastIap(a, "key", false);
		IapConfiguration.INSTANCE.checkLogin(user);
		assertTrue(IapConfiguration.INSTANCE.checkToastUserIdAndDrasaviaId(user));
		// user + "0" starts with user yet is rejected, so the match is exact, not a prefix.
		assertFalse(IapConfiguration.INSTANCE.checkToastUserIdAndDrasaviaId(user + "0"));

		purchase(a);
		assertTrue(heard("message 109"));

		PlayBillingService.paid = true;
		purchase(a);
		assertTrue(heard.toString(), heard("coins 100 free 5"));
		assertTrue(heard("traced 1001 first Y"));

		// the store still holds the purchase: the check at the shop's start sends it again, and no coins come twice
		heard.clear();
		IAPServiceProvider.queryIncompletedPurchases(a, GlobalInfoPath.getPurchaseConsumeUrl(), DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
		assertTrue(heard("incomplete done"));
		purchase(a);
		// The count goes from 100 to 200, one package's worth for this purchase, and isFirst is
		// now N.
		assertTrue(heard("coins 200 free 5"));
		assertTrue(heard("traced 1001 first N"));
		// Three entries: incomplete done, the coin update and the trace. A second coin update or
		// any other callback would make four.
		assertEquals(3, heard.size());
	}
}
