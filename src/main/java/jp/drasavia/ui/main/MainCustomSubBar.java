/*
 * Runs a horizontal strip that holds either tab views or a search box, and reports tab picks and
 * search text to one OnTabMenuListener. selectTab clamps the index, restyles each TabItem child
 * and can notify. setSearchMode swaps the strip's contents for the SearchBar made at construction.
 * AnalyticsLogger events registered in initViews show or hide badge icons on tabs, and release
 * unsubscribes and drops the listener. clearSearch and clearSearchFocus let the host empty the box
 * or take focus from it.
 */
package jp.drasavia.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.manager.AppPrefs.AnalyticsLogger;
import jp.drasavia.util.Logger;

import tw.drasavia.R;

public class MainCustomSubBar extends LinearLayout implements View.OnClickListener, AnalyticsLogger.EventListener {

	private LinearLayout tabContainer;
	/**
	 * Upper bound for selectTab; indexes at or past it fall back to tabCount - 1.
	 */
	private int tabCount = 0;
	/**
	 * Starts at -1, so the first valid selection gets past the early return in selectTab.
	 */
	private int selectedIndex = -1;
	private SearchBar searchBar;
	private OnTabMenuListener tabMenuListener;

	public MainCustomSubBar(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		initViews();
	}

	public MainCustomSubBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		initViews();
	}

	private void dispatchTabSelected(int index) {
		if (this.tabMenuListener != null) {
			this.tabMenuListener.onTabSelected(index);
		}
	}

	private void dispatchSearchText(CharSequence text) {
		if (this.tabMenuListener != null) {
			this.tabMenuListener.onSearchTextChanged(text);
		}
	}

	private void initViews() {
		// Made once and attached only while search mode is on; the host's clear and focus calls
		// reach it even when detached.
		searchBar = new SearchBar(getContext());

		setGravity(Gravity.CENTER);
		tabContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabContainer.setLayoutParams(params);
		tabContainer.setOrientation(HORIZONTAL);
		tabContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(tabContainer);
		// These four subscriptions last until release removes this listener.
		AnalyticsLogger.instance.addListener("badgeshow", this);
		AnalyticsLogger.instance.addListener("badgehide", this);
		AnalyticsLogger.instance.addListener("neweventshow", this);
		AnalyticsLogger.instance.addListener("neweventhide", this);
	}

	public void clearSearch() {
		// Emptying the text fires the TextWatcher, so the listener also receives the empty text.
		searchBar.clearSearch();
	}

	public void clearSearchFocus() {
		// Losing focus runs the text box's focus listener, which hides the soft keyboard.
		searchBar.dropFocus();
	}

	public void setOnTabMenuListener(OnTabMenuListener listener) {
		this.tabMenuListener = listener;
	}

	public void setCurrentIndex(int index) {
		selectTab(index, true);
	}

	public void setSearchMode(boolean isSearch) {
		// Both branches empty tabContainer first, so leaving search mode leaves the strip empty
		// rather than restoring tabs.
		tabContainer.removeAllViews();
		if(isSearch){
			Logger.debug("addview");
			tabContainer.addView(searchBar);
		}else{
			searchBar.clearSearch();
		}
	}

	public void selectTab(int index, boolean needDispatch) {
		// Clamps an index past the end to the last tab, e.g. 4 with 3 tabs becomes 2; negative
		// indexes are not clamped.
		if (index >= tabCount) {
			index = tabCount - 1;
		}
		// Reselecting the current index neither restyles nor notifies.
		if (this.selectedIndex == index) {
			return;
		}
		this.selectedIndex = index;

		// Children that are not TabItems are skipped, and tabs are matched by their stored index,
		// not by child position.
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			if ((tabContainer.getChildAt(i) instanceof TabItem)) {
				TabItem tabItem = (TabItem) tabContainer.getChildAt(i);
				if (tabItem.index == this.selectedIndex)
					tabItem.setActive(true);
				else {
					tabItem.setActive(false);
				}
			}
		}
		if (needDispatch) {
			dispatchTabSelected(this.selectedIndex);
		}
	}

	/**
	 * After this, events from AnalyticsLogger stop arriving and dispatches find no listener, so
	 * they are skipped.
	 */
	public void release(){
		AnalyticsLogger.instance.removeListener(this);
		this.tabMenuListener = null;
	}

	public interface OnTabMenuListener {
		public void onTabSelected(int index);
		public void onSearchTextChanged(CharSequence text);
	}

	/**
	 * Tab view whose type drives its badge: type 2 hides the icon when activated, and tabs of
	 * TYPE_EVENT have their icon toggled by the new-event events.
	 */
	class TabItem extends LinearLayout {
		private TextView titleView;
		private LinearLayout lineView;
		public ImageView iconView;
		public int index;
		public String title;
		public final int TYPE_EVENT = 1;
		public int type;

		/**
		 * Active tabs get bold text in text_color_00 with the underline shown; inactive tabs get
		 * normal weight, text_color_01 and no underline.
		 */
		public void setActive(boolean isActive) {
			if (isActive) {
				if (type == 2) {
					iconView.setVisibility(GONE);
				}
				titleView.setTextColor(getResources().getColor(R.color.text_color_00));
				titleView.setTypeface(null, Typeface.BOLD);
				lineView.setVisibility(VISIBLE);
			} else {
				titleView.setTextColor(getResources().getColor(R.color.text_color_01));
				titleView.setTypeface(null, Typeface.NORMAL);
				lineView.setVisibility(GONE);
			}
		}

		protected TabItem() {
			super(null);
		}
	}

	/**
	 * Text box whose clear button shows only while text is present, forwarding every change to the
	 * bar's listener.
	 */
	class SearchBar extends RelativeLayout {
		private EditText searchText;
		private ImageView searchButton;
		private RelativeLayout searchButtonLayout;

		public int index = -1;
		public String query = "";

		public SearchBar(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View tabTypeLayout = inflater.inflate(R.layout.main_sub_menu_search, this);
			searchText = (EditText) tabTypeLayout.findViewById(R.id.main_sub_menu_search_text);
			searchText.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Hides the clear button for empty text and shows it otherwise, then reports
					// each change, deletions down to empty included.
					if (s.equals("") || s.length() == 0) {
						searchButtonLayout.setVisibility(View.GONE);
					} else {
						searchButtonLayout.setVisibility(View.VISIBLE);
					}
					dispatchSearchText(s);
				}
			});
			searchButton = (ImageView) tabTypeLayout.findViewById(R.id.main_sub_menu_search_button);
			searchButtonLayout = (RelativeLayout) tabTypeLayout.findViewById(R.id.main_sub_menu_search_button_layout);
			searchButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resetting the text runs onTextChanged above, which reports the empty text.
					clearSearch();
				}
			});
			searchButtonLayout.setVisibility(View.GONE);
			searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only on focus loss, which dropFocus can cause.
					if (!hasFocus) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}

		public void clearSearch(){
			searchText.setText("");
			searchButtonLayout.setVisibility(View.GONE);
		}

		/**
		 * Skips the call when searchText is unset.
		 */
		public void dropFocus() {
			if (this.searchText != null) {
				this.searchText.clearFocus();
			}
		}
	}

	@Override
	public void onEventListener(String event, Object data) {
		// badgeshow only looks at the first child and shows its icon if its title contains the
		// bookmark string; badgehide changes nothing.
		if(event == "badgeshow") {
			if ((tabContainer.getChildCount() > 0) && (tabContainer.getChildAt(0) instanceof TabItem)) {
				TabItem tabItem = (TabItem)tabContainer.getChildAt(0);
				if (tabItem.title.indexOf(getResources().getString(R.string.tab_bookshelf_bookmark)) >= 0) {
					tabItem.iconView.setVisibility(VISIBLE);
				}
			}
		}else if(event == "badgehide"){
			// nothing to do on badge hide
		}else if(event == "neweventshow"){
			// Shows the icon on every event tab in the strip.
			int childCount = tabContainer.getChildCount();
			for(int i=0; i<childCount;i++){
				if(tabContainer.getChildAt(i) instanceof TabItem){
					TabItem tabItem = (TabItem)tabContainer.getChildAt(i);
					if(tabItem.type == tabItem.TYPE_EVENT){
						tabItem.iconView.setVisibility(VISIBLE);
					}
				}
			}
		}else if(event == "neweventhide"){
			int childCount = tabContainer.getChildCount();
			for(int i=0; i<childCount; i++){
				if (tabContainer.getChildAt(i) instanceof TabItem){
					TabItem tabItem = (TabItem)tabContainer.getChildAt(i);
					if(tabItem.type == tabItem.TYPE_EVENT) {
						tabItem.iconView.setVisibility(GONE);
						// Clears the shared flag that other tab bars read when they build event
						// tabs.
						AppConfig.isShowNewEventIcon = false;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The cast assumes only TabItems are given this click listener; clicking the selected tab
		// does nothing because selectTab returns early.
		setCurrentIndex(((TabItem)view).index);
	}
}
