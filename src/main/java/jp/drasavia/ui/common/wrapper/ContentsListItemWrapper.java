/*
 * Holds the views of one list row and fills them from list data through setters; the views are
 * looked up once from the row's root. findViewById returns null for an id the layout lacks, so
 * most setters skip a missing view. The thumbnail-rank, rank-title and date-rank setters assume
 * their views exist. The up, reset and holiday icons all share one ImageView, and the thumbnail
 * handles the new, complete, dim, bullet and ranking-index displays.
 */
package jp.drasavia.ui.common.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

import tw.drasavia.R;

/**
 * リストアイテムのWrapperクラス.
 *
 */
public class ContentsListItemWrapper {

    /**
     * Picks the badges, colours and selectors used by setRankText and setDateRankCellBackGround.
     */
    public enum CellType {
        New, Official, PickUp, Rank, Comp;
    }

    private TextView mTitleTextView;
    private TextView mSynopsisView;
    private TextView mAuthor;

    private ThumbnailImageView mThumbnail;
    private ImageView mNewIcon;

    private TextView mSearchTabView;

    private TextView mGoodCntTextView;
    private LinearLayout mGoodCntTextLayout;

    private LinearLayout mTitleItemLayout;

    private LinearLayout mDateRankCellLayout;
    private LinearLayout mDateRankTitleLayout;
    private TextView     mDateRankTextView;
    private RelativeLayout mDateRankTextViewLayout;
    private ImageView mDateIcon1;
    private ImageView mDateIcon2;

    public ContentsListItemWrapper(View root) {
        // Lookups search only the given root, and any id missing from it leaves that field null.
        mDateRankTitleLayout = (LinearLayout) root.findViewById(R.id.date_title_cell_title_layout);

        mDateRankCellLayout     = (LinearLayout) root.findViewById(R.id.title_date_cell_layout);
        mDateRankTextView       = (TextView) root.findViewById(R.id.date_title_cell_rank);
        mDateRankTextViewLayout = (RelativeLayout) root.findViewById(R.id.date_title_cell_rank_layout);

        mTitleTextView  = (TextView) root.findViewById(R.id.title_text_view);
        mSynopsisView   = (TextView) root.findViewById(R.id.synopsis_text_view);
        mAuthor         = (TextView) root.findViewById(R.id.auther_text_view);

        mThumbnail      = (ThumbnailImageView) root.findViewById(R.id.thumbnail_image_view);
        mNewIcon        = (ImageView) root.findViewById(R.id.new_image_icon);
        mGoodCntTextView= (TextView) root.findViewById(R.id.challenge_article_text_goodcount);
        mGoodCntTextLayout = (LinearLayout) root.findViewById(R.id.challenge_article_text_goodcount_layout);

        mTitleItemLayout= (LinearLayout) root.findViewById(R.id.main_search_cell_layout);

        mSearchTabView      = (TextView) root.findViewById(R.id.search_tab_text_view);

        mDateIcon1= (ImageView) root.findViewById(R.id.title_date_icon1);
        mDateIcon2= (ImageView) root.findViewById(R.id.title_date_icon2);
    }

    /**
     * サムネイル全体イメージ一部イメージを取得.
     *
     * @return サムネイルイメージのImageView
     */
    public ImageView getThumbnailView() {
        // No null check here, so the row layout must contain the thumbnail.
        return mThumbnail.getThumbnailView();
    }

    /**
     * サムネイルのURI設定を行う.
     *
     * @param uri
     */
    public void setThumbnail(String uri) {
        if (mThumbnail != null) {
            mThumbnail.setThumbnail(uri);
        }
    }

    /**
     * タイトル設定.
     *
     * @param title
     *            タイトル
     */
    public void setTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * 概要設定.
     *
     * @param synopsis概要設定
     */
    public void setSynopsis(String synopsis) {
        if (mSynopsisView != null) {
            mSynopsisView.setText(synopsis);
        }
    }

    /**
     * 作者設定.
     *
     * @param auther
     *            作者
     */
    public void setAuther(String auther) {
        if (mAuthor != null) {
            mAuthor.setText(auther);
        }
    }

    public void setIconType(int genre) {

    }

    /**
     * Newアイコンの表示設定.
     *
     * @param isNew
     *            new以外非表示
     */
    public void setIconNew(boolean isNew) {
        if (mThumbnail != null) {
            mThumbnail.setIconNew(isNew);
        }
    }

