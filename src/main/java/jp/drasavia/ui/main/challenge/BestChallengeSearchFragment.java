/*
 * Shows title search results for the challenge section. A "challengesearch" event carries the
 * typed text to NetworkUtil.getChallengeSearch, and the returned titles fill the inner
 * SearchListAdapter. nowShowList holds the screen mode: CATEGORY hides the list, the filter button
 * and the genre area, while SEARCH shows the list and the filter button. Back handling has two
 * parts: enableBackButtonClose leaves SEARCH by clearing the results and dispatching
 * "newchallengesearchtextclear", and enableBackActivity reports mBackActivityFlg. Tapping a row
 * opens that title's article list, and the first or new episode labels in each cell open
 * DetailMainActivity directly.
 */
package jp.drasavia.ui.main.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.wrapper.ContentsListItemWrapper;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.FlurryEvent;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

@SuppressLint("ValidFragment")
public class BestChallengeSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, EventManager.IEventListener{
	/**
	 * The mode decides which views are visible, what enableBackButtonClose does, and whether cells
	 * show the good count.
	 */
	enum NowShowList {CATEGORY,CATEGORY_LIST, SEARCH};
	private Activity mActivity;
	/**
	 * Holds the last text passed to searchData; the network request and its callbacks read this
	 * field rather than the parameter.
	 */
	private String searchText = "";

	private ListView mListViewSearch;
	private SearchListAdapter adapterSearch;
	/**
	 * This is the value returned by enableBackActivity. It starts true, any list item click or
	 * search event sets it to false, and initFragment sets it back to true.
	 */
	private boolean mBackActivityFlg = true;

