/*
 * Shows the store ranking screen: a toolbar spinner picks the manga or novel ranking,
 * RequestManager fetches it, and the answer comes back as an EventManager event that rebuilds the
 * tab pager. setFragmentData turns one OfficialRankingListVO into a male tab, a female tab and one
 * tab per non-empty genre group, after which direct can jump to a tab named in the launching
 * intent. Rows in those tabs report taps through the storerankingclicklistener event, which this
 * activity turns into a move to the title's article list. Listeners registered in onCreate are
 * removed in onDestroy, which also releases the data, the pager and the adapter.
 */
package jp.drasavia.plus.ui.ranking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.common.view.DrasaviaViewPager;

public class StoreRankingActivity extends BaseActivity implements EventManager.IEventListener{
	/** タイトルパラメータキー*/
	public static String PARAM_KEY_TITLE = "param_key_title";

	/**
	 * Holds the latest ranking response; it is replaced on every response and released in
	 * onDestroy.
	 */
	private OfficialRankingListVO mRankingListVO = null;
	private DrasaviaViewPager		 mViewPager 	 = null;
	private MyPagerAdapter		 mPagerAdapter   = null;
    private TabLayout mTabLayout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // These listeners must stay registered for the activity's whole life; onDestroy removes
        // the same three names.
        EventManager.instance.addEventListener("responsestoreranking", this);
        EventManager.instance.addEventListener("responsestorenovelranking", this);
        EventManager.instance.addEventListener("storerankingclicklistener", this);

        setContentView(R.layout.activity_store_ranking);

        // Toolbar 処理
        final Toolbar toolbar = (Toolbar) findViewById(R.id.act_store_ranking_toolbar);
        toolbar.setTitle(getResources().getString(R.string.store_ranking_title));
        toolbar.setTitleTextColor(getResColor(R.color.g_30));
		setSupportActionBar(toolbar);

		// The spinner layout is placed inside the toolbar itself and stretched to fill it.
		final View view = LayoutInflater.from(this).inflate(R.layout.store_raking_tab, toolbar, false);
		toolbar.addView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		// ビューのアダプタ生成
        final ExploreSpinnerAdapter spinnerAdapter = new ExploreSpinnerAdapter(this);
        spinnerAdapter.addItem("store漫画");
        spinnerAdapter.addItem("store小説");

