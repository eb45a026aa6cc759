package jp.drasavia.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.ui.main.drawer.DrawerView;
import jp.drasavia.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

/**
 * ジャンル検索結果 View
 */
public class ToonGenreResultActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{
	/**
	 * onCreate reads the literal keys "genreno", "genrename" and "challenge", not these constants.
	 */
	public static String EXTRA_KEY_TITLE = "param_key_title";
	public static String EXTRA_KEY_GENRE = "param_key_genre";

	public int genreNo;
	public String genreName;
	public boolean challenge;

	private ViewPager viewPager;
	private ToonGenrePagerAdapter adapter;
	private PagerSlidingTabStrip tabStrip;

	private DrawerLayout drawerLayout;
    private DrawerView drawerView;
    
	private void initView() {
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getString(R.string.ranking_manga_title));
		toolbar.setTitleTextColor(getResources().getColor(R.color.white));
		setSupportActionBar(toolbar);
		
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
		ab.setDisplayHomeAsUpEnabled(true);
	  
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		adapter = new ToonGenrePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
	    drawerView = (DrawerView)findViewById(R.id.drawer_view);
		
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setTypeface(null, 0);
		
		// The size 14 is passed through DisplayUtil2.toPixels before being handed to the tab
		// strip.
		tabStrip.setTextSize((int)DisplayUtil2.toPixels(getApplicationContext(),14));
		tabStrip.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.drasavia_tab));
		
        drawerView.updateLoginState();
		
		
		// Replaces the title set above with the genre name. genreName is read from the intent in
		// onCreate before initView runs; a missing extra leaves it null.
		getSupportActionBar().setTitle(genreName);

		// The "challenge" extra opens the second tab (index 1) instead of the first.
		if(challenge){
			viewPager.setCurrentItem(1);
		}
	
	}
	
	/**
	 * index must be a valid tab position and a valid index into titleRes. With a count of 12 the
	 * tab reads "label ( 12 ) ".
	 */
	public void updateTabTitle(int index,int cnt){
		TextView title = (TextView)tabStrip.tabsContainer.getChildAt(index);
		title.setText(getString(ToonGenrePagerAdapter.titleRes[index]) + " ( "+cnt+" ) ");
	}
	
	@Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Passes request and result codes on to the drawer so it can act on activities it started.
        drawerView.onActivityResultCode(requestCode, responseCode);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every view in it.
		setContentView(R.layout.toon_genre_activity);
		
		// Defaults when an extra is absent: genre number 0, name null, challenge false.
		genreNo = getIntent().getIntExtra("genreno", 0);
		genreName = getIntent().getStringExtra("genrename");
		challenge = getIntent().getBooleanExtra("challenge", false);
		
		initView();
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first and only then falls through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(drawerView)){
            drawerLayout.closeDrawers();
            return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
            	// Up finishes the activity, and the base class still gets the item.
            	this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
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
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // The drawer's app list reloads on every resume.
        drawerView.loadAppList();
	}
}
