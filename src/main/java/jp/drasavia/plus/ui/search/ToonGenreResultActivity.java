package jp.drasavia.plus.ui.search;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.ui.common.base.BaseActivity;

/**
 * ジャンル検索結果 View
 */
public class ToonGenreResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	/**
	 * onCreate reads the literal keys "genreno", "genrename" and "inittab", not these constants.
	 */
	public static String EXTRA_KEY_TITLE = "param_key_title";
	public static String EXTRA_KEY_GENRE = "param_key_genre";

	public int genreNo;
	public String genreName;

	private ViewPager viewPager;
	private ToonGenreResultPagerAdapter adapter;
	private TabLayout tabLayout;

	private void initView() {
		includeToolBar(null);
		// Replaces the empty title with the genre name. genreName is read from the intent in
		// onCreate before initView runs; a missing extra leaves it null.
		getSupportActionBar().setTitle(genreName);

		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ToonGenreResultPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(ToonGenreResultPagerAdapter.TITLES.length);
		viewPager.addOnPageChangeListener(this);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setVisibility(View.VISIBLE);

		// "inittab" opens that tab (0 official, 1 challenge, 2 store) instead of the first.
		viewPager.setCurrentItem(getIntent().getIntExtra("inittab", 0));
	}

	/**
	 * position must be a valid tab position. With a count of 12 the tab reads "label ( 12 ) ".
	 */
	public void setTotalCnt(int position, int cnt){
		tabLayout.getTabAt(position).setText(getString(ToonGenreResultPagerAdapter.TITLES[position]) + " ( "+cnt+" ) ");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every view in it.
		setContentView(R.layout.toon_genre_activity);

		// Defaults when an extra is absent: genre number 0, name null.
		genreNo = getIntent().getIntExtra("genreno", 0);
		genreName = getIntent().getStringExtra("genrename");

		initView();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageSelected(int page) {
		viewPager.setCurrentItem(page);
	}
}
