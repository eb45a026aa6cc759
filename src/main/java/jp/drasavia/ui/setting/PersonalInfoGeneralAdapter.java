/*
 * Lists favourite titles, showing the subtitle and episode count on the second line.
 */
package jp.drasavia.ui.setting;

import android.content.Context;

import jp.drasavia.data.FavouriteList;

/**
 * A user's favourite titles, with the number of episodes.
 */
public class PersonalInfoGeneralAdapter extends TextRowAdapter<FavouriteList.FavouriteItem> {
	public PersonalInfoGeneralAdapter(Context context) {
		super(context);
	}

	public void setData(FavouriteList data) {
		rows = data.items;
	}

	protected String titleOf(FavouriteList.FavouriteItem row) { return row.title; }

	/**
	 * A row with subtitle "ep 3" and count 12 shows "ep 3 (12)". A null subtitle prints as "null".
	 */
	protected String textOf(FavouriteList.FavouriteItem row) { return row.subtitle + " (" + row.count + ")"; }
}
