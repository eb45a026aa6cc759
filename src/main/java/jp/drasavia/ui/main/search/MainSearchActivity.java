/*
 * Hosts the search screen, whose layout holds a sub bar and a MainSearchFragment. The activity
 * reads an optional genre name from the launching intent, and the fragment later reads it and
 * clears it through getGenreName and setGenreName. Sub-bar taps and text changes are sent as
 * events through AppPrefs.AnalyticsLogger, and the fragment listens for the "mainsearch" event.
 * Back and home return a showing result to the category view first, and only otherwise let the
 * screen close.
 */
package jp.drasavia.ui.main.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import jp.drasavia.core.AppConfig;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.main.MainCustomSubBar;
import jp.drasavia.util.Logger;

import tw.drasavia.R;

public class MainSearchActivity extends BaseActivity implements MainCustomSubBar.OnTabMenuListener
{
	private MainCustomSubBar sub_bar;
	private String genreName;

	private void initView(){
		Logger.debug("initeview");
		setActionBarTitleRes(R.string.pages_search);
		this.sub_bar = (MainCustomSubBar)this.findViewById(R.id.main_search_sub);
		this.sub_bar.setOnTabMenuListener(this);
		this.sub_bar.setSearchMode(true);
	}
	private void loadGenreName(){
		// Stays null when the intent has no "genreName" extra, and then the fragment shows no
		// preselected genre.
		genreName = getIntent().getStringExtra("genreName");
	}

	public void resetSubBar(){
		if(sub_bar != null){
			sub_bar.clearSearch();
		}
	}
	@Override
	public void onTabSelected(int id) {
		AppPrefs.AnalyticsLogger.dispatchEvent("mainsearchbutton");
	}
	@Override
	public void onSearchTextChanged(CharSequence text) {
		// The fragment casts this data back to String and runs search with it, so an empty text
		// returns it to the category view.
		AppPrefs.AnalyticsLogger.dispatchEvent("mainsearch", String.valueOf(text));
	}
	public void setGenreName(String genre){
		this.genreName = genre;
	}
	public String getGenreName(){
		return this.genreName;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the genre is already stored when the fragment inflated by
		// the layout reads it.
		loadGenreName();
		this.setContentView(R.layout.main_search_activity);
		this.initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.sub_bar.release();
		this.sub_bar = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				MainSearchFragment fragment = (MainSearchFragment)getSupportFragmentManager().findFragmentById(R.id.main_search_fragment);
				// Pending means no result has been committed, so back gets the default handling;
				// otherwise the fragment resets and the key is consumed, because ret stays true.
				if(fragment.isSearchPending())
					ret = super.onKeyDown(keyCode, event);
				else
					fragment.reset();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	        case android.R.id.home:

	    		// Set before the branch, so the result is OK whether the screen finishes or only
	    		// resets.
	    		setResult(RESULT_OK);
	        	// leave the search results first instead of closing the screen
	        	if(AppConfig.searchState == 1){
		    		MainSearchFragment fragment = (MainSearchFragment)getSupportFragmentManager().findFragmentById(R.id.main_search_fragment);
		    		fragment.reset();
	    			AppConfig.searchState = 0;
	        	}else{
	    			finish();
	    		}
		        break;
		}
		// Returns true for every item, including ones the switch does not handle.
		return true;
	}
}
