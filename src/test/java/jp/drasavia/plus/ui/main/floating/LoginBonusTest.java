package jp.drasavia.plus.ui.main.floating;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;

/** The login bonus: Home's gift, its popup, the video and the prize give the day's bonus, once a day. */
public class LoginBonusTest extends LoginBonusCase {

	@Test
	public void theGiftGivesTheDaysBonusOnceADay() throws Exception {
		Intent launch = openBonusPopup();
		tap(R.id.login_event_view);
		// the video plays to its end, the bonus is taken: the prize popup (no close button)
		until(() -> shown(R.id.login_event_view) && !shown(R.id.login_event_info_close));
		tap(R.id.login_event_view);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Login bonus: you received"));
		device.start(new Intent(RuntimeEnvironment.getApplication(), PurchaseHistActivity.class));
		until(() -> shows(device.root(), "Login bonus"));
		restartOffersNoBonus(launch);
	}
}
