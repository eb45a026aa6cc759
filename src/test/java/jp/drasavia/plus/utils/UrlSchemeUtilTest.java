/*
 * Checks how app links become started activities: parse builds a handler for a link, execute
 * starts its intent, and open reads that intent back from the application. One test follows an
 * episode link from the splash screen to the reader. The others check which screen and extras each
 * host and parameter choose, and that incomplete links start nothing.
 */
package jp.drasavia.plus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.Host;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.ui.activity.SplashActivity;

public class UrlSchemeUtilTest extends Host {

	/** The activity intent that the link starts from the application. */
	static Intent open(String url) {
		UrlSchemeUtil.parse(RuntimeEnvironment.getApplication(), url).execute();
		// getNextStartedActivity gives null when nothing was started, which is how the null
		// assertions detect links that open nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void anEpisodeLinkGoesToTheSplashAndOpensTheReader() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("comicotw://article?titleno=101&articleno=2"));
		ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(SplashActivity.class.getName(), r.activityInfo.name);
		Intent reader = follow(link.setClassName(RuntimeEnvironment.getApplication(), r.activityInfo.name), DetailMainActivity.class, 15000);
		assertEquals(101, reader.getIntExtra("titleNo", 0));
		assertEquals(2, reader.getIntExtra("articleNo", 0));
	}

	@Test
	public void theHostAndParametersChooseTheScreenAndAMissingOneOpensNothing() {
		Intent shelf = open("comicotw://bookshelf?type=bookmark&page=1");
		assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
		assertEquals(4, shelf.getIntExtra("maincurrentpage", 0));
		assertEquals(1, shelf.getIntExtra("bookshelf_index", -1));
		assertEquals(2, open("comicotw://bookshelf?type=bookmark").getIntExtra("bookshelf_index", -1));
		assertEquals(1, open("comicotw://titlelist").getIntExtra("maincurrentpage", 0));
		assertEquals("BestChallenge", open("comicotw://articlelist?titleno=201&cf=Y").getStringExtra("viewtype"));

		// An article link without an article number, and a list link whose title number is not
		// numeric, each start nothing.
		assertNull(open("comicotw://article?titleno=101"));
		assertNull(open("comicotw://articlelist?titleno=abc"));
		Intent web = open("https://example.com/page?outbrowser=true&x=1");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The outbrowser parameter sends the link out as a view intent and is stripped from the
		// URL, while the other parameters stay.
		assertEquals("https://example.com/page?x=1", web.getDataString());
	}

	/** A link whose numeric parameter is there but empty opens with that parameter's default. */
	@Test
	public void anEmptyNumberTakesItsDefault() {
		// An empty page value falls back to 0 rather than failing. The -1 default passed to
		// getIntExtra shows the extra was really set.
		assertEquals(0, open("comicotw://bookshelf?type=bookmark&page=").getIntExtra("bookshelf_page_index", -1));
	}
}
