/*
 * Opens the tag screen from a tag-search link and checks that its titles are split by kind into
 * tabs and pages, each tab label counting its titles. It also checks that tapping a title row
 * starts that title. The activity is built from the intent the link started.
 */
package jp.drasavia.plus.ui.tag;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.TabScreens;
import jp.drasavia.plus.utils.UrlSchemeUtil;

public class TagActivityTest extends TabScreens {

	@Test
	public void listsATagsTitlesByKind() throws Exception {
		UrlSchemeUtil.parse(RuntimeEnvironment.getApplication(), "comicotw://tagsearch?keyword=swords").execute();
		TagActivity tag = Robolectric.buildActivity(TagActivity.class, nextStarted()).setup().get();
		ViewPager pages = tag.findViewById(R.id.viewpager);
		// Waits for the tab labels, which settle only after the reply has arrived; each count
		// matches the rows on its page.
		waitFor(() -> texts(tag.findViewById(R.id.tabs)).equals(List.of("Official (1)", "Store (2)")));
		assertEquals(List.of("Official (1)", "Store (2)"), texts(tag.findViewById(R.id.tabs)));
		assertEquals(List.of("Official (1)", "Best Challenge (0)"), texts(page(pages, 0), R.id.tag_group_cell_text));
		assertEquals(List.of("The Ninth Gate"), texts(page(pages, 0), R.id.cell_list_title_title));
		assertEquals(List.of("Samurai Ledger", "Iron Saga"), texts(page(pages, 1), R.id.cell_list_title_title));

		tap(shown(page(pages, 0), "The Ninth Gate"));
		Intent title = nextStarted();
		assertEquals(103, ((TitleVO) title.getSerializableExtra("TITLE_INFO")).titleID);
	}
}
