/*
 * Builds the expandable "prior articles" area of the article list screen: a full list of article
 * cells when open, and a one-cell summary when closed. The activity passes article, permission,
 * read-state and download data to initData, which keeps the references and rebuilds one open cell
 * per article through setData. Each open cell decides its label, title colour and thumbnail tint
 * from the free flag and the payment permission, and opens the detail screen when tapped. The
 * close button and the closed summary cell both call the activity's priorToggle.
 */
package jp.drasavia.plus.ui.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * Must be created with an ArticleListMainActivity as its context, because the constructor casts
 * the context to that type and fails with ClassCastException otherwise.
 */
public class ArticleListFragmentPriorView extends RelativeLayout {
    ArticleListMainActivity mActivity;

    List<ArticleVO> mPriorList;
    ArticlePermissionListVO mPermissionListVO;
    List<ArticleState> mReadList;
    ArticleState mArticleState;
    List<DownloadArticle> mDownloadArticleList;
    RelativeLayout mCloseButtonLayout;
    TextView mCloseButton;
    LinearLayout mPriorOpenArea;
    LinearLayout mPriorOpenLayout;
    List<DownloadArticle> mDownloadList;

    public ArticleListFragmentPriorView(Context context) {
        super(context);
        mActivity = (ArticleListMainActivity)context;
        initView();
    }


    /**
     * Inflates the layout with this view as the root, so the inflated views become children of
     * this view and can be found through the returned layout.
     */
    public void initView()
    {
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.fragment_article_list_prior_open, this);

        mPriorOpenArea = (LinearLayout)layout.findViewById(R.id.article_list_prior_open_area);
        mPriorOpenLayout = (LinearLayout)layout.findViewById(R.id.article_list_prior_open);


        mCloseButton = (TextView)layout.findViewById(R.id.articlelist_header_prior_button_close);
        mCloseButtonLayout = (RelativeLayout)layout.findViewById(R.id.articlelist_header_prior_button_close_layout);

