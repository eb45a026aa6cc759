/*
 * Tests the notice dashboard against StubServer replies, starting from the guest account
 * AccountCase sets up. It covers the full notice list, the list narrowed to a category picked in a
 * sort dialog, the help screen's section list, and a retry after the first page fails to load.
 */
package jp.drasavia.plus.ui.notice;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.setting.AccountCase;
import jp.drasavia.plus.ui.setting.HelpActivity;
import stubserver.StubServer;

public class DashboardActivityTest extends AccountCase {

	@Test
	public void noticesByCategoryAndTheHelpList() throws Exception {
		DashboardActivity notices = open(DashboardActivity.class);
		ListView list = notices.findViewById(R.id.dashboard_list);
		// waitFor runs the main looper until three rows are laid out, because the notices arrive
		// asynchronously.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Whisper Line starts on Fridays", ((TextView) list.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());
		assertEquals("2024.02.02 00:00", ((TextView) list.getChildAt(0).findViewById(R.id.date_text_view)).getText().toString());

		notices.findViewById(R.id.sorting_button_layout).performClick();
		// Clicks position 3 in the dialog's list; the narrowed list then holds one notice.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Office Cats is complete", ((TextView) list.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

		HelpActivity help = open(HelpActivity.class);
		ListView sections = help.findViewById(R.id.section_list);
		waitFor(() -> sections.getAdapter().getCount() == 8);
	}

	@Test
	public void theNoticesAreAskedForAgainOnTheNextScrollAfterALoadFailed() throws Exception {
		// start(0) reports a port and stop() closes it, so the first page request finds no
		// connection; start(port) later brings the server back on that same port.
		int port = StubServer.start(0);
		StubServer.stop();
		DashboardActivity notices = open(DashboardActivity.class);
		ListView list = notices.findViewById(R.id.dashboard_list);
		// the first page fails: no connection
		for (int t = 0; t < 1000; t += 50) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		StubServer.start(port);
		// each pass lays the list out again, as a scroll does
		waitFor(() -> {
			// Requesting layout on every round is what makes the list ask for the page again, so
			// three rows appear only if a failed page is retried.
			list.requestLayout();
			return list.getChildCount() == 3;
		});
	}
}
