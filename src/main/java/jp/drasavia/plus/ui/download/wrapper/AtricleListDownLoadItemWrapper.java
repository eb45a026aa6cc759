/*
 * Binds one row view of a download article list and switches which of its parts show. The
 * constructor looks up every child view once. setViewType then chooses between a section header
 * and an article row; for article rows it shows at most one left-side marker (check box,
 * not-viewable mark or completed mark) and decides whether the thumbnail margin shows. The text,
 * thumbnail, check and dim setters fill the row afterwards. DownloadListItem is the list entry
 * that carries a row's type, section and article data.
 */
package jp.drasavia.plus.ui.download.wrapper;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

/**
 * ダウンロード用
 * @brief 話一覧画面のアイテム表示用ラッパー
 */
public class AtricleListDownLoadItemWrapper {

	/*
	 * 表示に用いるView関係のオブジェクト群
	 */
	final public int TYPE_SECTION = 0; // 画面項目タイプ（セクション) 
	/**
	 * These constants are instance fields, not static, so they are read through a wrapper
	 * instance; setViewType compares its argument against them.
	 */
	final public int TYPE_ITEM = 1; // 画面項目タイプ（アイテム) 
	final public int TYPE_ITEM_CHECK = 2; // 画面項目タイプ（チェック付きアイテム) 
	final public int TYPE_ITEM_CANNOT = 3; // 画面項目タイプ（閲覧不可アイテム) 	
	final public int TYPE_ITEM_END = 4; // 画面項目タイプ（最終アイテム） 	
	
	/**
	 * Starts as TYPE_ITEM and is overwritten by each setViewType call, so it holds the last layout
	 * type applied.
	 */
	public int type = TYPE_ITEM;	
	public int index = 0;
	private TextView mSessionTitleText;
	public LinearLayout mItemLayout;
	public CheckBox mLeftCheckBox;
	private ImageView mLeftCannot;
	private ImageView mLeftEnd;
	private RelativeLayout mThumbMargin;
	private ThumbnailImageView mThumbnail;
	private TextView mTitleTextView;
	private TextView mDeleteTimeTextView;
	
	
	// レイアウトの各種紐付け
	public AtricleListDownLoadItemWrapper( View self ){
		// Each lookup runs once per row view, and every setter below reuses these references.
		mSessionTitleText = (TextView)self.findViewById(R.id.session_title_text_view);
		mItemLayout = (LinearLayout)self.findViewById(R.id.list_cell_layout);
		mLeftCheckBox = (CheckBox)self.findViewById(R.id.article_download_check_box);
		mLeftCannot = (ImageView)self.findViewById(R.id.article_download_mark_cannot);
		mLeftEnd = (ImageView)self.findViewById(R.id.article_download_mark_end);
		mThumbMargin = (RelativeLayout)self.findViewById(R.id.article_download_cell_thumbnail_margin);
		mThumbnail = (ThumbnailImageView)self.findViewById(R.id.thumbnail_image_view);
		mTitleTextView = (TextView)self.findViewById(R.id.title_text_view);
		mDeleteTimeTextView = (TextView)self.findViewById(R.id.delete_until_time_text);
	}

	public void setViewType( int type ){
		this.type = type;
		// A section row shows only the header text; every other type hides the header and shows
		// the item layout instead.
		if (type == TYPE_SECTION) {
			// セクション用設定
			mSessionTitleText.setVisibility(View.VISIBLE);
			mItemLayout.setVisibility(View.GONE);
		} else {
			// アイテム用設定
			mSessionTitleText.setVisibility(View.GONE);
			mItemLayout.setVisibility(View.VISIBLE);
			// Only the plain TYPE_ITEM keeps the thumbnail margin; the check, not-viewable and
			// completed rows hide it.
			if ( type == TYPE_ITEM ) {
				mThumbMargin.setVisibility(View.VISIBLE);
			} else {
				mThumbMargin.setVisibility(View.GONE);
			}
			
			// Each case shows at most one left marker and hides the other two. A type outside 0 to
			// 4 matches no case, so the markers keep whatever visibility an earlier call left.
			switch (type) {
				case TYPE_ITEM:
					// 未表示
					mLeftCheckBox.setVisibility(View.GONE);
					mLeftCannot.setVisibility( View.GONE);
					mLeftEnd.setVisibility( View.GONE );
					break;
				case TYPE_ITEM_CHECK:
					// チェックボックス表示
					mLeftCheckBox.setVisibility( View.VISIBLE);
					mLeftCannot.setVisibility( View.GONE);
					mLeftEnd.setVisibility( View.GONE );
					break;
				case TYPE_ITEM_CANNOT:
					// 閲覧不可マーク表示
					mLeftCheckBox.setVisibility( View.GONE);
					mLeftCannot.setVisibility( View.VISIBLE);
					mLeftEnd.setVisibility( View.GONE );
					break;
				case TYPE_ITEM_END:
					// 完了マーク表示
					mLeftCheckBox.setVisibility( View.GONE);
					mLeftCannot.setVisibility( View.GONE);
					mLeftEnd.setVisibility( View.VISIBLE );
					break;
			} 
		}
	}
	public void setSection( String section ){
		mSessionTitleText.setText(section);
	}
	public void setTitle( String title ){
		mTitleTextView.setText(title);
	}
	public void setThumbnail( String serialCode ){
		mThumbnail.setThumbnail(serialCode);
	}
	public void setDeleteTime( String datatime ){
		mDeleteTimeTextView.setText( datatime );
	}
	public void setChecked( boolean isCheck ){
		mLeftCheckBox.setChecked(isCheck);
	}
	
	public void setDim(boolean isDim) {
		// Dimmed rows get the read-state selector background and #808080 title text; other rows
		// get the normal selector and #4C4C4C.
		mItemLayout.setBackgroundResource(isDim ? R.drawable.list_selector_readed : R.drawable.list_selector);
		mTitleTextView.setTextColor(isDim ? Color.parseColor("#808080") : Color.parseColor("#4C4C4C"));
	}

	/**
	 * Passes the type and section to the superclass. The constructor used decides whether vo or da
	 * is set, and the other one stays null.
	 */
	public static class DownloadListItem extends DrasaviaListView.DrasaviaListItem {
		public DownloadListItem( int type, String section ){
			super(type, section );
		}
		public DownloadListItem( int type, String section, ArticleVO vo_ ){
			super(type, section );
			vo = vo_;
		}
		
		public DownloadListItem( int type, String section, DownloadArticle da_) {
			super(type, section);
			da = da_;
		}

		public ArticleVO vo = null;
		public DownloadArticle da = null;
		/**
		 * These start empty, unchecked, downloadable and not complete until the caller fills them.
		 */
		public String title = "";
		public String article = "";
		public boolean isCheck = false;
		public boolean enableDownload = true;
		public boolean isDownloadComplete = false;
		public String deleteTime = "";
	}
}
