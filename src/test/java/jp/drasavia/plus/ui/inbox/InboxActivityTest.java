/*
 * Opens the inbox for the account AccountCase prepares and receives the second row's reward. It
 * checks the button's label, the toolbar title, the free coin count and the coin history entry.
 * Then it swipes the third row left, confirms the delete dialog and checks the list size and the
 * title again.
 */
package jp.drasavia.plus.ui.inbox;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.setting.AccountCase;

public class InboxActivityTest extends AccountCase {

	@Test
	public void receivingAMessagesRewardGrowsTheCoinsAndASwipeDeletesAMessage() throws Exception {
		InboxActivity inbox = open(InboxActivity.class);
		RecyclerView list = inbox.findViewById(R.id.inbox_content_recyclerview);
		waitFor(() -> list.getChildCount() == 4);
		TextView receive = list.getChildAt(1).findViewById(R.id.get_incentive_button);
		assertEquals(inbox.getString(R.string.inbox_btn_incentive), receive.getText().toString());

		receive.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		waitFor(() -> receive.getText().toString().equals(inbox.getString(R.string.inbox_btn_incentived)));
		assertEquals(inbox.getString(R.string.inbox_title, 1), ((androidx.appcompat.widget.Toolbar) inbox.findViewById(R.id.inbox_toolbar)).getTitle());

		GlobalInfoUser.loadPurchaseData();
		// the reward on top of the new account's 5 welcome coins (title.json)
		waitFor(() -> GlobalInfoUser.freeCoinCnt == 55);
		// and its record in the coin history
		android.app.Activity history = open(jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity.class);
		waitFor(() -> jp.drasavia.ui.activity.Launcher.shows(history.getWindow().getDecorView(), "Received 50 coins  Inbox reward"));

		View row = list.getChildAt(2);
		float y = row.getY() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A drag at the row's vertical middle from x 300 to 0, in ten moves of 30 pixels spread
		// over 110 ms, acts as a left swipe on that row and brings up the delete dialog.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - 30 * i, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
		waitFor(() -> popup().equals(inbox.getString(R.string.inbox_no_receive_delete_message)));
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		// the banner, two messages and the video row (InboxVideoRewardTest) stay
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		// The title's number goes from 1 after the reward to 0 after the delete.
		assertEquals(inbox.getString(R.string.inbox_title, 0), ((androidx.appcompat.widget.Toolbar) inbox.findViewById(R.id.inbox_toolbar)).getTitle());
	}
}
