/*
 * Hosts a pager of comment lists for one article, with a two-tab BestChallengeActionSubTabView
 * above it whose tabs map one-to-one to pager pages. A tab pick moves the pager through onSelect,
 * and a swipe moves the tab through onPageSelected, which also reloads that page's list. On start
 * it runs login again whenever an access token is present.
 */
package jp.drasavia.ui.main.challenge;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import jp.drasavia.core.EventListener;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.comment.CommentPagerAdapter;
import jp.drasavia.plus.ui.comment.ContentListFragment;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeCommentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, BestChallengeActionSubTabView.OnTabMenuListner{
    protected CommentPagerAdapter mCommentPagerAdapter;
    private int mTitleNo;
    private int mArticleNo;
    private BestChallengeActionSubTabView mSubTabView;
    private DrasaviaViewPager mViewPager;
    public int position=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.challenge_comment_activity);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With no token there is no session to restore, so login is skipped.
        if ("".equals(GlobalInfoUser.accessToken) || GlobalInfoUser.accessToken == null)
            return;
        NetworkUtil.setLogin(new EventListener.EventCommonListener() {

            @Override
            public void onError(String mes) {
                DebugUtil.v("startAutoLogin auto login Error!!! ", mes);
                // Only a 401 error triggers a logout; other errors are just logged.
                if (mes.equals("401"))
                    NetworkUtil.setLogout(new EventListener.EventCommonListener() {

                        @Override
                        public void onComplete() {

                        }
                    });
            }

            @Override
            public void onComplete() {
                DebugUtil.v("startAutoLogin auto login successful ");
                NetworkUtil.updateCustomParameter();
            }
        });
    }

    protected void initView() {
        setActionBarTitle(R.string.pages_comment);
        // Must run before the adapter is built, because the adapter takes the title and article
        // numbers.
        getDataFromIntent();

        RelativeLayout subMenu = (RelativeLayout)findViewById(R.id.comment_subtab_layout);
        subMenu.setVisibility(View.VISIBLE);

        mCommentPagerAdapter = new CommentPagerAdapter(this, getSupportFragmentManager(), mTitleNo, mArticleNo, "Y", DrasaviaState.isLogin, CommentPagerAdapter.COMMENT_TYPE_TOON);

        mViewPager = (DrasaviaViewPager)findViewById(R.id.comment_activity_pager);
        mViewPager.setAdapter(mCommentPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mSubTabView = (BestChallengeActionSubTabView)findViewById(R.id.comment_activity_tab);
        mSubTabView.setOnTabMenuListener(this);
        // Starts on tab 0 without firing onSelect, which matches the pager's first page.
        mSubTabView.setItem(0,
                getString(R.string.comment_tab_update),
                getString(R.string.comment_tab_good)
                );

    }

    protected void getDataFromIntent() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Missing keys give -1; with no extras at all, both numbers stay at their default of
            // 0.
            mTitleNo   = extras.getInt("titleNo", -1);
            mArticleNo = extras.getInt("articleNo", -1);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onSelect(int index) {
        // Smooth-scrolls the pager; onPageSelected then calls setCurrentIndex with the same index,
        // which returns early, so the two calls do not loop.
        mViewPager.setCurrentItem(index, true);
    }
    @Override
    public void onWatcher(CharSequence s) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        ContentListFragment f;
        mViewPager.setCurrentItem(index);
        mSubTabView.setCurrentIndex(index, true);
        // Looks up the fragment now showing at index and reloads it, so each page refreshes
        // whenever it becomes current.
        f = (ContentListFragment)mCommentPagerAdapter.findFragmentByPosition(mViewPager, index);
        f.reload();
    }
}
