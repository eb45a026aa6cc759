/*
 * Binds one store title row. The list's adapter calls setThumbnail, setTitle and setAuthor to fill
 * the row, setGenre to show and wire the genre label, and setOnclick to wire the row. Each
 * listener keeps the values of the bind that set it, and a later bind on a reused holder replaces
 * it. Both taps first pass the fast-tap guard.
 */
package jp.drasavia.ui.common.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.drasavia.common.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

/**
 * Row of a store title list: thumbnail, title, author and genre. A tap on the row opens the
 * title's store episode list, a tap on the genre the store tab of that genre's results.
 */
public class CellListStoreTitleViewHolder extends RecyclerView.ViewHolder {
	/**
	 * This is the row's tap target, which setOnclick wires, so a tap on the genre label is not
	 * taken as a tap on the row.
	 */
	private View mWrapperLayout;
	private ThumbnailImageView mThumbnail;
	private TextView mTitleTextView;
	private TextView mAuthor;
	private TextView mGenreTextView;

	public CellListStoreTitleViewHolder(View view) {
		super(view);
		mWrapperLayout = view.findViewById(R.id.cell_list_title_layout);
		mThumbnail = (ThumbnailImageView) view.findViewById(R.id.cell_list_title_thumbnail);
		mTitleTextView = (TextView) view.findViewById(R.id.cell_list_title_title);
		mAuthor = (TextView) view.findViewById(R.id.cell_list_title_auther);
		mGenreTextView = (TextView) view.findViewById(R.id.cell_list_title_genre_text);
	}

	public void setThumbnail(String thumbnail) {
		mThumbnail.setThumbnail(thumbnail);
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setAuthor(String author) {
		mAuthor.setText(author);
	}

	/**
	 * The label is made visible only here, so rows bound without a genre keep whatever visibility
	 * the layout or an earlier bind left.
	 */
	public void setGenre(final String genreName, final int genreNo) {
		mGenreTextView.setText(genreName);
		mGenreTextView.setVisibility(View.VISIBLE);
		mGenreTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap within the guard's window is dropped, so the results screen does
				// not open twice.
				if (!DrasaviaUtil.enableClickFastCheck()) return;
				Intent intent = new Intent(v.getContext(), ToonGenreResultActivity.class);
				intent.putExtra("genreno", genreNo);
				intent.putExtra("genrename", genreName);
				intent.putExtra("inittab", 2);
				v.getContext().startActivity(intent);
			}
		});
	}

	/**
	 * The activity is started from the given context, not from the tapped view's context.
	 */
	public void setOnclick(final Context context, final Integer titleID, final String nclickKey) {
		mWrapperLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null titleID makes the tap do nothing, and no tracking hit is sent either.
				if (!DrasaviaUtil.enableClickFastCheck() || titleID == null) return;
				if (!TextUtils.isEmpty(nclickKey)) {
					// titleID + "" turns the Integer into text (1234 gives "1234"). A null or
					// empty nclickKey skips tracking but still opens the list.
					NClickUtil.nclick(nclickKey, titleID + "", "", "");
				}
				ActivityUtil.startActivityStoreArticleList(context, titleID);
			}
		});
	}
}
