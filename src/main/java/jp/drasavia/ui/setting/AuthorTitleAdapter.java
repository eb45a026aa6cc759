/*
 * Lists an author's titles by name only, with the second line left blank.
 */
package jp.drasavia.ui.setting;

import android.content.Context;

import jp.drasavia.data.ArtistInfo;

/**
 * An author's titles.
 */
public class AuthorTitleAdapter extends TextRowAdapter<ArtistInfo.TitleItem> {
	public AuthorTitleAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces the rows with the artist's titleList, so artist must not be null.
	 */
	public void setArtistInfo(ArtistInfo artist) {
		rows = artist.titleList;
	}

	protected String titleOf(ArtistInfo.TitleItem row) { return row.title; }

	protected String textOf(ArtistInfo.TitleItem row) { return ""; }
}
