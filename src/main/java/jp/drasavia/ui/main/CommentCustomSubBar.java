/*
 * Builds a horizontal tab strip of title tabs separated by thin dividers, which can be swapped for
 * a search box, and reports tab picks and search text to one registered OnTabMenuListener. setTabs
 * fills the strip and marks the starting tab without notifying. A tab click goes through onClick,
 * setCurrentIndex and selectTab, which restyles every tab and then notifies. setSearchMode
 * replaces the strip's children with the single SearchBar made at construction. Badge icons on
 * bookmark and event tabs follow AppConfig flags read when each tab is built, and the
 * AnalyticsLogger events subscribed in initViews change them later.
 */
package jp.drasavia.ui.main;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class CommentCustomSubBar extends LinearLayout implements View.OnClickListener, AnalyticsLogger.EventListener {

	private LinearLayout tabContainer;
	/**
	 * Number of titles given to the last setTabs call; selectTab clamps indexes to tabCount - 1.
	 */
	private int tabCount = 0;
	/**
	 * Starts at -1, so the first selectTab with any valid index gets past the early return.
	 */
	private int selectedIndex = -1;
	private SearchBar searchBar;
	private OnTabMenuListener tabMenuListener;

	public CommentCustomSubBar(Context context) {
		super(context);
		// Only this code-built constructor sets MATCH_PARENT params; the XML constructor keeps
		// whatever params the parent layout assigns.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		initViews();
	}

	public CommentCustomSubBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		initViews();
	}

	/**
	 * Truncates the scaled value to an int, e.g. 9 dp at density 2.0 gives 18; any exception while
	 * reading resources yields 0.
	 */
	private int dpToPx(int dp) {
		try {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		} catch (Exception e) {
			return 0;
		}
	}

	private void initViews() {
		// The SearchBar is made once here but not attached; setSearchMode adds it to tabContainer
		// only on demand.
		searchBar = new SearchBar(getContext());

		setGravity(Gravity.CENTER);
		tabContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabContainer.setLayoutParams(params);
		tabContainer.setOrientation(HORIZONTAL);
		tabContainer.setGravity(Gravity.CENTER_VERTICAL);
		// tabContainer is the only direct child, and every tab, divider and the search bar live
		// inside it.
		addView(tabContainer);
		// Each of these four names is handled in onEventListener.
		AnalyticsLogger.instance.addListener("badgeshow", this);
		AnalyticsLogger.instance.addListener("badgehide", this);
		AnalyticsLogger.instance.addListener("neweventshow", this);
		AnalyticsLogger.instance.addListener("neweventhide", this);
	}

	public void setOnTabMenuListener(OnTabMenuListener listener) {
		this.tabMenuListener = listener;
	}

	/**
	 * Does nothing when no listener is set, so selections made before setOnTabMenuListener are not
	 * reported.
	 */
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

	/**
	 * Selection path that notifies the listener; tab clicks also come through here.
	 */
	public void setCurrentIndex(int index) {
		selectTab(index, true);
	}

	/**
	 * Both branches first empty tabContainer, so entering search mode removes all tabs and leaving
	 * it leaves the strip empty until setTabs runs again. Clearing the text fires the TextWatcher,
	 * which reports the empty text to the listener.
	 */
	public void setSearchMode(boolean isSearch) {
		tabContainer.removeAllViews();
		if(isSearch){
			Logger.debug("addview");
			tabContainer.addView(searchBar);
		}else{
			searchBar.clearSearch();
		}
	}

	public void selectTab(int index, boolean needDispatch) {
		// An index past the end falls back to the last tab, e.g. 5 with 3 tabs becomes 2; negative
		// indexes pass through, and with no tabs the index becomes -1.
		if (index >= tabCount) {
			index = tabCount - 1;
		}
		// Reselecting the current tab neither restyles nor notifies, so the listener never hears
		// the same index twice in a row.
		if (selectedIndex == index) {
			return;
		}
		selectedIndex = index;

		// Divider children are skipped, and tabs are matched by their stored index rather than
		// child position, because dividers sit between them.
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			if ((tabContainer.getChildAt(i) instanceof TabItem)) {
				TabItem tabItem = (TabItem) tabContainer.getChildAt(i);
				if (tabItem.index == selectedIndex)
					tabItem.setActive(true);
				else {
					tabItem.setActive(false);
				}
			}
		}
		if (needDispatch) {
			dispatchTabSelected(selectedIndex);
		}
	}

	/**
	 * Each menu element is cast to String, so a non-String entry throws ClassCastException.
	 * setSearchMode(false) clears any leftover search text before the strip is rebuilt.
	 */
	public void setTabs(int index, Object... menu) {
		tabCount = menu.length;
		setSearchMode(false);
		tabContainer.removeAllViews();
		int i = 0;
		for (Object title : menu) {
			// Tab i gets index i, so titles A, B, C become children A, divider, B, divider, C with
			// indexes 0, 1, 2; the tab at index is styled active as it is built.
			TabItem tabItem = new TabItem(getContext(), (String) title, i, i == index);
			tabItem.setOnClickListener(this);
			tabContainer.addView(tabItem);
			i++;
			// Adds a divider only between tabs, never after the last one.
			if (i < menu.length) {
				tabContainer.addView(new Divider(getContext()));
			}
		}
		// Records the selection without notifying; if selectedIndex already equals index it
		// returns early, and the constructor has already styled that tab active.
		selectTab(index, false);
	}

	/**
	 * Receives tab picks and every change of the search text, including the empty text written
	 * when the search is cleared.
	 */
	public interface OnTabMenuListener {
		public void onTabSelected(int index);

		public void onSearchTextChanged(CharSequence text);
	}

	/**
	 * One tab: an inflated title, underline and badge icon, given weight 1 so the tabs share the
	 * strip's width.
	 */
	class TabItem extends LinearLayout {
		private TextView titleView;
		private LinearLayout lineView;
		public ImageView iconView;
		/**
		 * Position among tabs only, not among tabContainer's children, which also include
		 * dividers.
		 */
		public int index = -1;
		public String title = "";
        public final int TYPE_EVENT = 1;
        public final int TYPE_BOOKMARK = 2;
		/**
		 * 0 for a plain tab, otherwise TYPE_BOOKMARK or TYPE_EVENT, chosen from the title in the
		 * constructor.
		 */
		public int type = 0;

		public TabItem(Context context, String title, int index, boolean isActive) {
			super(context);
			this.index = index;
			this.title = title;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			setLayoutParams(params);
			setOrientation(VERTICAL);
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout root's own layout params are not applied when
			// it is added.
			View tabTypeLayout = inflater.inflate(R.layout.main_sub_tab_text_box, null);
			addView(tabTypeLayout);
			titleView = (TextView) tabTypeLayout.findViewById(R.id.main_sub_tab_text);
			lineView = (LinearLayout) tabTypeLayout.findViewById(R.id.main_sub_tab_line);
			iconView = (ImageView) tabTypeLayout.findViewById(R.id.main_sub_tab_icon);

			// The type comes from whether the title contains a localized string; the bookmark
			// check runs first, so a title holding both counts as a bookmark. The icon is shown
			// only when the matching AppConfig flag is on.
			if (title.indexOf(getResources().getString(R.string.tab_bookshelf_bookmark)) >= 0){
				type = TYPE_BOOKMARK;
				if(AppConfig.isShowBadgeIcon){
					iconView.setVisibility(View.VISIBLE);
				}
			}
            else if(title.indexOf(getResources().getString(R.string.home_tab_event)) >= 0){
                type = TYPE_EVENT;
                if(AppConfig.isShowNewEventIcon){
                    iconView.setVisibility(View.VISIBLE);
                }
            }
			titleView.setText(title);
			// Inactive tabs keep the layout's default styling until selectTab calls
			// setActive(false).
			if (isActive) {
				setActive(true);
			}
		}

		/**
		 * Active tabs get bold text in the action bar color with the underline shown; inactive
		 * tabs get normal weight, the other text color and no underline. The event badge is not
		 * touched here.
		 */
		public void setActive(boolean isActive) {
			if (isActive) {
                // selecting the bookmark tab hides its badge
                if (type == TYPE_BOOKMARK) {
                    iconView.setVisibility(GONE);
                }
				titleView.setTextColor(getResources().getColor(R.color.actionbar_color_01));
				titleView.setTypeface(null, Typeface.BOLD);
				lineView.setVisibility(VISIBLE);
			} else {
				titleView.setTextColor(getResources().getColor(R.color.text_color_01));
				titleView.setTypeface(null, Typeface.NORMAL);
				lineView.setVisibility(GONE);
			}
		}
	}

	/**
	 * A 1 dp wide column holding a 9 dp tall line, centered vertically between two tabs.
	 */
	class Divider extends LinearLayout {
		public Divider(Context context) {
			super(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(1), LayoutParams.MATCH_PARENT);
			setLayoutParams(params);
			setGravity(Gravity.CENTER_VERTICAL);

			LinearLayout div = new LinearLayout(getContext());
			LinearLayout.LayoutParams div_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(9));
			div.setLayoutParams(div_params);
			div.setBackgroundResource(R.color.list_border_line);
			addView(div);
		}
	}

	@Override
	public void onEventListener(String event, Object data) {
		// badgeshow only inspects the first child of tabContainer and shows its icon if its title
		// contains the bookmark string; badgehide changes nothing.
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
			// Shows the icon on every event tab currently in the strip.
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
						// Clearing the shared flag means tabs built later by setTabs start with
						// the event icon hidden.
						AppConfig.isShowNewEventIcon = false;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only TabItems get this listener, so the cast holds; clicking the tab that is already
		// selected does nothing, because selectTab returns early.
		setCurrentIndex(((TabItem)view).index);
	}

	/**
	 * Text box whose clear button appears only while there is text; every change is forwarded to
	 * the bar's listener.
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
			// Inflated with this as root, so the layout's views attach directly to this
			// RelativeLayout.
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
					// Hides the clear button for empty text and shows it otherwise, then forwards
					// every change, deletions down to empty included.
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
			searchButtonLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resetting the text fires onTextChanged above, which reports the empty text
					// to the listener.
					clearSearch();
				}
			});
			searchButtonLayout.setVisibility(View.GONE);
			searchText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden when the box loses focus; gaining focus does nothing
					// here.
					if (!hasFocus) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		}

		public void clearSearch(){
			searchText.setText("");
			// Also hides the button directly, matching what onTextChanged does for empty text.
			searchButtonLayout.setVisibility(View.GONE);
		}
	}
}
