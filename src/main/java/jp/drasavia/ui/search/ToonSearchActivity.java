/*
 * Lets the user search toons by keyword or browse by genre. With an empty query the genre list is
 * shown; typing two or more characters, or submitting, switches to the result tabs and runs
 * search. search either sends a new request, reposts the cached result, or posts a refine event
 * for a longer query that contains the previous one. Results reach the result pages as
 * analytics-logger events, and genre data arrives the same way through "responsecategory". Picking
 * a genre opens ToonGenreResultActivity with the genre number and name as extras.
 */
package jp.drasavia.ui.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.data.ChallengeData;
import jp.drasavia.data.SearchResult;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.main.drawer.DrawerView;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.ui.views.GenreLayoutView;
import jp.drasavia.ui.views.PagerSlidingTabStrip;

import tw.drasavia.R;

/**
 * 検索 View
 */
public class ToonSearchActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,AppPrefs.EventListener,GenreLayoutView.GenreClickListener{

    /**
     * An empty value means no request has been sent since the last reset, or the last one failed.
     */
    private String lastQuery = "";


    private GenreLayoutView genreView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private ToonSearchPagerAdapter adapter;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchEditText;

    private DrawerLayout drawerLayout;
    private DrawerView drawerView;
    
    public SearchResult searchResult;
    
    /**
     * Returns to the genre list and forgets the cached result and query, so the next non-empty
     * search sends a new request.
     */
    private void resetSearch(){
        genreView.setVisibility(View.VISIBLE);
        genreView.fullScroll(ScrollView.FOCUS_UP);

        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        
        searchResult = null;
        lastQuery = "";
        
    }
    
    private void search(final String text){
        showTabs();

        // Same query as last time: repost the cached result, or nothing while the request is still
        // pending.
        if(lastQuery.equals(text)){
            if(searchResult != null){
                AppPrefs.AnalyticsLogger.post("responsesearch",searchResult);
            }
        }else{
            // A new request is sent when nothing was searched yet or the text does not contain the
            // last requested query. For example, after "ab", typing "xy" requests again, while
            // "abc" contains "ab" and takes the refine branch below.
            if(lastQuery.equals("") || text.indexOf(lastQuery) == -1){
                AppPrefs.AnalyticsLogger.clear("responsesearchclear");
                // lastQuery is set before the request so the callbacks can tell whether their
                // query is still the current one.
                lastQuery = text;
                AccountApi.searchToons(
                        text,
                        new ApiCallbacks.SearchCallback() {

                            @Override
                            public void onSuccess(SearchResult data) {
                                // A response for a query that has since been replaced is dropped,
                                // so a slow older response cannot overwrite newer results.
                                if(!text.equals(lastQuery)){
                                    return;
                                }
                                searchResult = data;
                                AppPrefs.AnalyticsLogger.post("responsesearch",searchResult);
                            }
                            
                            @Override
                            public void onError(String code) {
                                // Clearing lastQuery lets the same text send a fresh request next
                                // time; a failure for an outdated query changes nothing.
                                if(text.equals(lastQuery)){
                                    lastQuery = "";
                                }
                            }
                        });
            }else{
                // Refining keeps lastQuery unchanged and reuses the cached result with the new
                // keyword, so "abc" and then "abcd" are both filtered from the "ab" response.
                // Nothing is posted if that response has not arrived yet.
                if(searchResult != null){
                    searchResult.keyword = text;
                    AppPrefs.AnalyticsLogger.post("responsesearchrefine",searchResult);
                }
            }
        }
    }

    private void showTabs(){
        genreView.setVisibility(View.GONE);
        
        tabStrip.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }
	
	public void updateTabTitle(int index,int cnt){
		// index must match a tab position; the label becomes the tab's title plus the count, e.g.
		// " ( 5 ) " appended for 5 results.
		TextView title = (TextView)tabStrip.tabsContainer.getChildAt(index);
		title.setText(getString(ToonGenrePagerAdapter.titleRes[index]) + " ( "+cnt+" ) ");
	}
	
