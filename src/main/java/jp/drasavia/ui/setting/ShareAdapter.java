/*
 * Lists a user's shared episodes, with the title over the episode text.
 */
package jp.drasavia.ui.setting;

import android.content.Context;

import jp.drasavia.data.ShareListData;

/**
 * A user's shared episodes: the title and the episode.
 */
public class ShareAdapter extends TextRowAdapter<ShareListData.Item> {
	public ShareAdapter(Context context) {
		super(context);
	}

	public void setData(ShareListData data) {
		// Replaces the rows with the data's items, so data must not be null.
		rows = data.items;
	}

	protected String titleOf(ShareListData.Item row) { return row.title; }

	protected String textOf(ShareListData.Item row) { return row.text; }
}
