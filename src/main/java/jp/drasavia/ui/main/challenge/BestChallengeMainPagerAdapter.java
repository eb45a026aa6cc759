/*
 * Supplies seven ranking pages, each a BestChallengeRankFragment for one Order, titled from TITLES
 * at the same index. Every page that is created or handed back is recorded in mFragmentMap by
 * position. When the primary page changes while Constant.currentPosition is 8, its position is
 * saved in the static Constant.challengeCurrentPosition and tracking is sent. reload() uses that
 * saved position to reload the current page and its neighbours from the map. Pages compare their
 * genre with the parent fragment's, so a page handed back with an older genre reloads.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.ui.common.view.DrasaviaViewPagerAdapter;
import jp.drasavia.utils.GaUtil;
import jp.drasavia.utils.NClickUtil;

import tw.drasavia.R;

public class BestChallengeMainPagerAdapter extends DrasaviaViewPagerAdapter {

    public BestChallengeMainFragment mParentFragment;
    /**
     * Positions index both TITLES and ORDERS, so this count must match their length.
     */
    public static final int VIEW_COUNT = 7;

    /**
     * Maps position to page; filled by getItem, instantiateItem and onCurrentPage, and read by
     * reload.
     */
    public Map<Integer, BestChallengeRankFragment> mFragmentMap;
    private Context mContext;
    public static final int FEATURE_PAGE_POSITION = 2;
    public static final int SEARCH_PAGE_POSITION = 3;

    private static final int[] TITLES = new int[] {
            R.string.challenge_tab_populer,
            R.string.challenge_tab_new,
            R.string.challenge_tab_total,
            R.string.challenge_tab_newarrived,
            R.string.challenge_tab_update,
            R.string.challenge_tab_comment,
            R.string.challenge_tab_heart
    };

    // ランキング種別と要素の対応
    private static final BestChallengeRankFragment.Order[] ORDERS = new BestChallengeRankFragment.Order[] {
            BestChallengeRankFragment.Order.POPULAR,
            BestChallengeRankFragment.Order.NEW,
            BestChallengeRankFragment.Order.TOTAL,
            BestChallengeRankFragment.Order.NEWARRIVED,
            BestChallengeRankFragment.Order.UPDATE,
            BestChallengeRankFragment.Order.COMMENT,
            BestChallengeRankFragment.Order.HEART

    };

    public BestChallengeMainPagerAdapter(Context context, FragmentManager fragmentmanager, BestChallengeMainFragment parentFragment) {
        super(fragmentmanager);
        mParentFragment = parentFragment;
        mContext = context;
        mFragmentMap = new HashMap<Integer, BestChallengeRankFragment>();
    }

    @Override
    public int getCount() {
        return VIEW_COUNT;
    }

    /**
     * Return the title of the item at position. This is important as what this
     * provides is both the contents of the title strip that gives the user's
     * current position in the sequence of chapters, but also what is used to
     * sync the page scrolling to the strip.
     *
     * @param position
     *            Position to fetch title for.
     * @return Title for position
     */

    @Override
    public CharSequence getPageTitle(int position) {

        // position runs from 0 to VIEW_COUNT - 1.
        return mContext.getResources().getString(TITLES[position]);
    }

    /**
     * 一度作られたFragmentを取得する処理
     * Fragment InstanceはgetItemで作られる
     * container = viewpagerが渡される
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItemで作ったfragmentが返る
        BestChallengeRankFragment holder = (BestChallengeRankFragment) super.instantiateItem(container, position);

        // 位置とfragmentの対応を保持する
        mFragmentMap.put(position, holder);

        // setParentとsetOrderされていない場合はそれをセット
        if (holder.getmParentFragment() == null) {
            // A page handed back by the fragment manager instead of built by getItem may lack its
            // parent and order, so both are filled from this adapter.
            holder.setmParentFragment(mParentFragment);
        }

        // Order(ソートの条件)の設定を行う
        if (holder.getmOrder() == null) {
            holder.setmOrder(ORDERS[position]);
        }

        // ジャンルが変わっていれば再読み込み
        if (mParentFragment.getGenre() != holder.mGenre) {
            // fragmentの読み込み処理が走る。
            holder.reload();
        }

        // When the parent's genre differs from the page's, the page has already been reloaded
        // above.
        return holder;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {

        // The pager calls this often for the same page; onCurrentPage runs first and acts only
        // when the position changes.
        onCurrentPage(position, (Fragment) object);
        super.setPrimaryItem(container, position, (Object) object);
    }

    @Override
    public Fragment getItem(int position) {
        // New pages get parent and order directly, so instantiateItem normally has nothing to fill
        // in.
        BestChallengeRankFragment rankFragment = BestChallengeRankFragment.newInstance(
                mContext, mParentFragment, ORDERS[position]);

        // holderを取得したタイミングでHashMapに入れる
        mFragmentMap.put(position, rankFragment);

        return (Fragment) rankFragment;
    }

    /**
     * 現在のタブがなに読み込まれているかをチェックする
     *
     * @param position
     *            表示されたタブ
     * @param fragment
     */
    private void onCurrentPage(int position, Fragment fragment) {
        // Repeated calls for the same page do nothing, so tracking is sent once per page change,
        // and only while Constant.currentPosition is 8. The saved position is later read by
        // reload().
        if (Constant.challengeCurrentPosition != position &&
                Constant.currentPosition == 8) {
            Constant.challengeCurrentPosition = position;

            // setParentされていない場合はそれをセット
            if ((((BestChallengeRankFragment) fragment).getmParentFragment()) == null) {
                ((BestChallengeRankFragment) fragment).setmParentFragment(mParentFragment);
            }
            mFragmentMap.put(position, ((BestChallengeRankFragment) fragment));

            gaScreenTrack(position);
        }
    }

    /**
     * google analistic
     */
    private void gaScreenTrack(int position) {
        // The LCS position is sent before the screen track.
        lcsTrack(position);
        GaUtil.screenTrackForUser(DrasaviaApplication.instance,
                NClickUtil.getChallengeScreenName());
    }

    /**
     * lcs位置情報を送信
     */
    private void lcsTrack(int position) {
        NClickUtil.lcs(position, NClickUtil.PagerLcsType.BestChallenge);

    }

    /**
     * 明示的なデータの破棄＆サーバから再取得
     */
    public void reload() {
        // Reloads the saved page and its neighbours that exist in the map: position 0 reloads 0
        // and 1, 3 reloads 2, 3 and 4, and 6 reloads 5 and 6. Missing pages are skipped.
        BestChallengeRankFragment holder;
        // 前のページにholderがあるなら読み込む
        if (Constant.challengeCurrentPosition > 0) {
            holder = mFragmentMap.get(Constant.challengeCurrentPosition - 1);
            if (holder != null) {
                holder.reload();
            }
        }
        // 現在のページにholderがあるなら読み込み
        holder = mFragmentMap.get(Constant.challengeCurrentPosition);
        if (holder != null) {
            holder.reload();
        }
        // 次のページにholderがあるなら読み込み
        if (Constant.challengeCurrentPosition < (this.getCount() - 1)) {
            holder = mFragmentMap.get(Constant.challengeCurrentPosition + 1);
            if (holder != null) {
                holder.reload();
            }
        }
    }
}
