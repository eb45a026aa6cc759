/*
 * Builds the store top screen: a scrollable tab strip bound to a pager whose first page is a
 * recommendation fragment and whose other pages are ranking lists built from a menu fetched from
 * the server. onCreateView wires the pager and tabs, shows progress and calls initData; the menu
 * response becomes TabMenu entries, which initTab sorts by orderNo, adds to MyPagerAdapter, and
 * then passes to direct to jump to the tab whose title matches the key given to setDirectKey. Taps
 * in list cells arrive through EventManager under "storerankingclicklistener", registered in
 * onAttach and removed in onDetach, and open an article list for the tapped title.
 */
package jp.drasavia.plus.ui.main.fragment.store;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.ranking.StoreRankingActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainStoreFragment extends BaseFragment implements EventManager.IEventListener {

	private OfficialRankingListVO mRankingListVO = null;
	private MyPagerAdapter mPagerAdapter;
	private DrasaviaViewPager mViewPager;
	private TabLayout mTabLayout;
	/**
	 * Tab title to jump to; empty means stay on the first tab. It is read only when initTab runs
	 * or direct is called, so it must be set before the menu response arrives to have effect.
	 */
	private String mDirectKey = "";

	public static MainStoreFragment newInstance() {
        MainStoreFragment fragment = new MainStoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		//LCS
		NClickUtil.lcs(getActivity(), NClickUtil.LcsParamerter.StoreTop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);	// Activityとやりとりするための Menu を有効にするための指示
		// With a null parent, the root's layout parameters from the XML are not applied against
		// the container.
		View view = inflater.inflate(R.layout.fragment_store_ranking, null);

		mViewPager = (DrasaviaViewPager) view.findViewById(R.id.act_store_ranking_viewpager);
		mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
		// The adapter must be set on the pager first, because the tabs take their titles from the
		// adapter's getPageTitle.
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		mTabLayout.setBackgroundResource(R.color.toolbar_bg_drasavia);
		mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		mTabLayout.setupWithViewPager(mViewPager);

		// Hidden again by onError, or inside initTab's loop when the menu has at least one entry.
		ProgressManager.getIns().showProgress(getActivity());
		initData();
		return view;
	}

	public void initData() {
		ApiUtil.getIns().getStoreRankingMenu(new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object param) {
				// Expects {"data":{"menu":[...]}}; if parsing throws, the exception is printed and
				// initTab is never called, so not even the recommend tab is added.
				try {
					List<TabMenu> itemList = new ArrayList<>();
					JSONObject json = JSONUtil.getJSONObject(new JSONObject(response), "data");
					JSONArray jsonArray = JSONUtil.getJSONArray(json, "menu");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						itemList.add(new TabMenu(item));
					}
					initTab(itemList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState connectState, String errorJson, String errorText, Object param) {
				ToastUtil.showJsonMessage(errorJson);
				ProgressManager.getIns().hideProgress(getActivity());
			}
		});
	}

	/**
	 * Position 0 always holds the recommend page, so every menu entry lands one index after its
	 * sorted order.
	 */
	public void initTab(List<TabMenu> itemList) {
		//추천
		MainStoreTopFragment fragment = MainStoreTopFragment.newInstance();
		mPagerAdapter.addFragment(fragment, getString(R.string.store_ranking_recommend));

		// Sorts ascending by orderNo; orderNo 3, 1, 2 gives tabs recommend, 1, 2, 3.
		// Collections.sort is stable, so entries with equal orderNo keep the server's order.
		Collections.sort(itemList, (tabMenu, t1) -> tabMenu.orderNo - t1.orderNo);

		for (TabMenu item : itemList) {
			// Runs once per entry; calling it repeatedly only repeats the hide.
			ProgressManager.getIns().hideProgress();
			MainStoreListFragment listFragment = MainStoreListFragment.newInstance(item.category, item.data);
			mPagerAdapter.addFragment(listFragment, item.menuName);
		}
		// A single notify after all pages are added, so the tabs rebuild once.
		mPagerAdapter.notifyDataSetChanged();

		if (!TextUtils.isEmpty(mDirectKey)) {
			direct();
		}
	}

	/**
	 * Menu entry from the server; if a getter throws, that field and the ones after it keep their
	 * defaults.
	 */
	public class TabMenu {
		public String menuName = "";
		public int orderNo = 0;
		public String category = "";
		public String data = "";

		public TabMenu(JSONObject json) {
			try {
				menuName = JSONUtil.getString(json, "menuName");
				orderNo = JSONUtil.getInt(json, "orderNo");
				category = JSONUtil.getString(json, "category");
				data = JSONUtil.getString(json, "data");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setDirectKey(String key) {
		mDirectKey = key;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Nothing is inflated here, so these items must already exist in the menu supplied by the
		// host; this only toggles which icons show.
		menu.findItem(R.id.ranking_icon_menu).setVisible(true);
		menu.findItem(R.id.search_icon_menu).setVisible(true);
		menu.findItem(R.id.gacha_icon_menu).setVisible(false);
		menu.findItem(R.id.edit_bookshelf).setVisible(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ranking_icon_menu:
				NClickUtil.nclick("tw.storeApp.StoreTop.rankingBT", "", "", "");
				ActivityUtil.startActivity(getActivity(), StoreRankingActivity.class);
				break;

			case R.id.search_icon_menu:
				NClickUtil.nclick("tw.storeApp.StoreTop.searchBT", "", "", "");
				ActivityUtil.startActivity(getActivity(), StoreSearchActivity.class);
				break;

		}
		// Both handled cases still return the superclass result instead of consuming the event.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		EventManager.instance.addEventListener("storerankingclicklistener", this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventManager.instance.removeEventListener("storerankingclicklistener", this);
	}

	/**
	 * The pager is detached from its adapter before the adapter's lists are cleared and nulled,
	 * since getCount on a destroyed adapter would throw; any exception from setAdapter(null) is
	 * swallowed.
	 */
	@Override
	public void onDestroy() {
		if (mTabLayout != null) {
			mTabLayout.clearOnTabSelectedListeners();
			mTabLayout = null;
		}
		if (mRankingListVO != null) {
			mRankingListVO.destory();
			mRankingListVO = null;
		}
		if(mViewPager != null){
			mViewPager.destroy();
			try {
				mViewPager.setAdapter(null);
			}catch(Exception e){}
			mViewPager = null;
		}
		if(mPagerAdapter != null){
			mPagerAdapter.destroy();
			mPagerAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onEventListener(String key, Object value) {
		// Matches any key that contains this string; values other than RankingTitleVO are ignored.
		if (key.contains("storerankingclicklistener")) {
			if (value instanceof OfficialRankingListVO.RankingTitleVO) {
				OfficialRankingListVO.RankingTitleVO vo = (OfficialRankingListVO.RankingTitleVO) value;

				ActivityUtil.startActivityStoreArticleList(getActivity(), vo.titleID);
			}
		}
	}

	/**
	 * Scans titles in pager order and selects the first equal one: if the key equals the title at
	 * index 2, page 2 is shown. With no match the current page is left unchanged.
	 */
	public void direct() {
		int pos = 0;
		Iterator iter = mPagerAdapter.mFragmentTitles.iterator();
		while (iter.hasNext()) {
			String title = (String) iter.next();
			if (TextUtils.equals(mDirectKey, title)) {
				mViewPager.setCurrentItem(pos);
				return;
			}
			pos++;
		}
	}

	/**
	 * Keeps two parallel lists: the fragment and title at the same index form one page. When
	 * disableDestroyItem is true, destroyItem returns early and skips the superclass teardown.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public boolean disableDestroyItem = false;
		private List<Fragment> mFragments;
		private List<String> mFragmentTitles;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments = new ArrayList<>();
			mFragmentTitles = new ArrayList<>();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (disableDestroyItem) {
				return;
			}
			super.destroyItem(container, position, object);
		}

		/**
		 * After this, getItem, getCount and getPageTitle would throw, so the adapter must already
		 * be detached from the pager.
		 */
		public void destroy() {
			if(mFragments != null) {
				mFragments.clear();
				mFragments = null;
			}
			if(mFragmentTitles != null) {
				mFragmentTitles.clear();
				mFragmentTitles = null;
			}
		}
	}
}
