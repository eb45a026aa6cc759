package jp.drasavia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.drasavia.ui.imagecut.ImageCutActivity;
import stubdevice.DeviceHost;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

/**
 * Each activity of the manifest opens, as an intent naming it opens it; the older version's screens
 * (jp.drasavia.ui.*, but the start's jp.drasavia.ui.activity) show their layout.
 */
@RunWith(DeviceRunner.class)
public class ManifestActivitiesTest {

	/** The extras that the callers of a screen always send (it reads them unchecked). */
	static Intent asCallersSend(Intent intent) throws java.io.IOException {
		switch (intent.getComponent().getClassName()) {
			case "jp.drasavia.plus.ui.activity.share.ShareActivity":
				return intent.putExtra("shareType", "TWITTER").putExtra("shareUrl", "https://www.content-platform.example/").putExtra("shareText", "");
			case "jp.drasavia.plus.ui.download.activity.ArticleListDowndingActivity":
				return intent.putExtra("titleNo", 101).putExtra("articleNoArray", new int[]{1});
			case "jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity":
				return intent.putExtra("titleNo", 201);
			case "jp.drasavia.plus.ui.setting.NoticeActivity":
				return intent.putExtra("WEB_URL", "https://www.content-platform.example/notice").putExtra("WEB_TITLE", "").putExtra("WEB_TYPE", 0);
			case "jp.drasavia.plus.ui.detail.layout.storenovel.StoreDetailTocActivity":
				// the novel reader has saved its settings and hands over the book it downloaded, with its key
				com.folioreader.util.AppUtil.saveConfig(RuntimeEnvironment.getApplication(), new com.folioreader.Config.ConfigBuilder().build());
				java.io.File book = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "301_1.epub");
				try (java.io.InputStream in = new java.net.URL(System.getProperty("drasavia.server") + "/images.content-platform.example/epub/301/1.epub").openStream()) {
					java.nio.file.Files.copy(in, book.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
				return intent.putExtra("f_path", book.getPath()).putExtra("f_desc", String.format("%016x", 301001L));
			case "jp.drasavia.ui.article.ArticleListInfoDialogActivity":
				return intent.putExtra("title", "Iron Harbor").putExtra("genreNo", new int[]{1}).putExtra("genreName", new String[]{"Action"});
			case "jp.drasavia.ui.wishevent.WishEventActivity":
				return intent.putExtra("titleNo", 101);
			default:
				return intent;
		}
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		System.setProperty("drasavia.server", "http://127.0.0.1:" + StubServer.start(0));
		DeviceHost.prepare();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the image cut screen opens on a picture of the screen it was launched from
		View shown = new View(app);
		shown.layout(0, 0, 100, 100);
		ImageCutActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), shown, "");
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Activity activity;
			try {
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, asCallersSend(new Intent().setClassName(app, info.name))).setup().get();
			} catch (Throwable e) {
				throw new AssertionError(info.name + " does not open", e);
			}
			if (!info.name.startsWith("jp.drasavia.ui.") || info.name.startsWith("jp.drasavia.ui.activity.")) continue;
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(info.name + " shows no layout", activity.isFinishing() || content.getChildCount() > 0);
		}
	}

	/** Drawn natively, as on a device: the snapshot is a copy of the view's drawing cache, not the cache itself. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theImageCutScreenKeepsItsPictureUntilItCloses() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
		View shown = new View(app);
		shown.layout(0, 0, 100, 100);
		ImageCutActivity.launch(reader, shown, "");
		ActivityController<ImageCutActivity> cut = Robolectric.buildActivity(ImageCutActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
		// recreated, as after its orientation request
		cut.recreate();
		ImageView picture = cut.get().findViewById(tw.drasavia.R.id.imagecut_imageview);
		assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
		cut.get().finish();
		cut.pause().stop().destroy();
		// a later launch from a view that has no picture yet opens nothing
		ImageCutActivity.launch(reader, new View(app), "");
		assertNull(shadowOf(reader).getNextStartedActivity());
	}
}
