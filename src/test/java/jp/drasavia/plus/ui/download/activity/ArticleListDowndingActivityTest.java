/*
 * Drives the download flow for title 101. The test picks episodes 2 and 3, confirms, follows the
 * downloading screen to its completion dialog and checks the saved rows. With the server stopped,
 * it rebuilds episode 3 from its saved JSON and image files alone. It then removes one page of
 * episode 2 and expects that episode to be refused. Last, it empties the download list through its
 * menu. A second test recreates the download list and checks that Back still finishes it.
 */
package jp.drasavia.plus.ui.download.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.bookshelf.activity.Shelf;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.ui.download.activity.DownloadFileUtil;
import stubdevice.DeviceRunner;
import stubserver.StubServer;

@RunWith(DeviceRunner.class)
public class ArticleListDowndingActivityTest {

	static <T extends Activity> T next(Class<T> type) throws Exception {
		// Takes started intents off the application's queue in order and builds the first one for
		// the given class; intents for other screens are consumed on the way and will not come
		// back.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return Robolectric.buildActivity(type, i).setup().get();
		}
		throw new AssertionError("no " + type.getSimpleName() + " started");
	}

	@Test
	public void chosenEpisodesAreDownloadedReadOfflineInOrderAndDeleted() throws Exception {
		Shelf.start();
		ArticleListDownLoadSelectActivity select = Robolectric.buildActivity(ArticleListDownLoadSelectActivity.class,
				new Intent().putExtra("titleNo", 101)).setup().get();
		Shelf.run(1500);
		ListView list = select.findViewById(R.id.article_download_select_list_view);
		// Rows 1 and 2 are the second and third episodes, which is why the saved article numbers
		// below must be 2 and 3.
		list.getChildAt(1).findViewById(R.id.list_cell_layout).performClick();
		list.getChildAt(2).findViewById(R.id.list_cell_layout).performClick();
		select.findViewById(R.id.download_start_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();

		ArticleListDowndingActivity downloading = next(ArticleListDowndingActivity.class);
		Shelf.run(3000);
		assertTrue(Shelf.texts(downloading.getWindow().getDecorView()).contains("2 / 2 話"));
		assertEquals("ダウンロードが完了しました", Shelf.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));

		List<Integer> saved = new ArrayList<>();
		// Only which article numbers the DAO gives for title 101 is checked, so they are sorted
		// before comparing.
		for (DownloadArticle a : DownloadDAO.getInstance().selectAndDeleteLimitedArticle(101)) saved.add(a.getArticleNo());
		saved.sort(null);
		assertEquals(List.of(2, 3), saved);

		// read as the reader does, from the saved files alone
		StubServer.stop();
		// The port is whatever follows the last colon of the server address; a refused connection
		// there shows the reads below come from disk only.
		int port = Integer.parseInt(System.getProperty("drasavia.server").replaceFirst(".*:", ""));
		assertThrows(java.net.ConnectException.class, () -> new java.net.Socket("127.0.0.1", port).close());
		List<DownloadArticle> row = DownloadDAO.getInstance().selectDownLoadContentImages(101, 3);
		// The detail and auth JSON are read back from the files the download wrote and joined with
		// episode 3's database rows, as the reader builds its content.
		String detail = ContentDownLoadManager.instance.new FileEntry(new File(DiskLruCache.getDetailDownLoadJson(101, 3))).getString();
		String auth = ContentDownLoadManager.instance.new FileEntry(new File(DiskLruCache.getDownLoadJson(101, 3))).getString();
		ContentListVO content = new ContentListVO(detail);
		content.setContentDownLoadVO(new JSONObject(detail), new JSONObject(auth), row);
		assertEquals("Cranes at Night", content.article);
		assertEquals(4, content.getCount());
		for (int i = 0; i < content.getCount(); i++) {
			String page = DrasaviaUtil.decrypt(new JSONObject(auth).getJSONObject("data").getJSONArray("imgs").getJSONObject(i).getString("url"));
			File file = new File(content.getContentVO(i).imagePath.substring("file://".length()));
			// The decrypted URL's six word characters before .png are read as hex and must equal
			// the saved image's top-left pixel with alpha masked off; a name ending 00ff00.png
			// needs pixel 0x00ff00. The URL is the failure message.
			assertEquals(page, Integer.parseInt(page.replaceAll(".*/(\\w{6})\\.png", "$1"), 16), ImageIO.read(file).getRGB(0, 0) & 0xffffff);
		}

		// a page gone from a downloaded episode's folder: the episode is not read offline, nor listed as downloaded
		File[] pages = DiskLruCache.getDiskCacheDir(select, 101, 2).listFiles();
		// listFiles gives no fixed order, so sorting makes pages[1] the same file on every run.
		java.util.Arrays.sort(pages);
		assertTrue(pages[1].delete());
		String detail2 = ContentDownLoadManager.instance.new FileEntry(new File(DiskLruCache.getDetailDownLoadJson(101, 2))).getString();
		String auth2 = ContentDownLoadManager.instance.new FileEntry(new File(DiskLruCache.getDownLoadJson(101, 2))).getString();
		List<DownloadArticle> row2 = DownloadDAO.getInstance().selectDownLoadContentImages(101, 2);
		// With one page file gone, building the content must throw JSONException; afterwards the
		// DAO gives no image rows for episode 2.
		assertThrows(JSONException.class, () -> new ContentListVO(detail2).setContentDownLoadVO(new JSONObject(detail2), new JSONObject(auth2), row2));
		assertTrue(DownloadDAO.getInstance().selectDownLoadContentImages(101, 2).isEmpty());

		ArticleListDownLoadListActivity downloads = Robolectric.buildActivity(ArticleListDownLoadListActivity.class).setup().get();
		// Menu item 1, a tap on the only title row, then item 1 again must take the list from one
		// title to none and remove the title's folder.
		shadowOf(downloads).clickMenuItem(1);
		ListView titles = downloads.findViewById(R.id.download_history_list);
		assertEquals(1, titles.getCount());
		titles.performItemClick(titles.getChildAt(0), 0, 0);
		shadowOf(downloads).clickMenuItem(1);
		assertEquals(0, titles.getCount());
		assertTrue(DownloadDAO.getInstance().deleteLimitedAllArticle().isEmpty());
		assertFalse(DownloadFileUtil.getTitleDir(downloads, "", 101).exists());
	}

	@Test
	public void theDownloadListTurnedWithTheDeviceStillClosesOnBack() throws Exception {
		ActivityController<ArticleListDownLoadListActivity> list = Robolectric.buildActivity(ArticleListDownLoadListActivity.class).setup();
		// recreate rebuilds the activity as a device turn does; Back is sent as both its down and
		// up events, as a real key press gives.
		list.recreate();
		ArticleListDownLoadListActivity turned = list.get();
		turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		turned.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(turned.isFinishing());
	}
}