    /**
     * Rankアイコンの表示設定.
     *
     * @param rank
     *            rank 1,2,3以外非表示
     */
    public void setRankImage(int rank) {
        // Rank is zero-based: 0, 1 and 2 map to the first, second and third badges, and anything
        // above 2 hides the bullet. A negative rank matches no branch but still shows the bullet
        // with whatever image it had before.
        if (rank > 2)
            mThumbnail.setBulletImageVisiblity(false);
        else {
            if (rank == 0)
                mThumbnail.setBulletImageResource(R.drawable.challenge_rank_1);
            else if (rank == 1)
                mThumbnail.setBulletImageResource(R.drawable.challenge_rank_2);
            else if (rank == 2)
                mThumbnail.setBulletImageResource(R.drawable.challenge_rank_3);

            mThumbnail.setBulletImageVisiblity(true);
        }
    }

    /**
     * ITEM_TYPE_UP 表示設定.
     *
     * @param isUp
     *            isUp isUp
     */
    public void setIconUp(boolean isUp) {
        // mNewIcon is shared with setIconReset and setIconHoliday. The last call decides the
        // image, and passing false to any of them hides an icon set by another.
        if (mNewIcon != null) {
            if (isUp) {
                mNewIcon.setImageResource(R.drawable.common_title_icon_up);
                mNewIcon.setVisibility(View.VISIBLE);
            }
            else
                mNewIcon.setVisibility(View.GONE);

        }
    }

    /**
     * ITEM_TYPE_COMPLETE 表示設定.
     *
     * @param isComplete
     *            isComplete isComplete
     */
    public void setIconComplete(boolean isComplete) {
        if (mThumbnail != null) {
            mThumbnail.setIconComplete(isComplete);
        }
    }

