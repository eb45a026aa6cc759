/*
 * Shows either a genre grid or a list of matching titles, switching between them through
 * showCategory and showSearchResults. Data comes from the static BaseVO.mTitleListVO and
 * BaseVO.mCategory. When either is missing, updateView asks Refresher to load it, and the
 * "responsedate" or "responsecategory" event then rebuilds the view. Those listeners are
 * registered in onCreateView and removed in onDestroyView. Typed keywords arrive as "mainsearch"
 * events and are filtered with getListSearch, while genre taps and a genre handed over by the
 * activity use getListGenre. searchPending tells the activity whether back should close the screen
 * or reset to categories.
 */
package jp.drasavia.ui.main.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.core.AppConfig;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Refresher;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.views.GenreLayoutView;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;

import tw.drasavia.R;

@SuppressLint("ValidFragment")
public class MainSearchFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener, AppPrefs.EventListener, GenreLayoutView.OnGenreClickListener
{
	/**
	 * CATEGORY shows the genre grid; SEARCH shows the list and the tab area. Only showCategory and
	 * showSearchResults change mode.
	 */
	private enum SearchMode{
		CATEGORY,
		SEARCH
	}
	private SearchAdapter adapter;
	private TextView searchTabText;
	private LinearLayout searchTabArea;
	private GenreLayoutView genreLayout;
	private ListView listView;
	private String keyword = "";
	/**
	 * True while no result is committed. Taps on a row or genre and a restored genre set it false,
	 * and reset sets it true.
	 */
	private boolean searchPending = true;

	SearchMode mode = SearchMode.CATEGORY;
	/**
	 * Does nothing until the title list is loaded. An empty keyword goes back to categories; for
	 * example "abc" switches to SEARCH and lists getListSearch("abc"). Either way the list scrolls
	 * back to its top.
	 */
	private void search(String keyword){
		if(BaseVO.mTitleListVO != null){
			this.keyword = keyword;
			if(this.keyword.equals("")){
				showCategory();
				updateView(false);
			}else{
				searchTabText.setVisibility(View.GONE);
				showSearchResults();
				adapter.setItems(BaseVO.mTitleListVO.getListSearch(this.keyword));
			}
			listView.setSelectionAfterHeaderView();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives activity re-creation, so the adapter, keyword and mode
		// fields are kept.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_page_search_fragment, container, false);

		genreLayout = (GenreLayoutView)view.findViewById(R.id.genre_select_view);
		genreLayout.setOnGenreClickListener(this);

		listView = (ListView)view.findViewById(R.id.main_page_search_fragment_listview_search);
		// With these flags, image loading is paused only during flings, not during ordinary
		// scrolling.
		listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(
				ListImageLoader.getInstance(), false, true));
		searchTabText = (TextView) view.findViewById(R.id.search_tab_text_view);
		searchTabArea = (LinearLayout) view.findViewById(R.id.search_tab_text_area);
		// The list and tab views must be found before showCategory, which changes their
		// visibility.
		initList();
		showCategory();
		updateView(true);
		AppPrefs.AnalyticsLogger.addEventListener("responsedate", this, true);
		AppPrefs.AnalyticsLogger.addEventListener("mainsearch", this, true);
		AppPrefs.AnalyticsLogger.addEventListener("responsecategory", this, true);
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppPrefs.AnalyticsLogger.removeEventListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tapped row counts as a committed result, so the next back resets instead of closing.
		searchPending = false;
		try
		{
			FragmentActivity activity = getActivity();
			// Clears the sub bar's search text only when the host is MainSearchActivity.
			if(getActivity() instanceof MainSearchActivity){
				((MainSearchActivity)activity).resetSubBar();
			}
		}catch(ClassCastException e){
			e.printStackTrace();
		}
		try{
			// If getItem returns null, reading titleID throws, and the empty catch makes the tap
			// do nothing.
			final TitleVO titleInfo = (TitleVO)this.adapter.getItem(position);
			Navigator.openTitle(getActivity(), titleInfo.titleID, titleInfo.title);
		}catch(NullPointerException e){
		}
	}
	@Override
	public void onEventListener(String event, Object data) {

		if(event == "responsedate"){
			updateView(true);
		}else if(event == "mainsearch"){
			this.search((String)data);
			// After a search, pending stays true only when the keyword was empty and the view went
			// back to categories.
			this.searchPending = (mode == SearchMode.CATEGORY);
		}else if(event == "responsecategory"){
			Logger.debug("EventType.RESPONSE_CATEGORY");
			// Category data has arrived, so the grid is built and any genre handed over by the
			// activity is then applied.
			genreLayout.init(BaseVO.mCategory, GenreLayoutView.UseType.OfficialSearch);
			this.restoreSearch();
		}
	}
	private void initList(){
		adapter = new SearchAdapter(this.getActivity());
		this.listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(this);
		// On platforms older than HONEYCOMB the list gets a transparent selector.
		if (AppConfig.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			listView.setSelector(R.color.transparent);
		}

	}
	private void showCategory(){
		this.genreLayout.setVisibility(View.VISIBLE);
		this.genreLayout.fullScroll(View.FOCUS_UP);
		this.listView.setVisibility(View.GONE);
		this.searchTabArea.setVisibility(View.GONE);
		this.mode = SearchMode.CATEGORY;
	}
	private void showSearchResults(){
		this.genreLayout.setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
		this.searchTabArea.setVisibility(View.VISIBLE);
		this.mode = SearchMode.SEARCH;
	}
	private void restoreSearch(){
		// Assumes the host is MainSearchActivity. The genre is cleared after use, so a later
		// category response does not apply it again.
		String genre = ((MainSearchActivity)getActivity()).getGenreName();
		if(genre != null){
			searchPending = false;
			((MainSearchActivity)getActivity()).setGenreName(null);
			adapter.setItems(BaseVO.mTitleListVO.getListGenre(genre));
			searchTabText.setText(genre);
			listView.setSelectionAfterHeaderView();
			showSearchResults();
		}
	}
	@Override
	public void onSelectGenre(CategoryListVO.CategoryVO item) {
		searchPending = false;
		adapter.setItems(BaseVO.mTitleListVO.getListGenre(item.genreName));
		searchTabText.setText(item.genreName);
		listView.setSelectionAfterHeaderView();
		showSearchResults();
	}
	/**
	 * Without a title list, it requests date data, and the "responsedate" event calls this method
	 * again. In category mode it restores the tab label, then either builds the grid or requests
	 * categories when they are missing. In search mode it only hides the tab text.
	 */
	public void updateView(boolean auto_challenge){
		if(BaseVO.mTitleListVO != null){
			if(mode == SearchMode.CATEGORY){
				searchTabText.setText(R.string.search_tab);
				searchTabText.setVisibility(View.VISIBLE);
				if(BaseVO.mCategory != null){
					genreLayout.init(BaseVO.mCategory, GenreLayoutView.UseType.OfficialSearch);
					restoreSearch();
				}
				else Refresher.LoadingState.requestCategory(false);
			}else
				searchTabText.setVisibility(View.GONE);
		}else{
			Refresher.LoadingState.requestDate(true);
		}
	}
	/**
	 * Holds the current result list; setItems replaces the whole list and notifies the ListView.
	 */
	class SearchAdapter extends BaseAdapter implements ListAdapter
	{
		private Context context = null;
		private List<TitleVO> items = null;

