package jp.drasavia.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class EventPageActivityTest extends TabScreens {

	@Test
	public void anOpenedEventLeadsToItsTitleAndIsNoLongerNew() throws Exception {
		EventPageActivity events = Robolectric.buildActivity(EventPageActivity.class).setup().get();
		ListView list = events.findViewById(R.id.ranking_list);
		waitFor(() -> texts(list, R.id.title_text_view).size() > 1);
		// the server's events: the first Home banner's title (Iron Harbor, new), then its newest episode
		assertEquals("Iron Harbor", texts(list, R.id.title_text_view).get(0));
		assertEquals("The Fire", texts(list, R.id.title_text_view).get(1));

		tap(shown(list, "Iron Harbor"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertEquals(101, title.getIntExtra("titleNo", 0));

		// the list as the server sends it again: the opened event is read on this device, the other still new
		BaseVO.mEventPageListVO = null;
		ListView again = Robolectric.buildActivity(EventPageActivity.class).setup().get().findViewById(R.id.ranking_list);
		waitFor(() -> BaseVO.mEventPageListVO != null && texts(again, R.id.title_text_view).size() > 1);
		assertFalse(BaseVO.mEventPageListVO.getEventPageVO(0).visibleNewIcon);
		assertTrue(BaseVO.mEventPageListVO.getEventPageVO(1).visibleNewIcon);
	}
}
