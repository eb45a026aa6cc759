/*
 * Opens the author page through title number 101 (Iron Harbor). It checks the action bar name, the
 * profile comment, the author type label and the single title row, then that tapping the row opens
 * the title's episode list.
 */
package jp.drasavia.ui.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jp.drasavia.plus.ui.TabScreens;
import tw.drasavia.R;

/** An author's page from the server, the author of a title named by its number (Mika Sato, of Iron Harbor). */
public class PersonalInfoAuthorActivityTest extends TabScreens {

	static AppCompatActivity open(int artist) {
		// The page is chosen by the personal_info_artist extra, which here carries a title number.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoAuthorActivity.class).putExtra("personal_info_artist", artist);
		return Robolectric.buildActivity(PersonalInfoAuthorActivity.class, intent).setup().get();
	}

	@Test
	public void theAuthorsTitlesOpen() throws Exception {
		AppCompatActivity author = open(101);
		// The decor view spans the whole window, so texts finds rows anywhere on the page.
		View screen = author.getWindow().getDecorView();
		waitFor(() -> texts(screen, R.id.older_row_title).size() > 0);
		assertEquals("Mika Sato", author.getSupportActionBar().getTitle().toString());
		assertEquals(Arrays.asList("Mika Sato is the author of Iron Harbor (Action, Mystery), since 2024-01-08."), texts(screen, R.id.author_comment));
		assertEquals(Arrays.asList("作家"), texts(screen, R.id.author_type_name));
		assertEquals(Arrays.asList("Iron Harbor"), texts(screen, R.id.older_row_title));

		tap(shown(screen, "Iron Harbor"));
		Intent title = nextStarted();
		assertEquals("jp.drasavia.plus.ui.article.ArticleListMainActivity", title.getComponent().getClassName());
		assertEquals(101, title.getIntExtra("titleNo", 0));
	}
}
