/*
 * Holds the views of one episode row, looked up once in the constructor, and offers setters that
 * an adapter calls while binding. Each visibility setter maps true to VISIBLE and false to GONE,
 * so a hidden part takes no room in the row.
 */
package jp.drasavia.plus.ui.common.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.views.ArticleStatusBtnView;

/**
 * One episode row of the episode list (cell_list_article / cell_list_article_store): thumbnail,
 * title, date, good count, status badge, read dim and the last-read dogear.
 */
public class CellListArticleViewHolder extends RecyclerView.ViewHolder {

	private final Context mContext;
	private final View view;
	private final ThumbnailImageView mThumbnail;
	private final ImageView mDownloadIcon;
	private final TextView mTitle;
	private final TextView mDate;
	private final TextView mGoodCount;
	private final ArticleStatusBtnView mStatusBtn;
	private final View mDim;
	private final View mDogear;

	/**
	 * The row layout must hold every one of these ids with a matching view type. A wrong type
	 * throws ClassCastException here, and a missing id leaves the field null, so its setter fails
	 * later.
	 */
	public CellListArticleViewHolder(Context context, View itemView) {
		super(itemView);
		mContext = context;
		view = itemView;
		mThumbnail = (ThumbnailImageView) itemView.findViewById(R.id.cell_article_thumbnail);
		mDownloadIcon = (ImageView) itemView.findViewById(R.id.cell_article_download_icon);
		mTitle = (TextView) itemView.findViewById(R.id.cell_article_title);
		mDate = (TextView) itemView.findViewById(R.id.cell_article_date);
		mGoodCount = (TextView) itemView.findViewById(R.id.cell_article_good_count);
		mStatusBtn = (ArticleStatusBtnView) itemView.findViewById(R.id.cell_article_status_btn);
		mDim = itemView.findViewById(R.id.cell_article_dim);
		mDogear = itemView.findViewById(R.id.cell_article_dogear);
	}

	public View getView() {
		return view;
	}

	public void setThumbnail(String url) {
		// The thumbnail is always center-cropped, so it fills its bounds and its edges are cut.
		mThumbnail.loadThumbnail(url, ImageView.ScaleType.CENTER_CROP);
	}

	public void setThumbnailVisiblity(boolean visible) {
		mThumbnail.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setThumbnailDownloadIcon(boolean downloaded) {
		mDownloadIcon.setVisibility(downloaded ? View.VISIBLE : View.GONE);
	}

	public void setTitleTextViewSingleLine() {
		mTitle.setSingleLine(true);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** The episode's date (epoch milliseconds) as yyyy.MM.dd; 0 shows nothing. */
	public void setDate(long date) {
		// A new formatter is made on each call and uses the device's default time zone. Any value
		// not above 0 clears the text instead of showing the epoch date.
		mDate.setText(date > 0 ? new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(date)) : "");
	}

	public void setGoodCount(long count) {
		// %,d groups digits with the default locale's separator, for example 1234567 becomes
		// 1,234,567 in an English locale.
		mGoodCount.setText(String.format(Locale.getDefault(), "%,d", count));
	}

	/** Shows the good count (official titles show it, challenge titles do not). */
	public void setGoodCountView(Context context, boolean visible) {
		setGoodCountVisible(visible);
	}

	public void setGoodCountVisible(boolean visible) {
		mGoodCount.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setArticleStatusBtnView(ArticleStatusBtnView.Type type) {
		// The badge is made visible before initView, so a badge hidden by an earlier bind shows
		// again. The overload that takes text calls this first, so its text is applied after
		// initView has run.
		mStatusBtn.setVisibility(View.VISIBLE);
		mStatusBtn.initView(type);
	}

	public void setArticleStatusBtnView(ArticleStatusBtnView.Type type, String text) {
		setArticleStatusBtnView(type);
		mStatusBtn.setText(text);
	}

	public void setDim(boolean read) {
		// Only a read episode shows the dim overlay.
		mDim.setVisibility(read ? View.VISIBLE : View.GONE);
	}

	public void setDogearVisiblity(boolean visible) {
		mDogear.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
