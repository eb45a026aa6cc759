/*
 * Lists a user's recommended titles, showing each one's subtitle on the second line.
 */
package jp.drasavia.ui.setting;

import android.content.Context;

import jp.drasavia.data.RecommendList;

/**
 * The titles a user recommended.
 */
public class PersonalInfoRecommendAdapter extends TextRowAdapter<RecommendList.RecommendItem> {
	public PersonalInfoRecommendAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the current rows with the list's items, so data must not be null.
	 */
	public void setData(RecommendList data) {
		rows = data.items;
	}

	protected String titleOf(RecommendList.RecommendItem row) { return row.title; }

	protected String textOf(RecommendList.RecommendItem row) { return row.subtitle; }
}
