/*
 * Opens the download selection screen for title 101 and ticks the first three rows, which are the
 * free episodes, then expects the all-episodes box to be checked even though the two paid rows
 * stay unticked.
 */
package jp.drasavia.plus.ui.download.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.bookshelf.activity.Shelf;
import stubdevice.DeviceRunner;

@RunWith(DeviceRunner.class)
public class ArticleListDownLoadSelectActivityTest {

	@Test
	public void tickingEveryFreeEpisodeChecksTheAllBoxBesidePaidOnes() throws Exception {
		Shelf.start();
		ArticleListDownLoadSelectActivity select = Robolectric.buildActivity(ArticleListDownLoadSelectActivity.class,
				new Intent().putExtra("titleNo", 101)).setup().get();
		// Lets the Shelf run so the list is filled first; getChildAt gives null for a row that is
		// not laid out yet, and the clicks below would then fail.
		Shelf.run(1500);
		ListView list = select.findViewById(R.id.article_download_select_list_view);
		// title 101: episodes 1 to 3 free, 4 and 5 paid
		for (int i = 0; i < 3; i++) list.getChildAt(i).findViewById(R.id.list_cell_layout).performClick();
		assertTrue(((CheckBox) select.findViewById(R.id.all_check_box)).isChecked());
	}
}