	@Override
	public void onGenreSelected(ChallengeData.GenreItem items) {

		TrackingLogger.logEvent("tw.search.genre", "", "", String.valueOf(items.genreNo));
		
        Intent intent = new Intent(this, ToonGenreResultActivity.class);
        // These extra keys are the ones ToonGenreResultActivity reads in onCreate.
        intent.putExtra("genreno", items.genreNo);
        intent.putExtra("genrename", items.genreName);
        startActivity(intent);
	}
	
    public void showGenreList(ChallengeData challengeData){
        // A null argument means genres are not loaded yet; the loading state is raised, and the
        // list is bound later when the "responsecategory" event brings the data.
        if(challengeData != null){
            genreView.bindGenres(challengeData, GenreLayoutView.GenreMode.OfficialSearch);
        }else{
            Refresher.LoadingState.setLoading(true);
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        drawerView.onActivityResultCode(requestCode, responseCode);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toon_search);

		genreView = (GenreLayoutView)findViewById(R.id.genre_select_view);
		genreView.setOnGenreClickListener(this);
		genreView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // searchView is only assigned in onCreateOptionsMenu, so a touch before the menu
                // is created finds it null; the exception is caught and the touch is not consumed.
                try {
                    searchView.clearFocus();
                } catch (NullPointerException e) {
                }
                return false;
            }
        });

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_white);
        ab.setDisplayHomeAsUpEnabled(true);
        
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerView = (DrawerView)findViewById(R.id.drawer_view);

		viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ToonSearchPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setTypeface(null, 0);
		
		tabStrip.setTextSize((int)DisplayUtil2.toPixels(getApplicationContext(),14));
		tabStrip.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.drasavia_tab));

        // The screen starts on the genre list with the result tabs hidden.
        resetSearch();
        
        AppPrefs.AnalyticsLogger.register("responsecategory",this,true);
        AppPrefs.AnalyticsLogger.register("responsesearchkeybord",this,true);
		
        drawerView.updateLoginState();
		
		// Passing null marks loading until the category event arrives.
		showGenreList(null);
	}
	
	@SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_input_mune, menu);
        
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        
        ImageView searchIcon = ((ImageView)searchView.findViewById(R.id.search_mag_icon));
        searchIcon.setImageResource(R.drawable.search);
        
        ImageView closeIcon = ((ImageView)searchView.findViewById(R.id.search_close_btn));
        closeIcon.setImageResource(R.drawable.search_close);
        
        View plate = searchView.findViewById(R.id.search_plate);
        plate.setBackgroundResource(R.drawable.input_text_search);
        
        searchView.setQueryHint(getString(R.string.hint_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query returns to the genre list, a one-character query is ignored, and
                // two or more characters search as the user types.
                if(newText.length() == 0){
                    resetSearch();
                }else if (newText.length() >= 2){
                    search(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting searches even a one-character query, then drops focus from the field.
                search(query);
                
                searchView.clearFocus();
                return false;
            }
            
        });
        searchView.setFocusable(true);
        
        searchEditText = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));
        searchEditText.setTextColor(getResources().getColor(R.color.white));

        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppPrefs.AnalyticsLogger.unregister(this);
    }

    @Override
    public void onEventListener(String eventType,Object state) {
        if(eventType == "responsecategory"){
            showGenreList((ChallengeData)state);
        }else if(eventType == "responsesearchkeybord"){
            searchView.clearFocus();
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer; only with the drawer closed does it reach the default
		// handling.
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
            // The up arrow finishes the activity, and the base class still handles the item
            // afterwards.
            case android.R.id.home:
            	this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int page) {
        if(viewPager != null){
            viewPager.setCurrentItem(page);
        }
        // searchView stays null until onCreateOptionsMenu runs, so focus is cleared only once it
        // exists.
        if(searchView != null){
            searchView.clearFocus();
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        drawerView.loadAppList();
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(searchView != null){
            searchView.clearFocus();
        }
    }
}
