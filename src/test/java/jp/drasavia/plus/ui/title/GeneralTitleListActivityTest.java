/*
 * Follows a collect-list link to the general list screen, checks its header and rows, and taps a
 * row to open its title. It then asks the request manager directly for a second list without
 * forcing a reload. By listening for the response event, it shows that a recent load of one list
 * does not stop another from loading.
 */
package jp.drasavia.plus.ui.title;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.StoreRecommendListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.utils.UrlSchemeUtil;

public class GeneralTitleListActivityTest extends TabScreens {

	@Test
	public void showsTheListALinkNames() throws Exception {
		UrlSchemeUtil.parse(RuntimeEnvironment.getApplication(), "comicotw://collectlist?listid=novel&type=novel").execute();
		GeneralTitleListActivity list = Robolectric.buildActivity(GeneralTitleListActivity.class, nextStarted()).setup().get();
		waitFor(() -> texts(list.findViewById(R.id.recycleview)).contains("Novels"));
		assertEquals(List.of("Novels", "Stories to read."), texts(list.findViewById(R.id.general_title_list_header_root)));
		assertEquals(List.of("Skyward Letters", "Whisper Line", "Rain Diary"), texts(list.findViewById(R.id.recycleview), R.id.cell_list_store_recommend_title));

		tap(shown(list.findViewById(R.id.recycleview), "Whisper Line"));
		Intent title = nextStarted();
		// The tapped row passes its title number as the titleNo extra; 0 would be the result if
		// the extra were absent.
		assertEquals(105, title.getIntExtra("titleNo", 0));

		// Another list, asked for unforced within five minutes of this one, is loaded too.
		List<StoreRecommendListVO> lists = new ArrayList<>();
		// The listener is added before the request, so even a quick reply is caught and collected.
		EventManager.instance.addEventListener("responsegeneraltitlelist", (type, data) -> lists.add((StoreRecommendListVO) data), false);
		RequestManager.instance.requestGeneralTitleList("new", "comic", null, false);
		waitFor(() -> !lists.isEmpty());
		assertEquals("New arrivals", lists.get(0).getListName());
	}
}
