/*
 * Checks sharing in two parts. The first test fetches episode 101/2's detail through ApiUtil,
 * takes shareUrl from the parsed ContentListVO and opens the share dialog with it. It then checks
 * that a share button starts ShareActivity with the share type and URL, and that the URL button
 * copies the link. The second test shows a ShareActivity, sets a cookie and calls onPageFinished,
 * then checks that the cookie text is not stored as plain text. It clears all cookies and shows
 * that a new ShareActivity sets the cookie again for the link's sharer address.
 */
package jp.drasavia.plus.ui.activity.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

/** Sharing an episode as the reader's menu does, and the share screen's saved cookies. */
public class ShareDialogFragmentTest extends AccountCase {
	/**
	 * The episode link that the second test hands to ShareActivity.
	 */
	static final String LINK = "https://www.content-platform.example/detail.nhn?titleNo=101&articleNo=2";

	/** The link is the episode's, as the server's detail answer gives it to the reader's menu. */
	@Test
	public void theDialogBuildsTheTweetAndCopiesTheLink() throws Exception {
		// A one-element array lets the anonymous listener store the result, since a captured local
		// must be effectively final.
		String[] link = {null};
		ApiUtil.getIns().getContentList(101, 2, false, new Api.IResponseListener() {
			public void onComplete(String response, Object delivery) { link[0] = new ContentListVO(false, response).shareUrl; }
			// On error link[0] stays null, so waitFor runs its full time and the equality check
			// below fails on null.
			public void onError(ConnectState state, String message, String response, Object delivery) { }
		});
		waitFor(() -> link[0] != null);
		// The expected link is the drasavia.server base followed by the episode page's host and
		// path.
		assertEquals(System.getProperty("drasavia.server") + "/www.content-platform.example/detail.nhn?titleNo=101&articleNo=2", link[0]);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DrasaviaUtil.showShareDialogFragment(a, "", 101, "Iron Harbor", "Low Tide", link[0], "Iron Harbor #2", DrasaviaUtil.ShareType.ARTICLE,
				NClickUtil.SHARE_TAG_PREFIX_DETAILMENU, 101, 2);
		// Runs the posted work so the dialog is showing before it is looked up.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.c_share_popup_btn_twitter).performClick();
		Intent tweet = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), tweet.getComponent().getClassName());
		// The share type is the one named by the pressed button.
		assertEquals("TWITTER", tweet.getStringExtra("shareType"));
		assertEquals(link[0], tweet.getStringExtra("shareUrl"));

		ShadowDialog.getLatestDialog().findViewById(R.id.c_share_popup_btn_url).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link[0], clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void theShareScreenKeepsItsCookiesEncryptedAndSetsThemForTheLink() throws Exception {
		Intent facebook = new Intent().putExtra("shareType", "FACEBOOK").putExtra("shareUrl", LINK).putExtra("shareText", "");
		ShareActivity first = Robolectric.buildActivity(ShareActivity.class, facebook).setup().get();
		String page = "http://m.facebook.com/sharer.php?u=x";
		CookieManager.getInstance().setCookie(page, "session=abc");
		first.onPageFinished(page);
		// Every stored key and value is dumped into one string, so a single contains check covers
		// them all.
		String saved = first.getSharedPreferences("comic_share", Context.MODE_PRIVATE).getAll().toString();
		assertEquals(false, saved.contains("session=abc"));

		// With the cookie store emptied, the cookie found below can only have come from what the
		// first screen saved.
		CookieManager.getInstance().removeAllCookies(null);
		Robolectric.buildActivity(ShareActivity.class, facebook).setup();
		// The cookie is expected on the sharer address with the link URL-encoded as u, not on the
		// page where it was first set.
		assertEquals("session=abc", CookieManager.getInstance().getCookie("http://m.facebook.com/sharer.php?u=" + java.net.URLEncoder.encode(LINK, "utf-8")));
	}
}
