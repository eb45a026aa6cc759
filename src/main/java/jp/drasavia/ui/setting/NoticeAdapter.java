/*
 * Shows each notice's message and dims the rows that were opened. Opened rows are remembered by
 * position in readPositions. markRead dims the tapped view at once, and getView reapplies the
 * dimming whenever a row view is reused.
 */
package jp.drasavia.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

import jp.drasavia.data.NoticeEntry;
import jp.drasavia.data.NoticePage;

/**
 * The notice centre's rows; a row that was opened is shown dimmed.
 */
public class NoticeAdapter extends TextRowAdapter<NoticeEntry> {
	/**
	 * Marks are kept by position only and are never removed, so they stay through setNoticePage
	 * and clear.
	 */
	private final Set<Integer> readPositions = new HashSet<>();

	public NoticeAdapter(Context context) {
		super(context);
	}

	public void setNoticePage(NoticePage page) {
		rows = page.entries;
	}

	public void markRead(View row, int position) {
		readPositions.add(position);
		// Dims the tapped view now; the recorded position makes later redraws agree.
		row.setAlpha(0.5f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Setting 1f is needed because a reused view may still carry 0.5 from the row it showed
		// before.
		view.setAlpha(readPositions.contains(position) ? 0.5f : 1f);
		return view;
	}

	protected String titleOf(NoticeEntry row) { return row.message; }

	protected String textOf(NoticeEntry row) { return ""; }
}
