package jp.drasavia.ui.setting;

import android.content.Context;
import android.view.View;

import jp.drasavia.data.NoticeEntry;
import jp.drasavia.data.NoticePage;

/**
 * The notice centre's rows; a row that was opened is shown dimmed.
 */
public class NoticeAdapter extends TextRowAdapter<NoticeEntry> {
	public NoticeAdapter(Context context) {
		super(context);
	}

	public void setNoticePage(NoticePage page) {
		rows = page.entries;
	}

	public void markRead(View row, int position) {
		row.setAlpha(0.5f);
	}

	protected String titleOf(NoticeEntry row) { return row.message; }

	protected String textOf(NoticeEntry row) { return ""; }
}