    /**
     * ITEM_TYPE_RESET 表示設定.
     *
     * @param isReset
     *            isReset isReset
     */
    public void setIconReset(boolean isReset) {
        if (mNewIcon != null) {
            if (isReset) {
                mNewIcon.setImageResource(R.drawable.common_title_icon_stop);
                mNewIcon.setVisibility(View.VISIBLE);
            }
            else
                mNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * ITEM_TYPE_HOLIDAY 表示設定.
     *
     * @param isHoliday
     *            isHoliday isHoliday
     */
    public void setIconHoliday(boolean isHoliday) {
        if (mNewIcon != null) {
            if (isHoliday) {
                mNewIcon.setImageResource(R.drawable.bullet_stop);
                mNewIcon.setVisibility(View.VISIBLE);
            }
            else
                mNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * グッカン表示設定.
     *
     * @param goodcount
     */
    public void setGoodCount(long goodcount) {
        if (mGoodCntTextView != null) {
            // Uses the default locale's grouping separator and a minimum width of three, e.g.
            // 1234567 becomes 1,234,567 and 5 becomes two spaces then 5.
            mGoodCntTextView.setText(String.format("%1$,3d", goodcount));
        }
    }

    /**
     * グッカン表示非表示設定.
     *
     * @param isShow
     */
    public void setGoodCountVisible(boolean isShow) {
        if (mGoodCntTextLayout != null) {
            if (isShow)
                mGoodCntTextLayout.setVisibility(View.VISIBLE);
            else
                mGoodCntTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * サムネイルdim表示設定.
     *
     * @param isDim
     */
    public void setDim(boolean isDim) {
        if (mThumbnail != null) {
            if (isDim)
                mThumbnail.setDimImageVisibility(View.VISIBLE);
            else
                mThumbnail.setDimImageVisibility(View.GONE);
        }
    }

    /**
     * サムネイルランキングインデックス設定.
     *
     * @param index
     */
    public void setRankingIndex(int index) {
        // Unlike most setters here, this one and setRanikingIndexVisible do not check mThumbnail
        // for null.
        mThumbnail.setRankingIndex(index);
    }

    /**
     * サムネイルランキングインデックス表示設定.
     *
     * @param isVisible
     */
    public void setRanikingIndexVisible(boolean isVisible) {
        mThumbnail.setRankingIndexVisiblity(isVisible);
    }

    /**
     * サーチのモード時に呼ばれる作品の種類名を設定する
     */
    public void setSearchTabMode(String label) {
        // Switches the row to search-tab mode. Nothing in this class shows the title layout again,
        // so a reused row stays in this mode.
        if (mTitleItemLayout != null && mSearchTabView != null) {
            mTitleItemLayout.setVisibility(View.GONE);
            mSearchTabView.setVisibility(View.VISIBLE);
            mSearchTabView.setText(label);
        }
    }

    public void setRankTitleLayoutVisible(boolean isShow) {
        // Assumes the rank title layout exists in this row.
        if (isShow)
            mDateRankTitleLayout.setVisibility(View.VISIBLE);
        else
            mDateRankTitleLayout.setVisibility(View.GONE);
    }

    public void setRankText(CellType celltype, String rank) {
        // The text is always set; the cell type only picks the badge behind it and the strip
        // colour behind that, and Rank gets a transparent badge.
        mDateRankTextView.setText(rank);
        switch (celltype) {
            case New:
                mDateRankTextView.setBackgroundResource(R.drawable.date_page_new);
                mDateRankTextViewLayout.setBackgroundResource(R.color.date_list_new_background);
                break;
            case Official:
                mDateRankTextView.setBackgroundResource(R.drawable.date_page_official);
                mDateRankTextViewLayout.setBackgroundResource(R.color.date_list_official_background);
                break;
            case PickUp:
                mDateRankTextView.setBackgroundResource(R.drawable.date_page_pickup);
                mDateRankTextViewLayout.setBackgroundResource(R.color.date_list_pickup_background);
                break;
            case Rank:
                mDateRankTextView.setBackgroundResource(R.color.transparent);
                mDateRankTextViewLayout.setBackgroundResource(R.color.date_list_other_background);
                break;
            case Comp:
                mDateRankTextView.setBackgroundResource(R.drawable.date_page_end);
                mDateRankTextViewLayout.setBackgroundResource(R.color.date_list_comp_background);
                break;
        }
    }

    public void setDateRankCellBackGround(CellType celltype) {
        // New, Official and PickUp share one selector; only Rank and Comp differ.
        switch (celltype) {
            case New:
                mDateRankCellLayout.setBackgroundResource(R.drawable.list_selector_new);
                break;
            case Official:
                mDateRankCellLayout.setBackgroundResource(R.drawable.list_selector_new);
                break;
            case PickUp:
                mDateRankCellLayout.setBackgroundResource(R.drawable.list_selector_new);
                break;
            case Rank:
                mDateRankCellLayout.setBackgroundResource(R.drawable.list_selector);
                break;
            case Comp:
                mDateRankCellLayout.setBackgroundResource(R.drawable.list_selector_comp);
                break;
        }

    }

    /**
     * Shows up to two weekday icons, with codes 1 for Monday through 7 for Sunday, and ignores
     * entries beyond the second. A null or empty array hides both icons, and a single entry hides
     * the second. A code outside 1 to 7 keeps the icon's old image but still shows it, e.g. {3, 9}
     * shows Wednesday and then whatever image the second icon had.
     */
    public void setDateIcons(int[] weekDays) {
        // Rows that lack either date icon are left untouched.
        if(mDateIcon1 == null || mDateIcon2 == null) return;

        if(weekDays == null || weekDays.length == 0){
            mDateIcon1.setVisibility(View.GONE);
            mDateIcon2.setVisibility(View.GONE);
        }
        else{
            if(weekDays.length > 0){
                switch(weekDays[0]){
                    case 1:
                        mDateIcon1.setImageResource(R.drawable.list_cell_mon);
                        break;
                    case 2:
                        mDateIcon1.setImageResource(R.drawable.list_cell_tue);
                        break;
                    case 3:
                        mDateIcon1.setImageResource(R.drawable.list_cell_wed);
                        break;
                    case 4:
                        mDateIcon1.setImageResource(R.drawable.list_cell_tha);
                        break;
                    case 5:
                        mDateIcon1.setImageResource(R.drawable.list_cell_fri);
                        break;
                    case 6:
                        mDateIcon1.setImageResource(R.drawable.list_cell_sat);
                        break;
                    case 7:
                        mDateIcon1.setImageResource(R.drawable.list_cell_sun);
                        break;
                }
                mDateIcon1.setVisibility(View.VISIBLE);
            }

            if(weekDays.length > 1){
                switch(weekDays[1]){
                    case 1:
                        mDateIcon2.setImageResource(R.drawable.list_cell_mon);
                        break;
                    case 2:
                        mDateIcon2.setImageResource(R.drawable.list_cell_tue);
                        break;
                    case 3:
                        mDateIcon2.setImageResource(R.drawable.list_cell_wed);
                        break;
                    case 4:
                        mDateIcon2.setImageResource(R.drawable.list_cell_tha);
                        break;
                    case 5:
                        mDateIcon2.setImageResource(R.drawable.list_cell_fri);
                        break;
                    case 6:
                        mDateIcon2.setImageResource(R.drawable.list_cell_sat);
                        break;
                    case 7:
                        mDateIcon2.setImageResource(R.drawable.list_cell_sun);
                        break;
                }
                mDateIcon2.setVisibility(View.VISIBLE);
            }else
                mDateIcon2.setVisibility(View.GONE);
        }
    }
}
