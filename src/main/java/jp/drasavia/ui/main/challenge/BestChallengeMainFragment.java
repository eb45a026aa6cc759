/*
 * Builds the challenge ranking screen: a pager of ranking pages under a sliding tab strip, with a
 * header that shows the current genre and opens a genre picker. onCreateView wires the views,
 * registers for three events and requests the category list. When the category response arrives,
 * the header gets its first genre name and the picker is filled. Picking a genre stores its number
 * in mGenre, which the pager adapter compares with each page's genre to decide reloads, and then
 * reloads the pages. Opening or closing the picker, and each page change, keep the static
 * challengeCategoryOpen flag in step with the picker's visibility.
 */
package jp.drasavia.ui.main.challenge;
import jp.drasavia.plus.ui.challenge.BestChallengeMainPagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.data.constant.Tween;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.ui.views.GenreLayoutView;
import jp.drasavia.ui.views.PagerSlidingTabStrip;
import jp.drasavia.plus.utils.DrasaviaUtil;

import tw.drasavia.R;

/**
 * ランキングのメインページ
 */
public class BestChallengeMainFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, EventManager.IEventListener, BestChallengeActionSubTabView.OnTabMenuListner,
        ViewPager.OnPageChangeListener, GenreLayoutView.OnGenreClickListener {

    /**
     * Copied from the "value" argument in onCreateView; it is set only through newInstance.
     */
    private int valueIndex = 0;

    /**
     * Genre number of the current filter; it starts at 0 and changes only in onSelectGenre, before
     * the pages are reloaded.
     */
    private int mGenre = 0; // TODO:serverから帰ってきた値を元に生成されるcategoryクラスから取得するように

    // ***************
    // UI
    // ***************
    private MainActivity mActivity;
    private LinearLayout mTop_tab;

    private RelativeLayout mGenreLayout;
    private LinearLayout mCatelayout;

    private TextView mGenreText;

    private DrasaviaViewPager mViewPager;

    private BestChallengeMainPagerAdapter mBestChallengeMainPagerAdapter;

    private GenreLayoutView mGenreSelectView;

    private Animation mInAnimation, mOutAnimation;
    private PagerSlidingTabStrip mSlidingTabStrip;

    public boolean dialogFlag = false;

    /**
     * ジャンルリストの開閉を同期する為のフラグ　trueで開く falseで閉じる
     */
    public static boolean challengeCategoryOpen = false;
    public boolean optionClickFlag = true;

    private boolean enableChallengeFeature = true;

    /**
     * The value goes into the arguments bundle under "value", where onCreateView reads it back;
     * ctx is not used.
     */
    public static final BestChallengeMainFragment newInstance(Context ctx, int value) {
        BestChallengeMainFragment f = new BestChallengeMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here, so the fragment has to be built with newInstance.
        valueIndex = getArguments().getInt("value");
        View v = layoutInflater.inflate(R.layout.challenge_activity, container, false);
        mTop_tab = (LinearLayout) v.findViewById(R.id.top_tab);
        mTop_tab.setBackgroundColor(getResources().getColor(R.color.bestchallenge_acationbar_color));

        mGenreLayout = (RelativeLayout) v.findViewById(R.id.challenge_rank_genre_text_layout);
        mGenreText = (TextView) v.findViewById(R.id.challenge_rank_genre_text);
        mCatelayout = (LinearLayout) v.findViewById(R.id.challenge_rank_category_layout);
        // Returning true consumes every touch on the category area, so taps there do not reach the
        // views behind it.
        mCatelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The in animation (quint ease-out) is used when the picker opens, and the out animation
        // when it closes.
        mInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pull_in_top);
        mInAnimation.setInterpolator(new Tween.QuintEaseOut());
        mOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pull_out_top);
        mGenreSelectView = (GenreLayoutView) v.findViewById(R.id.challenge_genre_select_view);
        mGenreSelectView.setOnGenreClickListener(this);
        mGenreSelectView.setVisibility(View.GONE);

        mViewPager = (DrasaviaViewPager)v.findViewById(R.id.challenge_activity_pager);
        // mActivity is set in onAttach, which Android runs before onCreateView, so the adapter
        // gets a non-null context.
        mBestChallengeMainPagerAdapter = new BestChallengeMainPagerAdapter(mActivity, getChildFragmentManager(),
                this);
        mViewPager.setAdapter(mBestChallengeMainPagerAdapter);
        // Except on low-SDK devices, the pager keeps one page on each side of the current one
        // alive.
        if (!DrasaviaState.isLowSDK) {
            mViewPager.setOffscreenPageLimit(1);
        }

        mSlidingTabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.challenge_sliding_tabs);
        mSlidingTabStrip.setViewPager(mViewPager);
        // The page change listener is set on the strip, which is how onPageSelected in this class
        // gets called.
        mSlidingTabStrip.setOnPageChangeListener(this);
        mSlidingTabStrip.setTypeface(null, Typeface.NORMAL);
        mSlidingTabStrip.setTextColor(getResources().getColor(R.color.text_color_10));

        // イベント完了を通知
        if (Constant.currentPosition == 2) {
            // When Constant.currentPosition is 2, the fragment counts as active already, so the
            // one-time block in active() is skipped.
            isInitComplete = true;
        }
        isCreateComplete = true;

        // All three event types arrive in onEventListener, which tells them apart by the type
        // string.
        EventManager.instance.addEventListener("responsecategory", this, true);
        EventManager.instance.addEventListener("responsebestchallenge", this, true);
        EventManager.instance.addEventListener("responsebestchallengecategoryclose", this, true);

        // カテゴリの読み込み
        RequestManager.instance.requestCategory(false);

        return v;
    }

    /**
     * 親Fragmentが表示された際に呼ばれる
     * 親Fragmentはスレッド立ち上げのタイミングをコントロールするために
     * 表示された最初のタイミングでこのメソッドを呼ぶ
     */
    @Override
    public void active() {
        // 既にActive状態の場合は何もしない
        if (!isInitComplete && isCreateComplete) {
            // active状態にする。
            // このメソッドは１回しか通らない
            isInitComplete = true;

            // This block runs at most once, and only after onCreateView: isInitComplete is set
            // first, so later calls skip it. Only the page now on screen is activated.
            BaseFragment fragment = mBestChallengeMainPagerAdapter.findFragmentByPosition(mViewPager, mViewPager.getCurrentItem());
            if (fragment != null)
                fragment.active();
        }

        // The parent's active() runs on every call, including repeat ones.
        super.active();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        CharSequence charSequence = mGenreText.getText();
        // An empty genre label means no category response has arrived yet, so the category request
        // is sent again on each resume until one does.
        if (charSequence.length() == 0) {
            RequestManager.instance.requestCategory(true);
        }
    }

    @Override
    public void onEventListener(String type, Object obj) {

        // responsecategory: header clicks are enabled only now that categories exist; the label
        // shows the first Section2 item's genre name; icons start loading and the picker is
        // filled.
        if (type == "responsecategory") {
            mGenreLayout.setOnClickListener(this);
            mGenreText.setText(BaseVO.mCategory.getItem(CategoryListVO.Type.Section2, 0).genreName);

            // アイコン読み込み
            BaseVO.mCategory.iconLoad();

            mGenreSelectView.init(BaseVO.mCategory, GenreLayoutView.UseType.Challenge);
        } else if (type == "responsebestchallenge") {
            // responsebestchallenge reloads the current page and its neighbours through the
            // adapter.
            mBestChallengeMainPagerAdapter.reload();
        } else if (type == "responsebestchallengecategoryclose") {
            this.closeGenre();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
    }

    @Override
    public void onWatcher(CharSequence tab) {
    }

    /**
     * 特集の新着アイコンの表示・非表示を通知する
     *
     * @param vo
     */
    private void notifyNewIcon(BestChallengeFeatureListVO vo) {
        // A feature flagged new loses the flag if ItemDAO finds an item keyed by featureNo
        // followed by title (featureNo 12 and title "A" give "12A"). Otherwise it sets hasNewIcon.
        // An event is dispatched after each item, based on the items seen so far; once hasNewIcon
        // is true it stays true.
        boolean hasNewIcon = false;
        for (int i = 0; i < vo.getCount(); i++) {
            BestChallengeFeatureVO bvo = vo.getItem(i);
            if (bvo.isNew) {
                if (ItemDAO.checkItem(getActivity(),
                        String.valueOf(bvo.featureNo) + bvo.title) > 0) {
                    bvo.isNew = false;
                } else {
                    hasNewIcon = true;
                }
            }
            if (hasNewIcon) {
                //下のタブのnewアイコン
                EventManager.instance.dispatcher("newchallengefeatureshow");
            } else {
                EventManager.instance.dispatcher("newchallengefeaturehide");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy() has an empty body in this class.
        destroy();
    }

    @Override
    public void onSelect(int tab) {
        // Called from the sub tab view; it switches pages with smooth scrolling.
        mViewPager.setCurrentItem(tab, true);
    }

    public int getGenre() {
        return mGenre;
    }

    /*
     * ジャンル選択イベント
     */
    @Override
    public void onSelectGenre(CategoryListVO.CategoryVO vo) {
        // mGenre is updated before the reload, so pages the adapter hands out later see the new
        // genre and reload too.
        mGenre = vo.genreNo;
        mGenreText.setText(vo.genreName);
        mBestChallengeMainPagerAdapter.reload();
        // The picker is hidden at once, without the out animation.
        mGenreSelectView.setVisibility(View.GONE);
        challengeCategoryOpen = false;

    }

    @Override
    public void onClick(View v) {
        // Only a tap on the genre header toggles the picker, and enableClickFastCheck filters out
        // rapid repeat taps.
        if (v == mGenreLayout && DrasaviaUtil.enableClickFastCheck()) {
            this.toggleGenre();
        }
    }

    private void closeGenre() {
        // The out animation plays only if the picker is visible, so a close event while it is
        // hidden does nothing.
        if (mGenreSelectView.getVisibility() == View.VISIBLE) {
            genreVisible(false);
        }
    }

    private void toggleGenre() {
        if (mGenreSelectView.getVisibility() == View.VISIBLE) {
            genreVisible(false);
        } else {
            genreVisible(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * ページが切り替わった時にヘッダージャンルリストを閉じる
     */
    @Override
    public void onPageSelected(int position) {
        mViewPager.setCurrentItem(position);
        // Any page change hides the picker without animation.
        mGenreSelectView.setVisibility(View.GONE);

        challengeCategoryOpen = false;
    }

    private void genreVisible(boolean b) {
        if (b == true) {
            // Scrolls the picker back to its top so it always opens at the first genre.
            mGenreSelectView.fullScroll(View.FOCUS_UP);
            mGenreSelectView.startAnimation(mInAnimation);
            mGenreSelectView.setVisibility(View.VISIBLE);

            // The static flag mirrors the picker's visibility in both branches.
            challengeCategoryOpen = true;
        } else {
            mGenreSelectView.startAnimation(mOutAnimation);
            mGenreSelectView.setVisibility(View.GONE);

            challengeCategoryOpen = false;
        }
    }

}
