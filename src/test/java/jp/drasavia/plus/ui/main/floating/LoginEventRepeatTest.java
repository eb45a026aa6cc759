/*
 * Starts the app, closes the two start popups and waits for Home, then sets a login event by hand
 * and opens the floating gift twice, expecting it visible after each open.
 */
package jp.drasavia.plus.ui.main.floating;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import stubdevice.DeviceHost;

/** The login event's gift on Home stays shown when the same event is asked for again. */
public class LoginEventRepeatTest extends LoginBonusCase {

	@Test
	public void aRepeatedLoginEventKeepsItsGiftShown() throws Exception {
		DeviceHost.vsync();
		device.start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		tap(R.id.popup_banner_close_button);
		tap(R.id.dialog_activity_close);
		until(() -> shown(R.id.main_card_home_recyclerview));
		// The gift image is built on the drasavia.server address, so it is fetched from the same
		// local server as the app's data.
		String image = System.getProperty("drasavia.server") + "/images.content-platform.example/img/64x64/ff8800.png";
		LoginEventFragment.setLoginEvent(new JSONObject().put("loginevent", new JSONObject()
				.put("giftImgUrl", image).put("resultScheme", "comicotw://titlelist").put("remainTime", 0)));
		LoginEventFragment.openLoginFloatingView(false);
		View gift = device.root().findViewById(R.id.floating_gift);
		assertEquals(View.VISIBLE, gift.getVisibility());
		// The second open with the same event is the case under test: it must leave the gift
		// shown.
		LoginEventFragment.openLoginFloatingView(false);
		assertEquals(View.VISIBLE, gift.getVisibility());
	}
}
