package jp.drasavia.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.drasavia.data.EventPageListVO;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

public class EventPageActivityTest extends TabScreens {

	/** The event list as api /plus/bannerevent/get.nhn gives it: a title event and a web page event, both new. */
	static final String EVENTS = "{\"result\":200,\"data\":{\"td\":\"http://img/\",\"items\":["
			+ "{\"status\":1,\"imgUrl\":\"e1.png\",\"newFlag\":1,\"memo\":\"Harbor week\",\"memo2\":\"\",\"memo3\":\"\",\"detail\":{\"tid\":101,\"itl\":\"Iron Harbor\"}},"
			+ "{\"status\":3,\"imgUrl\":\"e2.png\",\"newFlag\":1,\"memo\":\"Spring fair\",\"memo2\":\"\",\"memo3\":\"\",\"detail\":{\"url\":\"https://www.content-platform.example/fair\"}}]}}";

	@Test
	public void anOpenedEventLeadsToItsTitleAndIsNoLongerNew() throws Exception {
		BaseVO.mEventPageListVO = new EventPageListVO(EVENTS);
		EventPageActivity events = Robolectric.buildActivity(EventPageActivity.class).setup().get();
		ListView list = events.findViewById(R.id.ranking_list);
		waitFor(() -> texts(list, R.id.title_text_view).size() == 2);
		assertEquals("Harbor week", texts(list, R.id.title_text_view).get(0));

		tap(shown(list, "Harbor week"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertEquals(101, title.getIntExtra("titleNo", 0));

		// the list as the server sends it again: the opened event is read on this device, the other still new
		BaseVO.mEventPageListVO = new EventPageListVO(EVENTS);
		Robolectric.buildActivity(EventPageActivity.class).setup();
		assertFalse(BaseVO.mEventPageListVO.getEventPageVO(0).visibleNewIcon);
		assertTrue(BaseVO.mEventPageListVO.getEventPageVO(1).visibleNewIcon);
	}
}
