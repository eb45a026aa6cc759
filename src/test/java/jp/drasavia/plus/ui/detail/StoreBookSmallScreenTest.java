/*
 * With @Config setting the screen to 160x240 dp, opens store volume 301:1 with no EPUB type. It
 * waits until the first page image is a decoded bitmap and checks its width: a 360-px page at half
 * size gives 180.
 */
package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.drasavia.plus.R;
import jp.drasavia.ui.common.view.DirectionalViewPager;

@Config(qualifiers = "w160dp-h240dp")
public class StoreBookSmallScreenTest extends Reader {

	/** On a small screen a store volume's encrypted 360x520 pages are decoded at half size, as unencrypted ones are. */
	@Test
	public void decodesEncryptedPagesForTheScreen() throws Exception {
		DetailMainActivity reader = openStore(301, 1, null).get();
		DirectionalViewPager pages = reader.findViewById(R.id.frag_book_main_viewpager);
		// The wait needs both the image view and a BitmapDrawable in it, since pages are decoded
		// asynchronously.
		waitFor(() -> pages.findViewById(R.id.frag_book_imageview) != null && ((ImageView) pages.findViewById(R.id.frag_book_imageview)).getDrawable() instanceof BitmapDrawable);
		BitmapDrawable page = (BitmapDrawable) ((ImageView) pages.findViewById(R.id.frag_book_imageview)).getDrawable();
		assertEquals(180, page.getBitmap().getWidth());
	}
}
