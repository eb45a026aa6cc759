package jp.drasavia.plus.ui.inbox;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.setting.AccountCase;

public class InboxActivityTest extends AccountCase {

	@Test
	public void receivingAMessagesRewardGrowsTheCoins() throws Exception {
		InboxActivity inbox = open(InboxActivity.class);
		RecyclerView list = inbox.findViewById(R.id.inbox_content_recyclerview);
		waitFor(() -> list.getChildCount() == 4);
		TextView receive = list.getChildAt(1).findViewById(R.id.get_incentive_button);
		assertEquals(inbox.getString(R.string.inbox_btn_incentive), receive.getText().toString());

		receive.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		waitFor(() -> receive.getText().toString().equals(inbox.getString(R.string.inbox_btn_incentived)));
		assertEquals(inbox.getString(R.string.inbox_title, 1), ((androidx.appcompat.widget.Toolbar) inbox.findViewById(R.id.inbox_toolbar)).getTitle());

		waitFor(() -> GlobalInfoUser.freeCoinCnt == 50);

		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		inbox.findViewById(R.id.inbox_footer_btn_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.drasavia_dialog_button_text_01).performClick();
		waitFor(() -> { GlobalInfoUser.loadPurchaseData(); return GlobalInfoUser.pointCnt == 10; });
	}
}
