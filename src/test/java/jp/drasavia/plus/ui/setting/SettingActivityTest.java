/*
 * Exercises the settings screen: the push toggle, the share popup, a cancelled cache clear, and
 * the drawer's coin text once the screen is destroyed. The push state is read back both from the
 * setting.dat preferences and from a freshly opened screen. The cache test holds background tasks
 * in a list, so the cancel happens while the delete is still queued.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.activity.share.ShareDialogFragment;

public class SettingActivityTest extends AccountCase {

	@Test
	public void pushOffIsStoredForThePushHandlerAndShareOpensTheSharePopup() throws Exception {
		SettingActivity settings = open(SettingActivity.class);
		assertTrue(((CheckBox) settings.findViewById(R.id.btn_push)).isChecked());
		settings.findViewById(R.id.push_layout).performClick();
		// The stored flag defaults to true when absent, so false here shows the tap wrote it.
		assertFalse(PreferenceManager.instance.pref("setting.dat").getBoolean("publicpush", true));
		assertFalse(((CheckBox) open(SettingActivity.class).findViewById(R.id.btn_push)).isChecked());

		settings.findViewById(R.id.share_layout).performClick();
		waitFor(() -> settings.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareDialogFragment));
	}

	@Test
	public void cancellingTheCacheDeleteStopsIt() throws Exception {
		File cache = StorageUtils.getOwnCacheDirectory(RuntimeEnvironment.getApplication(), "drasavia/list");
		// Three files are created so the final count shows whether any were removed.
		for (int i = 0; i < 3; i++) new File(cache, "page" + i + ".png").createNewFile();
		List<Runnable> background = new ArrayList<>();
		// Async tasks are collected instead of run, so the delete cannot start before the cancel
		// below.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		SettingActivity settings = open(SettingActivity.class);
		settings.findViewById(R.id.cacheclear_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// The held tasks run only after the cancel, so a cancelled task that still deleted would
		// leave fewer than three files.
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals(3, cache.list().length);
	}

	@Test
	public void aClosedScreensDrawerNoLongerFollowsTheCoins() throws Exception {
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		TextView coins = screen.get().findViewById(R.id.drawer_header_tv_coin);
		String shown = coins.getText().toString();
		// The destroyed screen must have stopped listening: the event raised next leaves the text
		// unchanged despite the coin total rising by 100.
		screen.pause().stop().destroy();
		GlobalInfoUser.totalCoinCnt += 100;
		EventManager.instance.dispatcher("settingpointcountforuserinfo");
		assertEquals(shown, coins.getText().toString());
	}
}