        // The whole close-button layout takes the tap, not just the text inside it, and hands
        // control back to the activity to switch between the open and closed views.
        mCloseButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.priorToggle();
            }

        });
    }

    /**
     * Stores the lists by reference, not as copies, then builds the cells right away.
     */
    public void initData(List<ArticleVO> defforedArticleList,
                         ArticlePermissionListVO permissionListVO,
                         List<ArticleState> articleReadList,
                         ArticleState articleState,
                         List<DownloadArticle> downloadArticleList) {

        mPriorList = defforedArticleList;
        mPermissionListVO = permissionListVO;
        mReadList = articleReadList;
        mArticleState = articleState;
        mDownloadArticleList = downloadArticleList;

        setData();
    }


    /**
     * Relies on initData having set the fields first; a null permission list here causes a
     * NullPointerException when permissionMap is read.
     */
    public void setData()
    {
        // Clears the old cells first so that calling this again replaces the list instead of
        // adding duplicate cells.
        mPriorOpenLayout.removeAllViews();


        for(ArticleVO item : mPriorList){
            // The lookup uses the article number; an article with no entry gets a null permission,
            // which the cell treats as not paid.
            ArticlePermissionListVO.ArticlePermissionVO permission = mPermissionListVO.permissionMap.get(item.no);
            ArticleListFragmentPriorOpenCell prioropencell = new ArticleListFragmentPriorOpenCell(mActivity, item, permission, mReadList, mArticleState, mDownloadArticleList);
            mPriorOpenLayout.addView(prioropencell);
        }

    }



    public static class ArticleListFragmentPriorCloseCell extends FrameLayout {
        ThumbnailImageView mImageView;
        TextView mTextView;

        public ArticleListFragmentPriorCloseCell(Context context) {
            super(context);
            initView(context);
        }


        public void initView(Context context) {
            View layout = LayoutInflater.from(context).inflate(R.layout.cell_list_article_prior_close_fragment, this);

            mImageView = (ThumbnailImageView)layout.findViewById(R.id.cell_list_article_thumbnail);
            mTextView = (TextView)layout.findViewById(R.id.cell_list_article_subtitle);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ((ArticleListMainActivity)context).priorToggle();
                }
            });
        }

        /**
         * Requires a non-empty list, since element 0 is read after sorting, and it reorders the
         * caller's list in place.
         */
        public void setData(List<ArticleVO> defforedArticleList, ArticlePermissionListVO permissionListVO) {

            // Newest article (highest order number) first
            Collections.sort(defforedArticleList, new Comparator<ArticleVO>() {
                @Override
                public int compare(ArticleVO o1, ArticleVO o2) {
                    // Sorts in descending order, so order numbers 3, 7, 5 become 7, 5, 3 and
                    // article 7's thumbnail is shown.
                    return (o2.orderno - o1.orderno);
                }
            });

            ArticleVO item = defforedArticleList.get(0);
            // A null permission list is allowed here and counts as not paid.
            ArticlePermissionListVO.ArticlePermissionVO permission = permissionListVO == null ? null : permissionListVO.permissionMap.get(item.no);

            if(permissionListVO != null && permission != null && permission.isPay) {
                mImageView.setThumbnail(item.pathThumbnail);
                // The filter is cleared explicitly because the same cell can be filled again, and
                // a grey filter from an earlier call would otherwise remain.
                mImageView.getThumbnailView().setColorFilter(null);
            } else {
                mImageView.setThumbnail(item.pathThumbnail);

                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 draws the thumbnail in greyscale to mark an article that has not
                // been paid for.
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                mImageView.getThumbnailView().setColorFilter(filter);
            }

            // The caption shows the total number of prior articles, not only the one whose
            // thumbnail is shown.
            mTextView.setText(getContext().getString(R.string.articlelist_header_prior_articlecnt, defforedArticleList.size()));
        }
    }



    public static class ArticleListFragmentPriorOpenCell extends FrameLayout {

        TextView mSubTitleTextView;
        TextView mTitleTextView;
        ThumbnailImageView mThumbnailImageView;
        ImageView mDogearImageView;

        /**
         * The whole cell is built in the constructor, so each data change in the parent view
         * creates a new cell instead of reusing one.
         */
        public ArticleListFragmentPriorOpenCell(Context context, ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permission, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadList) {
            super(context);
            initView(context, contentItem, permission, readList, articleState, downloadList);
        }
        public void initView(final Context context, final ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permission, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadList) {
            View layout = LayoutInflater.from(context).inflate(R.layout.cell_list_article_prior_open_fragment, this);

            mThumbnailImageView = (ThumbnailImageView)layout.findViewById(R.id.cell_list_article_thumbnail);
            mTitleTextView = (TextView)layout.findViewById(R.id.cell_list_article_title);
            mSubTitleTextView = (TextView)layout.findViewById(R.id.cell_list_article_subtitle);
            mDogearImageView = (ImageView)layout.findViewById(R.id.cell_list_article_dogeyer);

            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Ignores taps that come too quickly after a previous one, so rapid taps do
                    // not open the detail screen more than once.
                    if(!DrasaviaUtil.enableClickFastCheck()) return;
                    // The context must be an Activity, because it is cast to one to start the
                    // detail screen for a result under the DETAIL_VIEW request code.
                    Intent intent = new Intent(ArticleListFragmentPriorOpenCell.this.getContext(), DetailMainActivity.class);
                    intent.putExtra("titleNo", contentItem.titleNo);
                    intent.putExtra("articleNo", contentItem.no);
                    ((Activity)ArticleListFragmentPriorOpenCell.this.getContext()).startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
                }
            });

            fillContent(contentItem, permission, readList, articleState, downloadList);
        }


        /**
         * Branches in priority order: free beats paid, and paid beats for-sale, so a free article
         * that is also paid still shows the free label.
         */
        public void fillContent(ArticleVO contentItem, ArticlePermissionListVO.ArticlePermissionVO permission, List<ArticleState> readList, ArticleState articleState, List<DownloadArticle> downloadList) {
            mThumbnailImageView.setBulletImageVisiblity(false);

            mTitleTextView.setText(contentItem.title);

            if(contentItem != null && contentItem.freeFlg) {
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_free));
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);
                mThumbnailImageView.getThumbnailView().setColorFilter(null);
            } else if(permission != null && permission.isPay) {
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_buy));
                // Paid articles use the semi-transparent orange title, while free and for-sale
                // articles use the solid orange.
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange_alpha));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);
                mThumbnailImageView.getThumbnailView().setColorFilter(null);
            } else {
                // The price shown is the event price when the article's isEvent flag is set, and
                // the normal price otherwise.
                mSubTitleTextView.setText(getContext().getString(R.string.articlelist_header_prior_cell_sell, (contentItem.isEvent? contentItem.eventPrice : contentItem.price)));
                mTitleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
                mThumbnailImageView.setThumbnail(contentItem.pathThumbnail);

                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                mThumbnailImageView.getThumbnailView().setColorFilter(filter);
            }

            // The title is bold when the article number appears in the read list.
            if(containsReadList(contentItem.no, readList)) {
                mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                mTitleTextView.setTypeface(Typeface.DEFAULT);
            }


            // The dog-ear marker is shown only on the article whose number matches the given
            // article state; a null state hides it on every cell.
            mDogearImageView.setVisibility(articleState != null && articleState.getArticleNo() == contentItem.no? View.VISIBLE : View.GONE);

            mThumbnailImageView.setIconDownload(containsDownloadList(contentItem.no, downloadList));
        }


        /**
         * Linear scan over the list; a null list counts as no match, so the title stays regular.
         */
        private boolean containsReadList(int articleno, List<ArticleState> articleReadList) {
            if(articleReadList == null) return false;

            for(ArticleState state : articleReadList) {
                if(articleno == state.getArticleNo()) return true;
            }
            return false;
        }

        /**
         * Same linear scan over downloaded articles; a null list means no download icon is shown.
         */
        private boolean containsDownloadList(int articleno, List<DownloadArticle> downloadArticleList) {
            if(downloadArticleList == null) return false;

            for(DownloadArticle state : downloadArticleList) {
                if(articleno == state.getArticleNo()) return true;
            }
            return false;
        }

        public void notifyDataSetChanged() {

        }
    }
}
