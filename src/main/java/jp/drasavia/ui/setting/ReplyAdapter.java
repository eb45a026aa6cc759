/*
 * Lists a user's comment replies, with the title over the reply text.
 */
package jp.drasavia.ui.setting;

import android.content.Context;

import jp.drasavia.data.ReplyListData;

/**
 * A user's comment replies: the title and the reply.
 */
public class ReplyAdapter extends TextRowAdapter<ReplyListData.Item> {
	public ReplyAdapter(Context context) {
		super(context);
	}

	public void setData(ReplyListData data) {
		// Replaces the rows with the data's items, so data must not be null.
		rows = data.items;
	}

	protected String titleOf(ReplyListData.Item row) { return row.title; }

	protected String textOf(ReplyListData.Item row) { return row.text; }
}
