/*
 * Shows the titles linked to one tag in two swipeable tabs: official titles at position 0 and
 * store titles at position 1. initView reads the tag, the tab name and the start page from the
 * intent, and puts "#tag" in the toolbar. It then builds a two-fragment adapter, ties the
 * TabLayout to the ViewPager and selects the start page. setTabText relabels a tab with its item
 * count taken from mVo or sVo, so the matching object must be assigned before that call.
 * onPageSelected records the visible page in mPos.
 */
package jp.drasavia.plus.ui.tag;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.NetworkState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;

public class TagActivity extends BaseActivity implements ViewPager.OnPageChangeListener  {


    public static final int				TAB_POSITION_PLUS = 0;
    public static final int				TAB_POSITION_STORE = 1;
    public static int					TAG_PAGE = 1;
    public static String PARAM_KEY_TAG = "param_key_tag";
    public static String PARAM_KEY_TAB = "param_key_tab";
    public static String PARAM_CURRENT_PAGE = "param_currentpage";

    public String 			   mTag; //tag名
    /**
     * Tab name from the intent; the value "STORE" forces the store page open.
     */
    public String 		   mTab;


    /**
     * Page to show at start; it comes from PARAM_CURRENT_PAGE, but mTab "STORE" overrides it with
     * 1.
     */
    public int				   mCurrentPage = 0;
    public int				   mPos = 0;

	private ViewPager 		   mViewPager;
	private TagPagerAdapter    mTagPagerAdapter;
	public TabLayout 			mTabLayout;
    public List<TextView> 		mTabTextViewList;


    /**
     * Source of the official tab count; setTabText reads its two lists without a null check.
     */
    public TagTitleListVO mVo;
    /**
     * Source of the store tab count, read by setTabText for TAB_POSITION_STORE.
     */
    public TagTitleStoreListVO	sVo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
	}

    private void initView(){
        setContentView(R.layout.tag_main_layout);
		mTag = getIntent().getStringExtra(PARAM_KEY_TAG);
        mTab = getIntent().getStringExtra(PARAM_KEY_TAB);
        mCurrentPage = getIntent().getIntExtra( PARAM_CURRENT_PAGE,0);
        // A missing PARAM_KEY_TAB leaves mTab null; the NullPointerException is caught and
        // printed, and the page from the intent is kept.
        try {
            if( mTab.equals("STORE") ){
                mCurrentPage = 1;
            }
        }catch(Exception e){
            e.printStackTrace();
        }



		Toolbar toolbar = (Toolbar)this.findViewById( R.id.toolbar );

        // A missing tag extra still yields a title, because string concatenation turns null into
        // "null".
        toolbar.setTitle( "#"+mTag );
        toolbar.setTitleTextColor(getResources().getColor(R.color.g_30));
		this.setSupportActionBar( toolbar );


		ActionBar	ab = getSupportActionBar();
		ab.setHomeAsUpIndicator( R.drawable.ic_ab_back );
		ab.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager)this.findViewById(R.id.viewpager);


        // Two pages sit within a limit of 5, so both fragments stay alive while the user swipes.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setOnPageChangeListener(this);

        mTagPagerAdapter = new TagPagerAdapter(this, getSupportFragmentManager() );
        // Labels start formatted with a count of 0 until setTabText replaces them with the real
        // sizes.
        mTagPagerAdapter.addFragment(TagListFragment.newInstance( 0), getString(R.string.tag_group_official ,0));
        mTagPagerAdapter.addFragment(TagStoreListFragment.newInstance(), getString(R.string.tag_tab_store ,0));




        mViewPager.setAdapter(mTagPagerAdapter);

        mTabLayout = (TabLayout)this.findViewById(R.id.tabs);

        // Creates the tabs from the adapter's page titles, so it must come after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //background
        toolbar.setBackgroundResource(R.color.white);
        mTabLayout.setBackgroundResource(R.color.white);


        // The progress indicator is shown here; this class contains no call that hides it.
        ProgressManager.getIns().showProgress( this );

		// The pager already opens on page 0, so only a nonzero start page needs to be selected.
		if(mCurrentPage != 0){
			mViewPager.setCurrentItem(mCurrentPage);
		}

        // A missing connection only shows a toast; the pages are already built and remain.
        if(NetworkState.getIns().isNetworkConnected() == false){
            ToastUtil.show(R.string.network_connect_err_msg);
        }
    }
    /**
     * The store position shows the size of sVo.tagList; every other position shows the official
     * list size plus the best-challenge list size, so 3 and 2 give a label count of 5.
     */
    public void setTabText(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        switch (position){
            case TAB_POSITION_STORE:
				tab.setText(getString(R.string.tag_tab_store, sVo.tagList.size()) );
                break;
            default:
				tab.setText(getString(R.string.tag_group_official, mVo.drasaviaOfficialList.size()+mVo.drasaviaBestChallengeList.size()));
                break;
        }
    }



	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu){

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// When the fast-click check returns false, the home tap goes to super without finishing
		// the activity.
		if (!DrasaviaUtil.enableClickFastCheck()) {
            return super.onOptionsItemSelected(item);
        }
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
            finish();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     *
     * @param position	選択されたページ
     ***********************************************************/
    @Override
    public void onPageSelected(int position) {

        // Only the selected position is recorded; the scroll callbacks below are empty.
        this.mPos = position;
    }
    /**
     *
     * @param position	ページポジション
     * @param positionOffset	ページのオフセット(割合)
     * @param positionOffsetPixels	ページのオフセット(ピクセル)
     ***********************************************************/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     *
     * @param state ステート
     ***********************************************************/
    @Override
    public void onPageScrollStateChanged(int state) {
    }

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key is consumed so that no options menu opens; all other keys use the default
		// handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				// メニューキーは無視する
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
