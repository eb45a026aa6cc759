package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jp.drasavia.manager.EpubManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.detail.layout.StoreDetailMainFragment;
import jp.drasavia.ui.common.view.DirectionalViewPager;

public class StoreBookTest extends Reader {

	/** A store volume: the EPUB named by the encrypted epubinfo opens, its encrypted pages show and turn, and the last page recommends titles and the next volume; a web-only novel (type "E") shows its closing popup instead. */
	@Test
	public void readsAStoreBookToItsLastPage() throws Exception {
		ActivityController<DetailMainActivity> book = openStore(301, 1, null);
		DetailMainActivity reader = book.get();
		assertTrue(reader.mFragment instanceof StoreDetailMainFragment);
		DirectionalViewPager pages = reader.findViewById(R.id.frag_book_main_viewpager);
		waitFor(() -> pages.isShown() && pages.getAdapter() != null && pages.getAdapter().getCount() == 10);
		assertEquals(10, pages.getAdapter().getCount());
		waitFor(() -> ((ImageView) pages.findViewById(R.id.frag_book_imageview)).getDrawable() != null);
		assertNotNull(((ImageView) pages.findViewById(R.id.frag_book_imageview)).getDrawable());
		assertEquals("8", ((TextView) reader.findViewById(R.id.layout_book_detail_notice_tv_max_page)).getText().toString());

		TouchReaderTest.touch(pages, 0.1f);
		assertEquals(1, pages.getCurrentItem());
		pages.setCurrentItem(8, false);
		waitFor(() -> shows(pages, "Quiet Stars"));
		assertTrue(shows(pages, "Quiet Stars"));
		assertTrue(shows(pages, "Volume 2"));

		// Rebuilt from its saved state, as after the system stopped it in the background, the screen opens the volume again.
		book.recreate();
		DetailMainActivity rebuilt = book.get();
		waitFor(() -> rebuilt.mFragment instanceof StoreDetailMainFragment && rebuilt.mFragment.getView() != null && rebuilt.mFragment.getView().findViewById(R.id.frag_book_main_viewpager).isShown());
		assertTrue(rebuilt.mFragment instanceof StoreDetailMainFragment);
		assertTrue(rebuilt.mFragment.getView().findViewById(R.id.frag_book_main_viewpager).isShown());

		DetailMainActivity novel = openStore(302, 1, "E").get();
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "read on the web only"));
		tapDialog(R.id.drasavia_dialog_button_text_02);
		assertTrue(novel.isFinishing());

		// Deleting all the books deletes the downloaded volume.
		File books = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "data");
		assertTrue(books.list().length > 0);
		EpubManager.getIns().deleteFileAll();
		assertFalse(books.exists());
	}
}
