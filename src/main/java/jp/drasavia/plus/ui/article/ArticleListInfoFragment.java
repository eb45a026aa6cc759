/*
 * Fills the information panel of a title's article list screen from data that the host
 * ArticleListMainActivity delivers. onAttach registers the fragment with the host, onCreateView
 * inflates the layout and caches its views, and onComplete later hands over an ArticleListVO that
 * initData spreads over those cached views. The fragment fills in the title, either the author row
 * or the store author, publisher and magazine rows, the description, genre and tag chips, the
 * update schedule, banners and a visualization view, and attaches click handlers that log through
 * NClickUtil and then navigate. Genre and tag chips are GenreView instances collected in a
 * GenreLayout, which on newer SDK levels keeps them hidden until its first layout pass and then
 * wraps them into rows using their measured widths. initData reads the cached views, so
 * onCreateView has to run before onComplete delivers data.
 */
package jp.drasavia.plus.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.ArticlePermissionListVO;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.BannerImageView;
import jp.drasavia.plus.ui.common.view.DrasaviaCircleView;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.ui.tag.TagActivity;
import jp.drasavia.plus.ui.views.TitleInfoVisualization;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class ArticleListInfoFragment extends BaseFragment implements View.OnClickListener, ArticleListMainActivity.ArticleListMainCallbackListener {

    /**
     * Genre numbers that never get a chip; initData checks each genre against this list through
     * isIgnoreGenreNo.
     */
    private final static int[] IGNORE_GENRE_NO = {18, 19, 20};
    /**
     * Set in onAttach and used throughout for the store and challenge mode flags, the title number
     * and the start-button action.
     */
    private ArticleListMainActivity mActivity;

    private TextView mTitle;
    private TextView mAuther;
    private DrasaviaCircleView mAutherImage;
    private TextView mDesc;
    private TextView mGenreLabel;
    private RelativeLayout mGenreLayout;
    private RelativeLayout mTagLayout;
    private TextView mTagTextView;
    private TextView mUpdateLabel;
    private TextView mUpdate;
    private TextView mBannerTitle;
    private LinearLayout mBannerLayout;
    private FrameLayout mStartBtn;
    private ImageView mContentList;
    private FrameLayout mContentListLayout;
    private TitleInfoVisualization mTitleInfoVisualization;
    private TextView mWeeklySupportCationTextView;
    private TextView mWeeklySupportCountTextView;
    private RelativeLayout mWeeklySupportAreaRelativeLayout;
    private RelativeLayout mAuthorLayout;
    private LinearLayout mStoreLayout;
    private TextView mStoreAuthor;
    private LinearLayout mStoreAuthorTableRow;
    private TextView mStorePublisher;
    private LinearLayout mStorePublisherTableRow;
    private LinearLayout mStoreMagazineTableRow;
    private TextView mStoreMagazine;

    /**
     * Attaches an empty Bundle; the shown code reads no arguments back.
     */
    public static ArticleListInfoFragment newInstance() {
        ArticleListInfoFragment fragment = new ArticleListInfoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is an ArticleListMainActivity;
        // registering here is what lets the host call onComplete later.
        mActivity = (ArticleListMainActivity)context;
        mActivity.addLisner(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // resolved against the container.
        final View view = inflater.inflate(R.layout.fragment_article_list_info, null);
        mTitle = (TextView)view.findViewById(R.id.article_list_info_title);
        mAuther = (TextView)view.findViewById(R.id.article_list_info_auther);
        mContentList = (ImageView)view.findViewById(R.id.detail_tail_btn_content_list);
        mContentListLayout = (FrameLayout)view.findViewById(R.id.detail_tail_btn_content_list_layout);
        mAutherImage = (DrasaviaCircleView)view.findViewById(R.id.article_list_info_auther_image);
        mAutherImage.setVisibility(View.VISIBLE);
        mDesc = (TextView)view.findViewById(R.id.article_list_info_desc);
        mGenreLabel = (TextView)view.findViewById(R.id.article_list_info_genre_label);
        mGenreLayout = (RelativeLayout) view.findViewById(R.id.article_list_info_genre_layout);
        mTagTextView = (TextView)view.findViewById(R.id.article_list_info_tag_label);
        mTagLayout = (RelativeLayout) view.findViewById(R.id.article_list_info_tag_layout);
        mUpdateLabel = (TextView)view.findViewById(R.id.article_list_info_update_label);
        mUpdate = (TextView)view.findViewById(R.id.article_list_info_update);
        mBannerTitle = (TextView)view.findViewById(R.id.article_list_info_banner_area_title);
        mBannerLayout = (LinearLayout)view.findViewById(R.id.article_list_info_banner_area);
        mStartBtn = (FrameLayout)view.findViewById(R.id.article_list_info_btn_start);
        mTitleInfoVisualization = (TitleInfoVisualization) view.findViewById(R.id.title_info_visualization_view);

        mWeeklySupportAreaRelativeLayout = view.findViewById(R.id.weekly_support_area);
        mWeeklySupportCationTextView = view.findViewById(R.id.weekly_support_caption);
        mWeeklySupportCountTextView = view.findViewById(R.id.weekly_support_count);
        mAuthorLayout = (RelativeLayout)view.findViewById(R.id.article_list_info_auther_layout);
        mStoreLayout = (LinearLayout)view.findViewById(R.id.article_list_info_auther_store_layout);
        mStoreAuthor = (TextView)view.findViewById(R.id.store_author);
        mStoreAuthorTableRow = (LinearLayout)view.findViewById(R.id.store_author_tablerow);
        mStorePublisher = (TextView)view.findViewById(R.id.store_publisher);
        mStorePublisherTableRow = (LinearLayout)view.findViewById(R.id.store_publisher_tablerow);
        mStoreMagazineTableRow = (LinearLayout)view.findViewById(R.id.store_magazine_tablerow);
        mStoreMagazine = (TextView)view.findViewById(R.id.store_magazine);
        return view;
    }

    /**
     * Only vo is passed on; the permission list is not used here.
     */
    @Override
    public void onComplete(ArticleListVO vo, ArticlePermissionListVO voPermission) {
        // initData needs getActivity() as a Context and getResources(), so a callback that arrives
        // after detaching is dropped.
        if (isDetached() || getActivity() == null) {
            return;
        }
        initData(vo);
    }

    private void initData(final ArticleListVO vo)
    {
        String title = vo.getTitleVO().title;
        final int tid = vo.getTitleVO().titleID;
        final String artistName = vo.getTitleVO().artistName;
        final String publisherName = vo.getTitleVO().pubName;
        final String magazineName = vo.getTitleVO().magazine;
        String description = vo.getTitleVO().synopsis;
        final int[] genres = vo.getTitleVO().genreNo;
        final String[] genreNames = vo.getTitleVO().genreName;
        final String[] tags = vo.getTitleVO().tags;
        final String autherImage = vo.getPathThumbnailArtist();
        String weekday = vo.getTitleVO().publishDayText;
        // yoobi records that weekday was replaced by the every-day string, so the update section
        // shows it verbatim instead of wrapping it in article_publish_day.
        boolean yoobi = false;
        // Seven publish days means daily, e.g. publishDays of length 7 outside store mode gives
        // weekday = article_publish_all_day and yoobi = true; in store mode publishDayText is
        // kept.
        if(!mActivity.isStore() && vo.getTitleVO().publishDays.length == 7){
            weekday = getResources().getString(R.string.article_publish_all_day);
            yoobi = true;
        }
        final boolean isIconComplete = vo.getTitleVO().isIconComplete;
        final long artistUserNo = vo.artistUserNo;
        final String updateWeek = vo.getTitleVO().updateWeek;
        final int genreCount;

        // Initialize messages.
        mTitle.setText(title);
        // Store mode swaps the author row for a table whose rows are each hidden when their value
        // is null or empty, since TextUtils.isEmpty treats both alike.
        if(mActivity.isStore()){
            mStoreLayout.setVisibility(View.VISIBLE);
            mAuthorLayout.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(artistName)){
                mStoreAuthorTableRow.setVisibility(View.VISIBLE);
                mStoreAuthor.setText(artistName);
            }else{
                mStoreAuthorTableRow.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(publisherName)){
                mStorePublisherTableRow.setVisibility(View.VISIBLE);
                mStorePublisher.setText(publisherName);
            }else{
                mStorePublisherTableRow.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(magazineName)) {
                mStoreMagazineTableRow.setVisibility(View.VISIBLE);
                mStoreMagazine.setText(magazineName);
            }else{
                mStoreMagazineTableRow.setVisibility(View.GONE);
            }
        }else {
            mStoreLayout.setVisibility(View.GONE);
            mAuthorLayout.setVisibility(View.VISIBLE);
            mAuther.setText(artistName);
            DefaultImageLoader.getInstance().displayImage(autherImage, mAutherImage);
        }
        mDesc.setText(description);

        // Append genres.
        GenreLayout genreLayoutInner = new GenreLayout(getActivity());
        // Clearing first keeps a repeated onComplete from stacking a second chip container beside
        // the old one.
        mGenreLayout.removeAllViews();
        mGenreLayout.addView(genreLayoutInner);
        // A null genre array counts as zero genres; genreNames is indexed in step with genres, so
        // it has to be at least as long.
        genreCount = genres != null ? genres.length : 0;
        int genreCountTemp = 0;
        for (int i = 0; i < genreCount; i++) {
            final String genreName = genreNames[i];
            final int genreNo = genres[i];
            // Only non-ignored genres become chips and are counted, e.g. genres {3, 18} yields one
            // chip and genreCountTemp 1.
            if(!isIgnoreGenreNo(genreNo)){
                genreCountTemp ++;
                genreLayoutInner.add(new GenreView(getActivity(), genreName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps rejected by DrasaviaUtil.enableClickFastCheck return before any
                        // logging or navigation. The other click handlers follow the same rule.
                        if(!DrasaviaUtil.enableClickFastCheck()) return;

                        NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.InfoGenreBT" : "tw.EPList.InfoGenreBT", "", String.valueOf(tid), "", "");
                        Intent i = new Intent(getActivity(), ToonGenreResultActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("genreno", genreNo);
                        i.putExtra("genrename", genreName);
                        // The tab starts at 0, becomes 1 for challenge titles and 2 for store
                        // titles; challenge is tested first, so it wins if both flags are set.
                        int inittab = 0;
                        if (mActivity.isChallenge()) {
                            inittab = 1;
                        } else if (mActivity.isStore()) {
                            inittab = 2;
                        }
                        i.putExtra("inittab", inittab);
                        startActivity(i);

                    }
                }, GenreView.BackGroundType.Genre));
            }
        }

        // Append Tags.
        GenreLayout genreTagLayoutInner = new GenreLayout(getActivity());
        mTagLayout.removeAllViews();
        mTagLayout.addView(genreTagLayoutInner);
        int tagCount = tags != null ? tags.length : 0;
        // With no tags the tag label and container are hidden instead of showing an empty section.
        if (tagCount != 0) {
            mTagTextView.setVisibility(View.VISIBLE);
            mTagLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < tagCount; i++) {
                final String tag = tags[i];
                genreTagLayoutInner.add(new GenreView(getActivity(), tag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!DrasaviaUtil.enableClickFastCheck()) return;
                        NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.InfoTagBT" : "tw.EPList.InfoTagBT", "", String.valueOf(tid), "", "");
                        Intent intent = new Intent(getActivity(), TagActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(TagActivity.PARAM_KEY_TAG, tag);
                        // Store mode opens TagActivity on TAG_PAGE; otherwise it opens on page 0.
                        intent.putExtra(TagActivity.PARAM_CURRENT_PAGE, mActivity.isStore() ? TagActivity.TAG_PAGE : 0);
                        startActivity(intent);
                    }
                },GenreView.BackGroundType.Tag));
            }
        } else {
            mTagTextView.setVisibility(View.GONE);
            mTagLayout.setVisibility(View.GONE);
        }
        // Visibility is decided from the number of chips actually added, so a title whose genres
        // are all in IGNORE_GENRE_NO hides the genre section entirely.
        if(genreCountTemp == 0){
            mGenreLabel.setVisibility(View.GONE);
            mGenreLayout.setVisibility(View.GONE);
        } else {
            mGenreLabel.setVisibility(View.VISIBLE);
            mGenreLayout.setVisibility(View.VISIBLE);
        }
        // Append update.
        if (!TextUtils.isEmpty(updateWeek)) {
            // updateWeek takes priority and is shown unchanged; only when it is empty does the
            // weekday text decide what appears.
            mUpdate.setText(updateWeek);
        } else if (!TextUtils.isEmpty(weekday)) {
            // Completed titles hide the update row even when weekday text exists.
            if (isIconComplete) {
                mUpdate.setVisibility(View.GONE);
                mUpdateLabel.setVisibility(View.GONE);
            } else if (yoobi){
                mUpdate.setText(weekday);
            }else
            {
                // Ordinary weekday text is inserted into the article_publish_day format string.
                mUpdate.setText(getResources().getString(R.string.article_publish_day, weekday));
            }
        } else {
            mUpdate.setVisibility(View.GONE);
            mUpdateLabel.setVisibility(View.GONE);
        }
        // Set events.
        mContentListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DrasaviaUtil.enableClickFastCheck()) return;
                // Opens the artist page built from artistUserNo in a webview without
                // authentication, titled with author_page_title.
                NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.AuthorInfo" : "tw.EPList.AuthorInfo", "", String.valueOf(tid), "");
                ActivityUtil.startActivityWebviewNoAuth(getActivity(), GlobalInfoPath.getURLtoArtistPage(artistUserNo), getString(R.string.author_page_title));
            }
        });
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DrasaviaUtil.enableClickFastCheck()) return;
                // The host's previous-button handler is invoked with a null view before the tap is
                // logged.
                mActivity.onClickPrevButton(null);
                NClickUtil.nclick(mActivity.isStore() ? "tw.storeApp.EPList.FirstArticleBT" : "tw.EPList.FirstArticleBT", "", String.valueOf(tid), "");
            }
        });

        // A null banner list leaves the banner area untouched, an empty list hides it, and
        // otherwise only banners with pos 0 are added; if none has pos 0 the area stays visible
        // but empty.
        if (vo.getTitleVO().mTitleInfoBannerList != null) {
            if (vo.getTitleVO().mTitleInfoBannerList.isEmpty()) {
                mBannerTitle.setVisibility(View.GONE);
                mBannerLayout.setVisibility(View.GONE);
            } else {
                mBannerLayout.removeAllViews();
                for (BannerVO bannerVO : vo.getTitleVO().mTitleInfoBannerList) {
                    if(bannerVO.pos != 0){
                        continue;
                    }
                    BannerImageView bannerView = new BannerImageView(getContext());
                    // The second argument is 4dp converted to pixels for the current screen
                    // density.
                    bannerView.init(0, (int)DisplayUtil.dpToPx(getContext(), 4) , 0, 0);
                    bannerView.setBanner(bannerVO.status, bannerVO.imageUrl, bannerVO.title, bannerVO.sno, bannerVO.webUrl, mActivity.isStore() ? "tw.storeApp.EPList.RelationalBanner" : "tw.EPList.RelationalBanner", mActivity.mTitleNo);
                    mBannerLayout.addView(bannerView);
                }
            }
        }

        TitleVO titleVO = vo.titleVO;
        // The visualization view is filled only for titles that are not challenge titles.
        if (!vo.isChallenge) {
            mTitleInfoVisualization.setVisibility(View.VISIBLE);
            setTitleInfoVisualization(titleVO);
        } else {
            mTitleInfoVisualization.setVisibility(View.GONE);
        }

        // The weekly support area is hidden whatever the data holds.
        mWeeklySupportAreaRelativeLayout.setVisibility(View.GONE);
    }

    public void setTitleInfoVisualization(final TitleVO titleVO) {
        mTitleInfoVisualization.setInitDataAndDisp(titleVO);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // mGenreLayout comes from onCreateView, so this relies on the view having been created.
        mGenreLayout.removeAllViews();
    }


    @Override
    public void onClick(View v) {
        // Any view using this fragment as its listener closes the host activity.
        getActivity().finish();
    }

    /**
     * A tappable chip showing one genre or tag name with a selector foreground; the type picks its
     * background drawable and text colour.
     */
    private static class GenreView extends FrameLayout{
        enum BackGroundType
        {
            Genre,
            Tag,
        }
        private Context mContext;
        private OnClickListener mListener;
        private TextView mGenreText;
        public GenreView(Context context, String name, OnClickListener listener, BackGroundType type) {
            super(context);

            FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(lp);
            setForeground(ContextCompat.getDrawable(context, R.drawable.list_selector_default));

            mContext = context;
            mListener = listener;
            // Genre chips get btn_category with white text; tag chips get btn_tag with g_30 text.
            initView(type == BackGroundType.Genre ? R.drawable.btn_category : R.drawable.btn_tag,type == BackGroundType.Genre ? R.color.white : R.color.g_30);
            initData(name);
            setOnClickListener(mListener);
        }

        private void initView(final int backColor,final int textColor) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as the root attaches the item layout directly under this FrameLayout,
            // so v is this view itself.
            View v = inflater.inflate(R.layout.article_list_info_genre_item, this);
            mGenreText = (TextView)v.findViewById(R.id.article_list_info_genrename);
            mGenreText.setBackgroundResource(backColor);
            mGenreText.setTextColor(ContextCompat.getColor(getContext(),textColor));
        }
        private void initData(CharSequence genreName) {
            mGenreText.setText(genreName);
        }
    }

    /**
     * Linear scan over the fixed ignore list; returns true on the first match.
     */
    private boolean isIgnoreGenreNo(int genreNo){
        for (int data:IGNORE_GENRE_NO) {
            if(genreNo == data){
                return true;
            }
        }
        return false;
    }

    /**
     * Vertical container that holds chips and, from SDK level 19 on, rebuilds them into horizontal
     * rows that fit its width.
     */
    private static class GenreLayout extends LinearLayout{
        private static final int LAYOUT_MARGIN_TOP = 8;
        /**
         * Stays true until the first alignView, so the row wrapping runs only once per
         * GenreLayout.
         */
        private boolean isInit = true;
        private LinearLayout innerlayout = null;
        /**
         * Every chip in insertion order, kept so alignView can move them into row layouts after
         * removeAllViews.
         */
        private ArrayList<View> listTextView = new ArrayList<View>();
        public GenreLayout(Context context) {
            super(context);
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(lp);
            setOrientation(LinearLayout.VERTICAL);
        }

        public void add(View view){
            // At SDK level 18 and below each chip sits on its own line with an 8dp top margin and
            // is shown at once; newer levels add it invisible so it gets measured but is shown
            // only after alignView places it in a row.
            if(DrasaviaState.sdkVersion <= 18) {
                LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) DisplayUtil.convertDpToPixel(LAYOUT_MARGIN_TOP, getContext()), 0, 0);
                view.setLayoutParams(lp);
                view.setVisibility(View.VISIBLE);
            }
            else{
                view.setVisibility(View.INVISIBLE);
            }
            addView(view);
            listTextView.add(view);
        }

        // Wraps the collected views into horizontal rows that fit within the given width.
        private void alignView(int width) {
            isInit = false;
            // Detaching the chips is required before they can be re-added to the row layouts,
            // because a view that still has a parent cannot be added to another one.
            removeAllViews();
            int viewWidth = 0;
            int count = 0;
            int viewcount = 0;
            for (View v : listTextView) {
                // Each chip costs its measured width plus a 5dp gap; at density 1 with width 300
                // and chips 100, 120 and 90 wide, the sums are 105 and 230, then 325 overflows, so
                // the third chip starts a new row with a running width of 95.
                viewWidth += v.getMeasuredWidth() + (int) DisplayUtil.convertDpToPixel(5, getContext());
                if (viewWidth > width) {
                    innerlayout = null;
                    viewWidth = v.getMeasuredWidth() + (int) DisplayUtil.convertDpToPixel(5, getContext());
                    viewcount = 0;
                }
                // A new row is created for the first chip and after every overflow; rows after the
                // first get an 8dp top margin.
                if (innerlayout == null) {
                    innerlayout = new LinearLayout(getContext());
                    LinearLayout.LayoutParams innerlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (count > 0) {
                        innerlp.setMargins(0, (int) DisplayUtil.convertDpToPixel(LAYOUT_MARGIN_TOP, getContext()), 0, 0);
                    }
                    innerlayout.setLayoutParams(innerlp);
                    innerlayout.setOrientation(LinearLayout.HORIZONTAL);
                    addView(innerlayout);
                    count++;
                }
                if (innerlayout != null) {
                    // Chips after the first in a row get a 5dp left margin; the first chip of a
                    // row keeps the layout params it already had.
                    if (viewcount > 0) {
                        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.setMargins((int) DisplayUtil.convertDpToPixel(5, getContext()), 0, 0, 0);
                        v.setLayoutParams(lp);
                    }
                    innerlayout.addView(v);
                    v.setVisibility(View.VISIBLE);
                    viewcount++;
                }
            }
        }
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Older SDK levels keep the one-chip-per-line arrangement made in add, so no wrapping
            // is done.
            if(DrasaviaState.sdkVersion <= 18) return;
            if(changed && isInit){
                // r, the right edge relative to the parent, is used as the available width for
                // wrapping.
                alignView(r);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Delegates unchanged to LinearLayout measurement.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
