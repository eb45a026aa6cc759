/*
 * Opens free episode 101:1 and checks the loaded content list: one-time URLs, four pages, and
 * image paths on the server address from the drasavia.server system property. It then scrolls the
 * comic to its end and idles. The checks that follow cover the tail (the next episode Low Tide and
 * the title Moonlit Bakery), the hidden read popup, and the comment badge.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.ui.detail.layout.ComicFragment;

public class ComicReaderTest extends Reader {

	/** A free comic episode: its pages in order, their one-time URLs decrypted, and the tail at the end. */
	@Test
	public void readsAFreeEpisodeToTheTail() throws Exception {
		DetailMainActivity reader = open(101, 1).get();
		ContentListVO vo = reader.mContentListVO;
		assertTrue(vo.isOnetimeURL);
		assertEquals(4, vo.getCount());
		// The expected path is built from the property, so the assertion holds for whichever
		// server address the run sets.
		String server = System.getProperty("drasavia.server");
		assertEquals(server + "/images.content-platform.example/img/720x1040/c0392b.png", vo.getContentVO(0).imagePath);
		assertTrue(vo.getContentVO(3).imagePath.endsWith("/img/720x1040/df9c95.png"));

		ComicFragment comic = (ComicFragment) reader.mFragment;
		// Integer.MAX_VALUE / 2 is far past any content height, so the scroll lands at the view's
		// end.
		comic.mScrollView.scrollTo(0, Integer.MAX_VALUE / 2);
		// A condition that never holds makes waitFor just run the looper for the full 300 ms,
		// letting the tail appear.
		waitFor(() -> false, 300);
		View tail = reader.findViewById(R.id.tail_view_layout);
		assertTrue(tail.isShown());
		assertTrue(shows(tail, "Low Tide"));
		assertTrue(shows(tail, "Moonlit Bakery"));
		assertEquals(View.GONE, reader.findViewById(R.id.read_view).getVisibility());
		// the episode's comments on the server (comments.json: 18 on 101:1)
		assertEquals("18", ((TextView) reader.findViewById(R.id.toonbarCommentCountBadge)).getText().toString());
	}
}
