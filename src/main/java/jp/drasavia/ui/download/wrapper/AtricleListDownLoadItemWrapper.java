/*
 * Holds the child views of one download-list cell and switches which of them are visible according
 * to a cell type: section header, plain item, checkable item, not-downloadable item, or end-marked
 * item. The constructor looks the views up once from the inflated cell. setViewType then picks the
 * visible layout, and the text, thumbnail, check and dim setters fill it in. DownloadListItem is a
 * row model carrying a type and section plus either an ArticleVO or a DownloadArticle, with check,
 * download and delete-time fields beside them.
 */
package jp.drasavia.ui.download.wrapper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.data.ArticleVO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.ui.common.list.DrasaviaListView;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

/**
 * ダウンロードリストのセルラッパークラス
 */
public class AtricleListDownLoadItemWrapper {

    // セルタイプ
    public final int TYPE_SECTION = 0; // セクション
    /**
     * Values for setViewType; each one picks which left-side mark appears, and only TYPE_ITEM
     * keeps the thumbnail margin visible.
     */
    public final int TYPE_ITEM = 1; // アイテム(通常)
    public final int TYPE_ITEM_CHECK = 2; // 編集モード(チェック)
    public final int TYPE_ITEM_CANNOT = 3; // ダウンロード不可
    public final int TYPE_ITEM_END = 4; // 終了マーク

    // セルタイプ 明示
    public int type = TYPE_ITEM;
    public int index = 0;

    public LinearLayout mItemLayout;
    public CheckBox mLeftCheckBox;
    private ImageView mLeftCannot;
    private ImageView mLeftEnd;
    private RelativeLayout mThumbMargin;

    /**
     * サムネイル
     */
    private ThumbnailImageView mThumbnail;

    /**
     * タイトル
     */
    private TextView mTitleTextView;
    private TextView mDeleteTimeTextView;
    private TextView mSessionTitleText;

    /**
     * Looks up every child view once from the inflated cell; the setters below use these
     * references directly, so the layout must contain all nine ids or a later setter call fails
     * with a NullPointerException.
     */
    public AtricleListDownLoadItemWrapper (View view) {

        mSessionTitleText = (TextView)view.findViewById(R.id.session_title_text_view);
        mItemLayout = (LinearLayout) view.findViewById(R.id.list_cell_layout);
        mLeftCheckBox = (CheckBox)view.findViewById(R.id.article_download_check_box);
        mLeftCannot = (ImageView)view.findViewById(R.id.article_download_mark_cannot);
        mLeftEnd = (ImageView)view.findViewById(R.id.article_download_mark_end);
        mThumbMargin = (RelativeLayout)view.findViewById(R.id.article_download_cell_thumbnail_margin);
        mThumbnail = (ThumbnailImageView)view.findViewById(R.id.thumbnail_image_view);
        mTitleTextView = (TextView)view.findViewById(R.id.title_text_view);
        mDeleteTimeTextView = (TextView)view.findViewById(R.id.delete_until_time_text);

    }

    public void setViewType(int type){
        this.type = type;
        // A section header shows only its title text and returns early, leaving the item's marks
        // and margin as they were from any earlier type.
        if(type == TYPE_SECTION){
            mSessionTitleText.setVisibility(View.VISIBLE);
            mItemLayout.setVisibility(View.GONE);
            return;
        }

        mSessionTitleText.setVisibility(View.GONE);
        mItemLayout.setVisibility(View.VISIBLE);

        // Any item type other than TYPE_ITEM hides the thumbnail margin; for example
        // setViewType(2) hides the margin and then shows only the checkbox.
        if(type == TYPE_ITEM){
            mThumbMargin.setVisibility(View.VISIBLE);
        }else{
            mThumbMargin.setVisibility(View.GONE);
        }

        // Shows at most one of the three left marks; with no default case, an unrecognised type
        // keeps whichever marks were visible before.
        switch (type) {
            case TYPE_ITEM:
                mLeftCheckBox.setVisibility(View.GONE);
                mLeftCannot.setVisibility(View.GONE);
                mLeftEnd.setVisibility(View.GONE);
                break;

            case TYPE_ITEM_CHECK:
                mLeftCheckBox.setVisibility(View.VISIBLE);
                mLeftCannot.setVisibility(View.GONE);
                mLeftEnd.setVisibility(View.GONE);
                break;

            case TYPE_ITEM_CANNOT:
                mLeftCheckBox.setVisibility(View.GONE);
                mLeftCannot.setVisibility(View.VISIBLE);
                mLeftEnd.setVisibility(View.GONE);
                break;

            case TYPE_ITEM_END:
                mLeftCheckBox.setVisibility(View.GONE);
                mLeftCannot.setVisibility(View.GONE);
                mLeftEnd.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setSection(String text){
        mSessionTitleText.setText(text);
    }

    public void setTitle(String title){
        mTitleTextView.setText(title);
    }

    public void setThumbnail(String title){
        mThumbnail.setThumbnail(title);
    }

    public void setDeleteTime(String time){
        mDeleteTimeTextView.setText(time);
    }

    public void setChecked(boolean is){
        mLeftCheckBox.setChecked(is);
    }

    /**
     * Dimmed rows use the list_selector_readed background, others the plain list_selector.
     */
    public void setDim(boolean is){
        mItemLayout.setBackgroundResource( is ? R.drawable.list_selector_readed : R.drawable.list_selector );
    }

    /**
     * Each constructor sets only its own payload, so vo and da stay null unless set through the
     * matching constructor or assigned directly.
     */
    public static class DownloadListItem extends DrasaviaListView.DrasaviaListItem {
        public String title = "";
        public String article = "";
        public boolean isCheck = false;
        public boolean enableDownload = true;
        public boolean isDownloadComplete = false;
        public ArticleVO vo;
        public String deleteTime = "";

        public DownloadArticle da;

        public DownloadListItem(int type,String section){
            super(type,section);
        }

        public DownloadListItem(int type, String section,ArticleVO vo){
            super(type, section);
            this.vo = vo;
        }

        public DownloadListItem(int type, String section, DownloadArticle da){
            super(type, section);
            this.da = da;
        }

    }
}
