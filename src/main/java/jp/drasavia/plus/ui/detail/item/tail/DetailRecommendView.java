/*
 * Builds the recommendation tail of a detail screen. initData records the article and title ids,
 * clears the holder layout and fills it with up to two sections, each a label over a grid. The
 * same-author grid has two columns and the store grid three; each grid is fed by ContentAdapter,
 * which makes one DetailRecommendItemView per cell. Each cell picks its thumbnail, aspect rate and
 * caption from its TitleVO. On tap, a cell logs a click with the ids stored by initData, then
 * opens a direct link or an article list.
 */
package jp.drasavia.plus.ui.detail.item.tail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.library.display.ImageView;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.plus.data.ShopItemListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaGridView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class DetailRecommendView extends LinearLayout {

    /**
     * Holder that initData empties and initRecommend refills with label and grid views; it is
     * found inside the inflated layout.
     */
    private LinearLayout mRecommendLayout;

    /**
     * Id passed to initData as activeId; it is sent with every cell's click log.
     */
    private int articleId;

    private int titleId;

    /**
     * Suppresses the store section and sets each non-store cell's caption: artist name on one line
     * when true, synopsis on two lines when false.
     */
    private boolean isChallenge;

    private ShopItemListVO mShopItemListVO = null;

    public DetailRecommendView(Context context) {
        super(context);
        initView();
    }

    public DetailRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the scroll layout with this view as parent, so its contents become children of this
     * view, then keeps the section holder.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.detail_recommend_scroll_view, this);

        mRecommendLayout = (LinearLayout)v.findViewById(R.id.detail_recommend_title_layout);
    }

    public void destroy() {
    }

    /**
     * データ設定
     */
    public void initData(ContentListVO.RecListVO recListSameAuthorVo, ContentListVO.RecListVO recListStoreVO, int titleId, int activeId, boolean isChallenge) {
        articleId = activeId;
        this.titleId = titleId;
        this.isChallenge = isChallenge;
        // Hiding and emptying first means a repeat call never stacks sections from an earlier
        // call; initRecommend shows the holder again only when there is something to list.
        mRecommendLayout.setVisibility(GONE);
        mRecommendLayout.removeAllViews();
        initRecommend(recListSameAuthorVo, recListStoreVO);
    }

    private void initRecommend(ContentListVO.RecListVO recListSameAuthorVo, ContentListVO.RecListVO recListStoreVO) {
        try {
            // Proceeds when at least one list is non-null with a count above zero; when both are
            // missing or empty the whole view is hidden instead. If only the store list has items
            // while isChallenge is true, the view is shown but no section is added.
            if (!((recListSameAuthorVo == null || recListSameAuthorVo.getCount() == 0) && (recListStoreVO == null || recListStoreVO.getCount() == 0))) {
                this.setVisibility(VISIBLE);
                mRecommendLayout.setVisibility(VISIBLE);

                // Grid spacing of 8 dp and label height of 48 dp, converted to pixels for this
                // screen.
                int pd = DisplayUtil.dpToPx(8, getContext());
                int labelHeight = (int)DisplayUtil.dpToPx(getContext(), 48);

                // 同作者おすすめ
                if (recListSameAuthorVo != null && recListSameAuthorVo.getCount() > 0) {

                    TextView txvSimilar = DisplayUtil.createTextViewRes(getContext(), R.dimen.fs_16, R.color.g_30, 1, 1, "");
                    txvSimilar.setGravity(Gravity.CENTER_VERTICAL);
                    txvSimilar.setHeight(labelHeight);
                    // An empty title falls back to the string resource; the store label below has
                    // no fallback and keeps the empty text it was created with.
                    if (!recListSameAuthorVo.title.isEmpty()) {
                        txvSimilar.setText(recListSameAuthorVo.title);
                    } else {
                        txvSimilar.setText(getContext().getResources().getString(R.string.recommend_label_word));
                    }

                    mRecommendLayout.addView(txvSimilar);

                    DrasaviaGridView gvSimilar = new DrasaviaGridView(getContext());
                    gvSimilar.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    gvSimilar.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gvSimilar.setScrollContainer(false);
                    gvSimilar.setGravity(Gravity.CENTER);
                    gvSimilar.setExpanded(true);
                    gvSimilar.setFocusable(false);

                    gvSimilar.setNumColumns(2);
                    gvSimilar.setVerticalSpacing(pd);
                    gvSimilar.setHorizontalSpacing(pd);

                    // Shows every same-author item unless a store section follows, in which case
                    // the grid is cut to two cells, one row of two columns. For example, 6
                    // same-author items and 4 store items outside a challenge give 2 cells, while
                    // with isChallenge true all 6 show.
                    int usableCount = recListSameAuthorVo.getCount();
                    if (isChallenge == false && recListStoreVO != null && recListStoreVO.getCount() > 0) {
                        usableCount = 2;
                    }

                    ContentAdapter as = new ContentAdapter(recListSameAuthorVo, false, usableCount);
                    gvSimilar.setAdapter(as);
                    as.notifyDataSetChanged();

                    mRecommendLayout.addView(gvSimilar);

                }

                // ストアへのリンク
                if (recListStoreVO != null && recListStoreVO.getCount() > 0 && isChallenge == false) {
                    TextView txvSimilar = DisplayUtil.createTextViewRes(getContext(), R.dimen.fs_16, R.color.g_30, 1, 1, "");
                    txvSimilar.setGravity(Gravity.CENTER_VERTICAL);
                    txvSimilar.setHeight(labelHeight);
                    if (!recListStoreVO.title.isEmpty()) {
                        txvSimilar.setText(recListStoreVO.title);
                    }

                    mRecommendLayout.addView(txvSimilar);

                    DrasaviaGridView gvSimilar = new DrasaviaGridView(getContext());
                    gvSimilar.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    gvSimilar.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gvSimilar.setScrollContainer(false);
                    gvSimilar.setGravity(Gravity.CENTER);
                    gvSimilar.setExpanded(true);
                    gvSimilar.setFocusable(false);

                    gvSimilar.setNumColumns(3);
                    gvSimilar.setVerticalSpacing(pd);
                    gvSimilar.setHorizontalSpacing(pd);

                    // The store grid is given its full list count, so every store item gets a
                    // cell.
                    ContentAdapter as = new ContentAdapter(recListStoreVO, true, recListStoreVO.getCount());
                    gvSimilar.setAdapter(as);
                    as.notifyDataSetChanged();

                    mRecommendLayout.addView(gvSimilar);
                }

            } else {
                this.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int imgw = 0;

    private int imgh = 0;

    /**
     * Grid adapter that exposes the first count items of one RecListVO and builds a new cell view
     * for each position.
     */
    class ContentAdapter extends BaseAdapter {

        private ContentListVO.RecListVO reclistvo;

        private boolean isStore = false;

        private int count = 0;

        public ContentAdapter(ContentListVO.RecListVO recListVO, boolean isStore, int count) {
            this.reclistvo = recListVO;
            this.isStore = isStore;
            // Clamps the requested count to the list size: a list of 5 with count 2 gives 2, and a
            // list of 1 with count 2 gives 1.
            this.count = recListVO.getCount() < count ? this.reclistvo.getCount() : count;
        }

        @Override
        public int getCount() {
            if (reclistvo == null) { return 0; }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Cells take their data straight from reclistvo in getView, so no item object or id is
            // provided here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a new cell; the isStore flag passed in
            // decides the thumbnail, the rate and what a tap opens.
            return new DetailRecommendItemView(getContext(), this.reclistvo.getItem(position), position, this.isStore);
        }
    }

    /**
     * One grid cell: an image with an aspect rate, a title, an optional caption and an optional
     * icon, built from a TitleVO and opening content on tap.
     */
    public class DetailRecommendItemView extends LinearLayout {
        private DetailMainActivity mContext;

        public TitleVO mTitleVO;

        public ShopItemListVO.ShopItemVO mShopItemVo;

        private ImageView mTitleImg;

        private TextView mTitleTextView;

        private ImageView mIconImg;

        private TextView mNameTextView;

        private RelativeLayout mHorizonCellLayout;

        private LinearLayout mGridCellLayout;

        private int position;

        private boolean isStore;

        public DetailRecommendItemView(Context context, TitleVO titleVO, int position, boolean isStore) {
            super(context);
            // The context must be a DetailMainActivity or this cast fails; it is later passed to
            // the article-list launchers.
            this.mContext = (DetailMainActivity)context;
            this.mTitleVO = titleVO;
            this.position = position;
            this.isStore = isStore;
            initView();
        }

        public DetailRecommendItemView(Context context, ShopItemListVO.ShopItemVO shopItemVO, int position) {
            super(context);
            this.mContext = (DetailMainActivity)context;
            this.mShopItemVo = shopItemVO;
            this.position = position;
            initView();
        }

        public void initView() {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            ViewGroup v = (ViewGroup)inflater.inflate(R.layout.detail_recommend_cell, this);

            mTitleImg = (ImageView)v.findViewById(R.id.recommend_cell_image);
            mTitleTextView = (TextView)v.findViewById(R.id.recommend_cell_text);
            mNameTextView = (TextView)v.findViewById(R.id.recommend_cell_name);
            try {
                // Store cells use pathThumbnail at rate 1.6, titles with challengeFlg use
                // pathThumbnailm at 0.6, and others use pathThumbnailFull at 1. An empty choice
                // falls back to the square thumbnail.
                String thumb_path = (isStore) ? mTitleVO.pathThumbnail : (mTitleVO.challengeFlg ? mTitleVO.pathThumbnailm : mTitleVO.pathThumbnailFull);
                float imgRate = (isStore) ? 1.6f : (mTitleVO.challengeFlg ? 0.6f : 1f);

                if (thumb_path.isEmpty()) {
                    thumb_path = mTitleVO.pathThumbnailSq;
                }

                mTitleTextView.setText(mTitleVO.title);

                if (isStore) {
                    mNameTextView.setVisibility(GONE);
                } else {
                    // The caption follows the outer view's isChallenge flag, not the title's own
                    // challengeFlg that chose the image above.
                    mNameTextView.setLines((isChallenge) ? 1 : 2);
                    mNameTextView.setText((isChallenge) ? mTitleVO.artistName : mTitleVO.synopsis);
                }
                mTitleImg.setRate(imgRate);

                this.mIconImg = (ImageView)v.findViewById(R.id.recommend_icon_image);
                // The icon stays hidden unless the title has a non-empty pathIcon, which is then
                // loaded at the same rate as the main image.
                this.mIconImg.setVisibility(GONE);

                if (!mTitleVO.pathIcon.isEmpty()) {
                    this.mIconImg.setRate(imgRate);
                    EmptyImageLoader.getInstance().displayImage(mTitleVO.pathIcon, this.mIconImg);
                    this.mIconImg.setVisibility(VISIBLE);
                }

                DefaultImageLoader.getInstance().displayImage(thumb_path, mTitleImg);

            } catch (Exception ex) {

            }

            // The click listener is attached outside the try, so a cell whose data failed to bind
            // still responds to taps.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps rejected by the rapid-click check do nothing.
                    if (!DrasaviaUtil.enableClickFastCheck()) { return; }
                    try {
                        // The log position is the section key followed by the cell index; for
                        // example, the third non-store cell (position 2) gives
                        // tw.Detail.Recommend2.
                        String pos = (isStore) ? "tw.storeApp.Detail.StoreRecommend" : "tw.Detail.Recommend";
                        pos += DetailRecommendItemView.this.position;

                        String titleID;
                        try {
                            // Logs D in place of the id when the title has a direct link and a
                            // titleID of 0; otherwise it logs the numeric id as text.
                            titleID = (!TextUtils.isEmpty(DetailRecommendItemView.this.mTitleVO.directLink) && DetailRecommendItemView.this.mTitleVO.titleID == 0) ? "D" : "" + DetailRecommendItemView.this.mTitleVO.titleID;
                        } catch (Exception e) {
                            titleID = "" + DetailRecommendItemView.this.mTitleVO.titleID;
                        }
                        // Sends the view-wide ids from initData together with the tapped title's
                        // id.
                        NClickUtil.nclick(pos, articleId + "", titleId + "", titleID);

                        // A direct link takes precedence over both article lists; the log call
                        // above runs in either case.
                        if (!TextUtils.isEmpty(DetailRecommendItemView.this.mTitleVO.directLink)) {
                            ActivityUtil.startUrlScheme(getContext(), DetailRecommendItemView.this.mTitleVO.directLink);
                            return;
                        }

                        if (isStore) {
                            ActivityUtil.startActivityStoreArticleList(mContext, DetailRecommendItemView.this.mTitleVO.titleID);
                        } else {
                            ActivityUtil.startActivityArticleList(mContext, DetailRecommendItemView.this.mTitleVO);
                        }

                    } catch (Exception ex) {
                    }
                }
            });
        }
    }
}
