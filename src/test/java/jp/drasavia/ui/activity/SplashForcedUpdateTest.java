/*
 * Raises the server's minimum version to 2 and checks that the splash starts no further activity.
 * Instead it stops on a popup showing the update-required text.
 */
package jp.drasavia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import stubserver.StubServer;

public class SplashForcedUpdateTest extends Launcher {

	@After
	public void tearDown() {
		// Puts the minimum back to 1, so later tests see a normal start.
		StubServer.setMinVersion(1);
	}

	@Test
	public void versionBelowTheMinimumGetsTheForcedUpdatePopup() throws Exception {
		StubServer.setMinVersion(2);
		assertEquals(null, launch(3000));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup instanceof PopupDialog && popup.isShowing());
		assertTrue(shows(popup.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.popup_update_required)));
	}
}
