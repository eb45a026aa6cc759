package jp.drasavia.plus.ui.article;

import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.cells;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.open;
import static jp.drasavia.plus.ui.article.ArticleListMainActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.ui.activity.Launcher;

/** The title page's favourite button: the heart turns on once the server has kept the title, and shows so when the page opens again; taking it off asks first. (A class of its own: the app's click guard is static.) */
public class ArticleListFavouriteTest extends Launcher {

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		ArticleListMainActivity a = open(102);
		View fav = a.findViewById(R.id.article_list_background_favbutton);
		assertTrue(until(8000, () -> cells(a).contains("Flour")));
		fav.performClick();
		assertTrue(until(5000, () -> shadowOf(fav.getBackground()).getCreatedFromResId() == R.drawable.articlelist_btn_fav_on));

		// opened again, the page shows the account's favourite; a tap takes it off
		View again = ArticleListMainActivityTest.page(102).findViewById(R.id.article_list_background_favbutton);
		assertTrue(until(5000, () -> shadowOf(again.getBackground()).getCreatedFromResId() == R.drawable.articlelist_btn_fav_on));
		until(2000, () -> false);
		again.performClick();
		TextView asked = ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_content_text);
		assertEquals(a.getString(R.string.popup_remove_favorite), asked.getText().toString());
	}
}