        // ActionBarタブに設定
		final Spinner spinner = (Spinner) view.findViewById(R.id.actionbar_spinner);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> adapter, final View view, final int position, final long id) {
				final Spinner spinner = (Spinner) adapter;
				final String curItem = (String)spinner.getSelectedItem();

				// Position 0 is the first added item, the manga ranking; any other position
				// requests the novel ranking. The Spinner also reports its initial selection,
				// which makes the first request once it is laid out.
				if (spinner.getSelectedItemPosition() == 0) {
					// 漫画向けランキング
					RequestManager.instance.requestStoreRanking(true, false);
				} else {
					// 小説向けランキング
					RequestManager.instance.requestStoreRanking(true, true);
				}
			}
			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {}
		});

		// 戻るボタン
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_ab_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

		// ViewPager
		mViewPager = (DrasaviaViewPager)findViewById(R.id.act_store_ranking_viewpager);
		// The pager starts with no pages; tabs appear only after setFragmentData fills the
		// adapter.
		mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		// タブ
		final TabLayout tabLayout = (TabLayout)findViewById(R.id.act_store_ranking_tabs);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setBackgroundResource(R.color.white);
		// Tab labels come from MyPagerAdapter.getPageTitle, so they follow each rebuild of the
		// adapter.
		tabLayout.setupWithViewPager(mViewPager);
		mTabLayout = tabLayout;

		// The progress indicator stays up until a ranking response reaches setFragmentData.
		ProgressManager.getIns().showProgress(this);
	}

  	@Override
  	protected void onResume() {
  		super.onResume();
        NClickUtil.lcs(getApplicationContext() , NClickUtil.LcsParamerter.RankingStore);
  	}

  	@Override
  	protected void onDestroy() {
  		EventManager.instance.removeEventListener("responsestoreranking", this);
  		EventManager.instance.removeEventListener("responsestorenovelranking", this);
  		EventManager.instance.removeEventListener("storerankingclicklistener", this);

  		if(mRankingListVO != null){
  			mRankingListVO.destory();
  			mRankingListVO = null;
  		}
  		if(mViewPager != null){
  			mViewPager.destroy();
  			// Any failure while detaching the adapter is ignored so that the rest of the cleanup
  			// still runs.
  			try{
  				mViewPager.setAdapter(null);
  			}catch(Exception e){
  			}
  			mViewPager = null;
  		}
		if(mPagerAdapter != null){
			mPagerAdapter.destroy();
			mPagerAdapter = null;
		}
 		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuItem menuitem = menu.add(getString(R.string.pages_search));

		menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuitem.setIcon(R.drawable.search);

		// Returning false leaves the click unconsumed, so normal menu handling also goes on after
		// the search screen is started.
		menuitem.setOnMenuItemClickListener(clickedItem -> {
            NClickUtil.nclick("tw.storeApp.ranking.SearchButton", "", "" ,"");
			ActivityUtil.startActivity(this, StoreSearchActivity.class);
			return false;
		});

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem mi) {
		// When DrasaviaUtil.enableClickFastCheck() returns false, the selection is dropped,
		// including the back arrow.
		if(!DrasaviaUtil.enableClickFastCheck()){
			return false;
		}
		if (mi.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(mi);
	}

	@Override
	public void  onEventListener(final String event, final Object data) {
		// Matching uses contains rather than equals. Both response kinds feed the same rebuild,
		// and the third event carries the tapped RankingTitleVO from StoreRankingListFragment.
		if(event.contains("responsestoreranking")) {
			setFragmentData(data);
		} else if(event.contains("responsestorenovelranking")) {
			setFragmentData(data);
		} else if(event.contains("storerankingclicklistener")) {
            final OfficialRankingListVO.RankingTitleVO vo = (OfficialRankingListVO.RankingTitleVO)data;
            NClickUtil.nclick("tw.storeApp.ranking.slcTitle", "", String.valueOf(vo.titleID) ,"", "");
            ActivityUtil.startActivityStoreArticleList(this, vo.titleID);
		}
	}

	/**
	 * Rebuilds every tab from one response. The adapter lists are replaced first, then the male,
	 * female and genre tabs are appended in that order, so their indices are 0, 1 and then 2
	 * upwards. Page fragments get their lists through StoreRankingListFragment.newInstance, keyed
	 * by the tab title.
	 */
	private void setFragmentData(final Object data) {
		ProgressManager.getIns().hideProgress();

		mRankingListVO = (OfficialRankingListVO) data;

		// A null response or a destroyed adapter leaves the pager as it is, though the progress
		// indicator has already been hidden.
		if(mPagerAdapter != null && mRankingListVO != null){
			mPagerAdapter.initFragment();		// フラグメント初期化

			//---------------------------
			// 性別ごと
			//---------------------------
    		String title = getString(R.string.store_ranking_fragment_title_male);
    		mPagerAdapter.addFragment( StoreRankingListFragment.newInstance(title, (ArrayList<OfficialRankingListVO.RankingTitleVO>) mRankingListVO.sort(0)), title);

    		title = getString(R.string.store_ranking_fragment_title_female);
    		mPagerAdapter.addFragment( StoreRankingListFragment.newInstance(title, (ArrayList<OfficialRankingListVO.RankingTitleVO>) mRankingListVO.sort(1)), title);

			//---------------------------
			// ジャンル毎
			//---------------------------
			final List<OfficialRankingListVO.RankingTitleVO> arrTitle = mRankingListVO.getTitleList();
    		// Each group becomes one tab holding every title that belongs to any of its genre
    		// numbers.
    		for(final OfficialRankingListVO.GenreGroup ggroup:mRankingListVO.genreGroups) {
    			// no が 0 のグループはスキップ
    			if(ggroup.no == 0) {
    				continue;
    			}

    			// sTitle records what has already been added, so a title listed under two genres
    			// of the same group appears only once; for example, genres 3 and 5 both containing
    			// title A give one row for A.
    			final Set<OfficialRankingListVO.RankingTitleVO> sTitle = new HashSet<OfficialRankingListVO.RankingTitleVO>();
    			final ArrayList<OfficialRankingListVO.RankingTitleVO> listRank = new ArrayList<OfficialRankingListVO.RankingTitleVO>();

    			for(final int no:ggroup.arrGranreNo) {
    				for(final OfficialRankingListVO.RankingTitleVO titleVO:arrTitle) {
    					// Titles with a rankkey1 of -1 or flagged isIconOfficial never enter genre
    					// tabs.
    					if (titleVO.rankkey1 == -1) continue;
    					if (titleVO.isIconOfficial == true) continue;

    					if(titleVO.titlegenre.contains(no) == true) {
    						if(sTitle.contains(titleVO) == false) {
    							listRank.add(titleVO);
    							sTitle.add(titleVO);
    						}
    					}
    				}
    			}

    			// Groups that end up empty get no tab at all, so the indices of later tabs depend
    			// on the data.
    			if(listRank.size() > 0) {
    		    	    Collections.sort(listRank, new Comparator<OfficialRankingListVO.RankingTitleVO>(){
    		    		    @Override
							public int compare(final OfficialRankingListVO.RankingTitleVO vo1, final OfficialRankingListVO.RankingTitleVO vo2) {
    		    		    	// ソートキー
    		    		    	if (vo1.rankkey1 != vo2.rankkey1) {
    		    		    		// Sorts descending by rankkey1: keys 5 and 3 give 3 - 5 = -2,
    		    		    		// so the 5 comes first. On equal keys the larger titleID comes
    		    		    		// first.
    		    		    		return vo2.rankkey1 - vo1.rankkey1;
    		    		    	} else {
    		    		    		return vo2.titleID - vo1.titleID;
    		    		    	}
    		    		    }
    		    	    });
    		    		// ランキング追加
    					mPagerAdapter.addFragment( StoreRankingListFragment.newInstance(ggroup.name, listRank), ggroup.name);
    	    	}
    		}

    		// ここでフラグメントの再生成が行われる
    		mPagerAdapter.notifyDataSetChanged();

    		// Runs after notifyDataSetChanged so that the requested index exists in the rebuilt
    		// pager.
    		direct();
		}
	}

	/**
	 * 表示ページを直接指定する
	 */
	private void direct() {
		final Intent intent = getIntent();
		final String title = intent.getStringExtra(PARAM_KEY_TITLE);
		if(title == null || "".equals(title)) {
			return;
		}
		// pos counts tabs up to the first title that contains the extra; for example, an extra
		// "SF" with titles male, female, SF gives 2. Index 0 needs no jump, since the pager
		// already starts there.
		int pos = 0;
		for(final String str : mPagerAdapter.mFragmentTitles) {
			if(str.contains(title)) {
				break;
			}
			pos++;
		}
		if(pos == 0)
			return;
		if(mViewPager != null) {
			mViewPager.setCurrentItem(pos);
            // Moves the tab indicator to the same index and updates the selected tab.
            mTabLayout.setScrollPosition(pos,0f,true);
		}
	}

 	/**
 	 * Pager adapter backed by two parallel lists, one of fragments and one of titles, which must
 	 * stay the same length; addFragment appends to both.
 	 */
 	class MyPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mFragments = new ArrayList<>();
		private List<String> mFragmentTitles = new ArrayList<>();
		public boolean disableDestroyItem = false;

		public MyPagerAdapter(final FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public void addFragment(final Fragment fragment, final String title) {
			mFragments.add(fragment);
			mFragmentTitles.add(title);
		}

		@Override
		public Fragment getItem(final int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return mFragmentTitles.get(position);
		}

		/**
		 * POSITION_NONE forces every page to be recreated from the new lists after
		 * notifyDataSetChanged.
		 */
		@Override
		public int getItemPosition(final Object object){
			return POSITION_NONE;
		}

		/**
		 * Itemの破棄
		 */
		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object){
			// When disableDestroyItem is true, pages leaving the window are kept rather than
			// removed.
			if(disableDestroyItem == true){
				return;
			}
			super.destroyItem(container, position, object);
		}


		public void initFragment() {
			// Fresh lists start a rebuild; they must be filled before notifyDataSetChanged is
			// called.
			mFragments = new ArrayList<>();
			mFragmentTitles = new ArrayList<>();
		}

		/**
		 * After destroy both lists are null, so the adapter must not be asked for pages again.
		 */
		public void destroy() {
			if(mFragments != null) {
				mFragments.clear();
				mFragments = null;;
			}
			if(mFragmentTitles != null) {
				mFragmentTitles.clear();
				mFragmentTitles = null;
			}
		}
	}

	/**
	 * コンボのAdapter
	 */
    public class ExploreSpinnerAdapter extends BaseAdapter {
        /**
         * Used for its layout inflater when rows are built.
         */
        private Activity mActivity;
        private ArrayList<String> mItems;

        public ExploreSpinnerAdapter(final Activity activity) {
            mItems = new ArrayList<String>();
            mActivity = activity;
        }

        public void addItem(final String item) {
            mItems.add(item);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(final int position) {
            return mItems.get(position);
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            View retVal = convertView;

            // Closed and dropdown rows use different layouts, so a recycled view is reused only
            // when its tag shows it came from the dropdown layout.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                retVal = mActivity.getLayoutInflater().inflate(R.layout.store_ranking_spinner_item_dropdown, parent, false);
                retVal.setTag("DROPDOWN");
            }

            final TextView titleTextView = (TextView)retVal.findViewById(android.R.id.text1);
            titleTextView.setText(getTitle(position));

            return retVal;
        }

        @Override
        public long getItemId(final int position) {
        	return position;
        }

        @Override
        public int getItemViewType(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View retVal = convertView;

            // Makes the same check for the closed spinner row, keyed on NON_DROPDOWN.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                retVal = mActivity.getLayoutInflater().inflate(R.layout.store_ranking_spinner_item, parent, false);
                retVal.setTag("NON_DROPDOWN");
            }


            final TextView titleTextView = (TextView)retVal.findViewById(android.R.id.text1);
            titleTextView.setText(getTitle(position));

            return retVal;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Out-of-range positions give an empty label instead of throwing.
         */
        private String getTitle(final int position) {
            if (position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return "";
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

}