		@SuppressLint("UseSparseArrays")
		public SearchAdapter(Context context)
		{
			this.context = context;
		}
		/**
		 * Does nothing for a null or empty list. The holder is the ContentsListItemWrapper that
		 * getView attached as the tag.
		 */
		public void bindView(int position, View convertview)
		{
			if(this.items != null && this.items.size() > 0)
			{
				ContentsListItemWrapper holder = (ContentsListItemWrapper) convertview.getTag();
				TitleVO titleInfo = this.items.get(position);
				{
					holder.setTitle(titleInfo.title);
					holder.setAuther(titleInfo.artistName);
					holder.setThumbnail(titleInfo.pathThumbnail);
					holder.setSynopsis(titleInfo.synopsis);
					holder.setGoodCount(titleInfo.goodcount);
					// Only one status badge is set: completed wins over resting, resting over
					// updated.
					if(titleInfo.isIconComplete){
						holder.setIconComplete(titleInfo.isIconComplete);
						holder.setIconReset(false);
						holder.setIconUp(false);
					}else if(titleInfo.isIconRest){
						holder.setIconComplete(false);
						holder.setIconReset(titleInfo.isIconRest);
					}else{
						holder.setIconComplete(false);
						holder.setIconReset(false);
						holder.setIconUp(titleInfo.isIconUp);
					}
					holder.setIconNew(titleInfo.isIconNew);
				}
			}
		}
		public void setItems(List<TitleVO> item_list){
			this.items = item_list;
			this.notifyDataSetChanged();
		}
		@Override
		public synchronized int getCount() {
			// Reports 0 rows until a list is set.
			return this.items != null ? this.items.size() : 0;
		}

		@Override
		public synchronized Object getItem(int position) {
			return (this.items != null && this.items.size() >= position) ? this.items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell titles apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup viewgroup) {
			// A recycled view already carries its holder; only a new view is inflated and tagged.
			if(convertview == null)
			{
				convertview = View.inflate(this.context, R.layout.main_search_page_cell_layout, null);
				convertview.setTag(new ContentsListItemWrapper(convertview));
			}

			// A failure while binding is logged, and the row is still returned.
			try
			{
				this.bindView(position, convertview);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			TextView firstEpisode = (TextView) convertview.findViewById(R.id.first_episode);
			TextView newEpisode = (TextView) convertview.findViewById(R.id.new_episode);
			// The listeners are set again on every getView, because a recycled view now shows a
			// different position, which the listener captures.
			if(firstEpisode != null){
				firstEpisode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DisplayUtil.isClickAllowed()){
							final TitleVO titleInfo = (TitleVO)SearchAdapter.this.getItem(position);
							Intent intent = new Intent(getActivity(), DetailMainActivity.class);
							// "directFirst" here and "directNew" below tell DetailMainActivity
							// which episode to open, and titleNo names the title.
							intent.putExtra("directShow", "directFirst");
							intent.putExtra("titleNo", titleInfo.titleID);
							getActivity().startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
						}
					}
				});
			}
			if(newEpisode != null){
				newEpisode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(DisplayUtil.isClickAllowed()){
							final TitleVO titleInfo = (TitleVO)SearchAdapter.this.getItem(position);
							Intent intent = new Intent(getActivity(), DetailMainActivity.class);
							intent.putExtra("directShow", "directNew");
							intent.putExtra("titleNo", titleInfo.titleID);
							getActivity().startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
						}
					}
				});
			}
			return convertview;
		}
	}
	public boolean isSearchPending() {
		return searchPending;
	}
	/**
	 * Returns to categories, refreshes them and marks the state pending, so the next back closes
	 * the screen.
	 */
	public void reset(){
		this.showCategory();
		this.updateView(false);
		this.searchPending = true;
	}
}