	private LinearLayout mGenreTextArea;
	private LinearLayout mFilterButtonView;
	private TextView mFilterTextView;
	private TextView mGenreView;
	/**
	 * Labels for the order dialog, loaded from resources in onCreateView; index 0 is the default
	 * label shown on the filter button.
	 */
	private String[] mOrderMenuLabel;
	private AlertDialog mOrderDialog;
	NowShowList nowShowList = NowShowList.CATEGORY;
	/**
	 * Stores position under the "position" key of the argument bundle.
	 */
	public static final BestChallengeSearchFragment newInstance(Context context, int position) {
		BestChallengeSearchFragment fragment = new BestChallengeSearchFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mActivity = activity;
	  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters below: settingListView creates adapterSearch, and the genre and filter
		// views are looked up before showCategory, which touches all of them.
		View view = inflater.inflate(R.layout.challenge_main_page_search_fragment, container, false);

		mListViewSearch = (ListView) view.findViewById(R.id.main_page_search_fragment_listview_search);
		settingListView();

		mOrderMenuLabel = getResources().getStringArray(R.array.challenge_category_order_label);

		mGenreTextArea = (LinearLayout)view.findViewById(R.id.search_tab_text_area);
		//genreを選んだ時のタイトル文字入れ
		mGenreView = (TextView)view.findViewById(R.id.search_tab_text_view);
		mFilterTextView = (TextView)view.findViewById(R.id.search_tab_text);
		// The filter button starts on the first order label.
		mFilterTextView.setText(mOrderMenuLabel[0]);
		
		mFilterButtonView = (LinearLayout)view.findViewById(R.id.search_tab_text_button);
		mFilterButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mOrderDialog is assigned further down in this same method, before any click can
				// reach this listener.
				mOrderDialog.show();
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(mOrderMenuLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				// Picking an order logs the event, puts the chosen label on the filter button and
				// empties the current results; no new request is started here.
				FlurryEvent.setFlurryEventLogs("best.search.order");
				mFilterTextView.setText(mOrderMenuLabel[pos]);
				adapterSearch.clear();
			}
		});
		
		mOrderDialog = builder.create();

		// The fragment therefore always starts in CATEGORY mode with an empty list, including
		// after a configuration change.
		showCategory();
		initData(true);
		
		EventManager.instance.addEventListener("challengesearch", this, true);
		
		return view;
	}
	private void settingListView(){
		adapterSearch = new SearchListAdapter(getActivity());
		mListViewSearch.setAdapter(adapterSearch);
		mListViewSearch.setCacheColorHint(0);
		mListViewSearch.setOnItemClickListener(this);

		// On SDKs older than Honeycomb the list selector is made transparent.
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB) mListViewSearch.setSelector(R.color.transparent);
	}

	private void showCategory() {
		mListViewSearch.setVisibility(android.view.View.GONE);
		mFilterButtonView.setVisibility(android.view.View.GONE);
		mGenreTextArea.setVisibility(android.view.View.GONE);
		adapterSearch.clear();
		nowShowList = NowShowList.CATEGORY;
	}

	private void showSearchResult() {
		mListViewSearch.setVisibility(android.view.View.VISIBLE);
		mFilterButtonView.setVisibility(android.view.View.VISIBLE);
		mGenreTextArea.setVisibility(android.view.View.GONE);
		nowShowList = NowShowList.SEARCH;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance and its fields are kept across configuration changes, but
		// onCreateView still rebuilds the views and the adapter.
		setRetainInstance(true);
	}
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		mBackActivityFlg = false;
		if (nowShowList==NowShowList.CATEGORY) {
			mGenreView.setVisibility(View.INVISIBLE);
			mFilterTextView.setText(mOrderMenuLabel[0]);
		} else {
			FlurryEvent.setFlurryEventLogs("best.search.title.button");
			try {
				TitleVO titleVo = (TitleVO) adapterSearch.getItem(position);
				if(!titleVo.isGenreTab) {
					ActivityUtil.startActivityArticleList(getActivity(), titleVo.titleID, false);
				}
			} catch (NullPointerException e) {

			}
		}
	}
	@Override
	public void onEventListener(String type, Object obj) {
		// "responsedate" resets the genre label, and "challengesearch" searches the typed text and
		// makes enableBackActivity return false.
		if (type == "responsedate"){
			initData(true);
		} else if (type == "challengesearch") {
			mBackActivityFlg = false;
			searchData((String) obj);
		}
	}

	/**
	 * Empty text returns to CATEGORY mode. Other text starts a search: on completion the result
	 * list replaces the adapter contents and the screen switches to SEARCH, on list-over a
	 * no-content toast shows over an empty SEARCH list, and on error the text is only logged.
	 */
	private void searchData(String mSearchKey) { // TODO 絞込み処理追加
		DebugUtil.d("/////searchData", mSearchKey);
		searchText = mSearchKey;
		if (searchText.equals("")) {
			showCategory();
			initData(false);
		} else if (searchText.length() < 1) {
			adapterSearch.clear();
			mGenreTextArea.setVisibility(View.GONE);
			showSearchResult();
			ToastUtil.show(R.string.search_err_message);
		} else {
			// getActivity() must be non-null here, so this needs the fragment to be attached when
			// the event arrives.
			getActivity().runOnUiThread( new Runnable(){
				@Override
				public void run() {
					NetworkUtil.getChallengeSearch(searchText, new EventListener.EventGetBestChallengeListListener() {
						@Override
						public void onComplete(BestChallengeNewListVO vo) {
							DebugUtil.d("/////search onComplete", searchText);
							// The adapter adopts the result's list object, so a later clear()
							// empties that same list.
							adapterSearch.setContentList(vo.getTitleList());
							mGenreTextArea.setVisibility(View.GONE);
							showSearchResult();
						}
						@Override
						public void onListOver() {
							ToastUtil.show(R.string.search_no_content);
							adapterSearch.clear();
							mGenreTextArea.setVisibility(View.GONE);
							showSearchResult();
						}
						@Override
						public void onError(String errorCreditCheck) {
							DebugUtil.d("/////search onError", searchText);
						}
					});
				}
			});
		}
	}

    /**
     * Resets the genre label to the search_tab string; it is called on entering the screen, on
     * "responsedate" and on each return to CATEGORY mode.
     */
    public void initData(boolean view) {
		mGenreView.setText(R.string.search_tab);
    }

	/**
	 * Holds the TitleVO rows for the search list; a null list is treated as empty and every item
	 * id is 0.
	 */
	class SearchListAdapter extends BaseAdapter implements ListAdapter {
		private List<TitleVO> mConetentList = new ArrayList<TitleVO>();
		private Context mContext;

		@SuppressLint("UseSparseArrays")
		public SearchListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public synchronized int getCount() {
			return mConetentList != null ? mConetentList.size() : 0;
		}

		@Override
		public synchronized Object getItem(int position) {
			return mConetentList != null && mConetentList.size() >= position ? mConetentList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new cell is inflated only when there is no row to recycle, and its
		 * ContentsListItemWrapper is stored as the tag that fillContent reads back. A failure
		 * while filling is printed and the row is still returned. The episode listeners are
		 * attached again on every call so that a recycled row opens the title at its current
		 * position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.main_search_page_cell_layout, null);
				ContentsListItemWrapper itemWrapper = new ContentsListItemWrapper(convertView);
				convertView.setTag(itemWrapper);
			}

			try {
				fillContent(position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			TextView firstContent = (TextView) convertView.findViewById(R.id.first_episode);
			TextView newContent = (TextView) convertView.findViewById(R.id.new_episode);
			if (firstContent != null) {
				firstContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Does nothing when DrasaviaUtil.enableClickFastCheck() returns false.
						if(!DrasaviaUtil.enableClickFastCheck())return;
						TitleVO titleVo = (TitleVO) getItem(position);
						Intent intent = new Intent(BestChallengeSearchFragment.this.getActivity(), DetailMainActivity.class);
						// "directFirst" here and "directNew" below tell DetailMainActivity which
						// episode to open for titleNo. The result comes back to the host activity
						// under RequestResultCode.DETAIL_VIEW.
						intent.putExtra("directShow", "directFirst");
						intent.putExtra("titleNo", titleVo.titleID);

						BestChallengeSearchFragment.this.getActivity().startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
					}
				});
			}

			if (newContent != null) {
				newContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(!DrasaviaUtil.enableClickFastCheck())return;
						TitleVO titleVo = (TitleVO) getItem(position);
						Intent intent = new Intent(BestChallengeSearchFragment.this.getActivity(), DetailMainActivity.class);
						intent.putExtra("directShow", "directNew");
						intent.putExtra("titleNo", titleVo.titleID);

						BestChallengeSearchFragment.this.getActivity().startActivityForResult(intent, RequestResultCode.DETAIL_VIEW);
					}
				});
			}

			return convertView;
		}

		/**
		 * Takes the given list as its own without copying and refreshes the view.
		 */
		public void setContentList(List<TitleVO> conetentList) {
			this.mConetentList = conetentList;
			notifyDataSetChanged();
		}

		/**
		 * Appends to the current list, creating it if null, but does not call
		 * notifyDataSetChanged.
		 */
		public void addContentList(List<TitleVO> conetentList) {
			if (mConetentList == null) mConetentList = new ArrayList<TitleVO>();
			mConetentList.addAll(conetentList);
		}

		/**
		 * Genre-tab rows show only their tab text. Other rows show the good count only outside
		 * SEARCH mode. Only one status icon is set, in the priority rest, holiday, up: with
		 * isIconRest and isIconHoliday both true, only setIconReset runs. Then either the new icon
		 * or the complete icon is set.
		 */
		public void fillContent(int position, View convertView) {
			if (mConetentList != null) {
				if (mConetentList.size() > 0) {
					ContentsListItemWrapper contentView = (ContentsListItemWrapper) convertView.getTag();
					TitleVO contentItem = (TitleVO) mConetentList.get(position);
					if (contentItem.isGenreTab) {
						// 検索ジャンルタブを表示
						contentView.setSearchTabMode(contentItem.genreTabText);
					} else {
						contentView.setTitle(contentItem.title);
						contentView.setSynopsis(contentItem.subTitle);
						if (nowShowList != NowShowList.SEARCH) {
							contentView.setGoodCount(contentItem.goodcount);
							contentView.setGoodCountVisible(true);
						} else {
							contentView.setGoodCountVisible(false);
						}
						contentView.setAuther(contentItem.artistName);
						contentView.setThumbnail(contentItem.pathThumbnail);
						if (contentItem.isIconRest) {
							contentView.setIconReset(contentItem.isIconRest);					
						} else if (contentItem.isIconHoliday) {
							contentView.setIconHoliday(contentItem.isIconHoliday);					
						} else {
							contentView.setIconUp(contentItem.isIconUp);
						}
						if (contentItem.isIconNew) {
							contentView.setIconNew(contentItem.isIconNew);					
						} else {
							contentView.setIconComplete(contentItem.isIconComplete);
						}
					}
				}
			}

		}
		/**
		 * Empties the list in place and refreshes; with a null list nothing happens.
		 */
		public void clear() {
			if (mConetentList != null) {
				mConetentList.clear();//TODO : null vs clear -> 考える
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * Returns true only in CATEGORY mode. In any other mode it asks the search box to clear,
	 * empties the results, returns to CATEGORY and returns false, so a second call returns true.
	 */
	public boolean enableBackButtonClose(){
		boolean res = false;
		if(nowShowList == NowShowList.CATEGORY){
			res = true;
		}else{
			EventManager.instance.dispatcher("newchallengesearchtextclear");
			adapterSearch.clear();
			showCategory();
			initData(false);
		}
		return res;
	}
	public boolean enableBackActivity(){
        return mBackActivityFlg;
    }
	
	/**
	 * Restores the entry state: CATEGORY mode, default genre label, and enableBackActivity
	 * returning true.
	 */
	public void initFragment() {
		showCategory();
		initData(false);
		mBackActivityFlg = true;
	}

}
