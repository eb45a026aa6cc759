/*
 * Maps an official page item to the older row's two lines, taking the title or the article part,
 * whichever is present.
 */
package jp.drasavia.ui.official;

import android.content.Context;

import java.util.List;

import jp.drasavia.data.PageData;
import jp.drasavia.ui.setting.TextRowAdapter;

/**
 * The official page's cells: a title's name, or an episode's title and subtitle.
 */
public class OfficialPageAdapter extends TextRowAdapter<PageData.Item> {
	/**
	 * The adapter keeps the caller's list object itself, not a copy.
	 */
	public OfficialPageAdapter(Context context, List<PageData.Item> items) {
		super(context);
		rows = items;
	}

	protected String titleOf(PageData.Item row) {
		// The title's name wins over the article's title. An item with neither shows an empty
		// line.
		return row.getTitle() != null ? row.getTitle().title : row.getArticle() != null ? row.getArticle().title : "";
	}

	protected String textOf(PageData.Item row) {
		// The order here is the reverse of titleOf: an item with both parts shows the title's name
		// over the article's subtitle.
		return row.getArticle() != null ? row.getArticle().subtitle : row.getTitle() != null ? row.getTitle().author : "";
	}
}
