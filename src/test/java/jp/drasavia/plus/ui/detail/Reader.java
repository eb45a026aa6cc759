package jp.drasavia.plus.ui.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.ui.activity.Launcher;

/** The app started from its launcher (a guest account on the stand-in server), then an episode opened as the title page opens it. */
public abstract class Reader extends Launcher {
	private boolean started;

	ActivityController<DetailMainActivity> open(int titleNo, int articleNo) throws Exception {
		if (!started) launch(8000);
		started = true;
		ActivityUtil.startActivityDetailMain(RuntimeEnvironment.getApplication(), titleNo, articleNo);
		return reader();
	}

	/** A store volume (of a novel of that EPUB type, or null), as the store's title page opens it. */
	ActivityController<DetailMainActivity> openStore(int titleNo, int articleNo, String novelEpubType) throws Exception {
		if (!started) launch(8000);
		started = true;
		ActivityUtil.startActivityStoreDetailMain(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, titleNo, articleNo, 0f, false, novelEpubType);
		return reader();
	}

	private ActivityController<DetailMainActivity> reader() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<DetailMainActivity> reader = Robolectric.buildActivity(DetailMainActivity.class, intent).setup();
		waitFor(() -> reader.get().mContentListVO != null && (reader.get().mFragment != null || ShadowDialog.getLatestDialog() != null));
		waitFor(() -> false, 500);
		return reader;
	}

	/** Runs the main looper, letting replies arrive, until the condition holds. */
	static void waitFor(BooleanSupplier done) throws Exception {
		waitFor(done, 8000);
	}

	static void waitFor(BooleanSupplier done, long ms) throws Exception {
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** A tap, a second after the last one (the app drops quicker repeats). */
	static void tap(View v) throws Exception {
		waitFor(() -> false, 1100);
		v.performClick();
	}

	/** Taps the showing dialog's button with that id. */
	static void tapDialog(int id) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		tap(d.findViewById(id));
	}
}
