/*
 * Keeps at most one fragment per FragmentType in a single container view, tagged with the enum
 * constant's name. It switches between them by showing the chosen fragment and hiding the others,
 * not by replacing them. setMainFragmentManager must be called first: every other method returns
 * early or yields null while no FragmentManager is set, and destory unsets it again. The current
 * type goes into the saved-state Bundle and is read back on restore. clearExceptCurrentPage then
 * removes each fragment whose tag differs from it.
 */
package jp.drasavia.plus.ui.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import jp.drasavia.plus.ui.bookshelf.activity.MainBookshelfFragment;
import jp.drasavia.plus.ui.challenge.MainBestChallengeFragment;
import jp.drasavia.plus.ui.main.fragment.Date.MainDateFragment;
import jp.drasavia.plus.ui.main.fragment.home.MainHomeFragment;
import jp.drasavia.plus.ui.main.fragment.store.MainStoreFragment;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DebugUtil;

/**
 * <pre>
 * メイングループ用のFragment管理クラス
 * 指定されたFragmentTypeのFragmentを表示する
 * 最後に選択されていたFragmentTypeを保持し、アクティビティ再生成時には最後に選択されていた状態のFragmentを表示させる
 * </pre>
 */
public class MainFragmentManager {

	/**
	 * Bundle key under which the current FragmentType is stored as a Serializable.
	 */
	private static final String PARAM_CURRENT_TYPE = "param_current_type";

	public enum FragmentType{
		Home,
		Official,
		BestChallenge,
		Store,
		BookShelf,
	}

	private FragmentManager	mManager = null;

	/**
	 * Starts as Home, so saving state before any showFragment call still stores a valid type.
	 */
	private FragmentType mCurrentType = FragmentType.Home;
	private int mContainerViewId;

	MainFragmentManager(){}

	/**
	 * フラグメントマネージャー設定
	 */
	void setMainFragmentManager(final FragmentManager manager, final int contentsId) {
		mContainerViewId = contentsId;
		mManager = manager;
	}

	public Bundle onSaveInstanceState(final Bundle outState) {
		try {
			outState.putSerializable(PARAM_CURRENT_TYPE, mCurrentType);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return outState;
	}

	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// If the key is missing, getSerializable returns null; clearExceptCurrentPage checks for a
		// null type before using it.
		mCurrentType = (FragmentType) savedInstanceState.getSerializable(PARAM_CURRENT_TYPE);
	}

	Fragment getFragment(final FragmentType fragmentType) {
		if(mManager == null) return null;
		// Looks up by the enum's toString, the same tag showFragment uses when adding, so it finds
		// only fragments added there.
		return mManager.findFragmentByTag(fragmentType.toString());
	}

	/**
	 * 指定されたFragmentTypeのFragmentの表示
	 * @param type Fragmentの種類
	 */
	void showFragment(final FragmentType type) {
		if(mManager == null) return;

		try {
			DebugUtil.v("##Memory## ", "MainFragmentManager showFragment type = " + type.name());
			final FragmentTransaction fragmentTransaction = mManager.beginTransaction();
			// Reusing the fragment found by tag keeps repeated calls for one type from adding a
			// second instance.
			Fragment fragment = mManager.findFragmentByTag(type.toString());
			if (fragment == null) {
				switch (type) {
					case Official:
						fragment = MainDateFragment.newInstance(Utility.getWeek(), true);
						break;
					case BestChallenge:
						fragment = MainBestChallengeFragment.newInstance();
						break;
					case Store:
						fragment = MainStoreFragment.newInstance();
						break;
					case BookShelf:
						fragment = MainBookshelfFragment.newInstance();
						break;
					// Home and any other unlisted type fall through to the home fragment.
					default:
						fragment = MainHomeFragment.newInstance();
						break;
				}
				fragmentTransaction.add(mContainerViewId, fragment, type.toString());
			}

			fragmentTransaction.show(fragment);

			// The list is read before this transaction commits, so a fragment added just above is
			// not in it; every fragment already in the manager except the target gets hidden.
			final List<Fragment> fragmentList = mManager.getFragments();

			for(final Fragment hideFragment : fragmentList) {
				if(!hideFragment.equals(fragment)) fragmentTransaction.hide(hideFragment);
			}

			mCurrentType = type;
			// commitNow applies the change at once, so a getFragment call right after sees the
			// added fragment.
			fragmentTransaction.commitNow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 現在表示しているFragment以外のFragmentの参照をなくし、メモリからの解放を促す
	 */
	void clearExceptCurrentPage(){
		if(mCurrentType == null || mManager == null) return;
		final FragmentTransaction fragmentTransaction = mManager.beginTransaction();
		final List<Fragment> fragmentList = mManager.getFragments();

		for(Fragment fragment : fragmentList){
			// Tags are compared with the current type's name; for example, with BookShelf current,
			// the Home and Store fragments are removed and only the BookShelf one stays.
			if(!fragment.getTag().equals(mCurrentType.toString())){
				fragmentTransaction.remove(fragment);
			}
		}
		fragmentTransaction.commitNow();
	}

	void destory(){
		mManager = null;
	}
}
