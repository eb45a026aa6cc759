/*
 * Opens AppListActivity through AccountCase's open and waits until the list adapter holds the
 * server's two apps. It then taps the second row, an app that is not installed, and checks that an
 * ACTION_VIEW intent carries the store address. The second test finishes one screen before its
 * reply arrives and checks that a later screen still gets its list.
 */
package jp.drasavia.plus.ui.applist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.setting.AccountCase;

/** The app list screen with the stand-in server's list (comments.json's apps). */
public class AppListActivityTest extends AccountCase {

	@Test
	public void listsTheServersAppsAndOpensTheStoreLinkOfOneNotInstalled() throws Exception {
		AppListActivity a = open(AppListActivity.class);
		ListView list = a.findViewById(R.id.common_content_list);
		// waitFor polls until the adapter is set with two entries, or 8 s pass.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView title = list.getAdapter().getView(1, null, list).findViewById(R.id.appbanner_title);
		assertEquals("Drasavia Notes", title.getText().toString());
		// Position 1 is the second app; no row view is needed for the click.
		list.performItemClick(null, 1, 0);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store address travels in the nxtUrl query parameter of the opened URI, not as the
		// URI itself.
		assertEquals("https://play.google.com/store/apps/details?id=jp.drasavia.notes", store.getData().getQueryParameter("nxtUrl"));
	}

	@Test
	public void aListThatArrivesAfterTheScreenIsLeftIsDropped() throws Exception {
		// The first screen is created and then finished before its request is answered, so that
		// reply arrives for a screen that is gone.
		Robolectric.buildActivity(AppListActivity.class).create().get().finish();
		ListView list = open(AppListActivity.class).findViewById(R.id.common_content_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}
}
