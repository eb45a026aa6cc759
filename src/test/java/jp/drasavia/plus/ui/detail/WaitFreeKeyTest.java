package jp.drasavia.plus.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import jp.drasavia.plus.R;

public class WaitFreeKeyTest extends Reader {

	/** A wait-free episode opens with the title's key once; the key then recharges and the popup offers the key no more. */
	@Test
	public void theWaitFreeKeyOpensOneEpisode() throws Exception {
		DetailMainActivity reader = open(102, 3).get();
		assertEquals("1", ((TextView) reader.findViewById(R.id.detail_popup_notice_top_titlerental)).getText().toString());
		tap(reader.findViewById(R.id.detail_popup_button_ticket_rental_layout));
		waitFor(() -> !reader.findViewById(R.id.read_view).isShown());
		assertEquals(4, reader.mContentListVO.getCount());

		DetailMainActivity next = open(102, 4).get();
		assertTrue(next.findViewById(R.id.read_view).isShown());
		assertEquals("0", ((TextView) next.findViewById(R.id.detail_popup_notice_top_titlerental)).getText().toString());
		assertEquals(false, next.findViewById(R.id.detail_popup_button_ticket_rental_layout).isClickable());
	}
}
