/*
 * Base adapter for two-line text lists. A subclass fills rows and says, through titleOf and
 * textOf, which text each row shows. getView inflates the shared row layout only when no view is
 * handed back for reuse, and it sets both lines on every call.
 */
package jp.drasavia.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.drasavia.R;

/**
 * Rows of a title and a second line, for the older profile and notice lists.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
	protected final Context context;
	/**
	 * The list starts empty, so getCount is 0 until a subclass sets its data.
	 */
	protected List<T> rows = new ArrayList<T>();

	protected TextRowAdapter(Context context) {
		this.context = context;
	}

	protected abstract String titleOf(T row);

	protected abstract String textOf(T row);

	/**
	 * Only swaps in an empty list; the list view shows the change once the adapter is notified.
	 */
	public void clear() {
		rows = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public T getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row's position, so it is not stable when rows change.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the view handed back by the list and inflates a row only when there is none.
		if (view == null) view = LayoutInflater.from(context).inflate(R.layout.older_text_row, parent, false);
		((TextView) view.findViewById(R.id.older_row_title)).setText(titleOf(rows.get(position)));
		((TextView) view.findViewById(R.id.older_row_text)).setText(textOf(rows.get(position)));
		return view;
	}
}
