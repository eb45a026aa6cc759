/*
 * Shows one of three bookshelf lists (favorites for type 0, bookmarks for 1, reading history for
 * 2), chosen by the integer in the "type" argument. Logged-out users see a login prompt instead of
 * the list. Logged-in users get a list that initData builds from static data on BaseVO; when that
 * data is absent, it starts a RequestManager request whose response event comes back through
 * EventManager and calls initData again. An edit mode shows checkboxes so that checked favorites
 * or bookmarks can be deleted over the network, after which the shelf is requested again. Item
 * clicks read entries back from the same static lists that were given to the adapter.
 */
package jp.drasavia.ui.main.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetix.sdk.VeldeTix;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.EventListener;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.ArticleVO;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.manager.EventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.adaptor.BookmarkListAdapter;
import jp.drasavia.ui.adaptor.FavorityListAdapter;
import jp.drasavia.ui.adaptor.HistoryListAdapter;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.DrasaviaCheckBox;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.EffectUtil;
import jp.drasavia.utils.NetworkUtil;
import jp.drasavia.utils.ToastUtil;

import tw.drasavia.R;

public class BookShelfPageFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EventManager.IEventListener, DrasaviaCheckBox.OnCheckListener {
	/**
	 * List type: 0 favorites, 1 bookmarks, 2 history. It picks the adapter, the response event,
	 * the click targets and the delete call.
	 */
	private int fragmentType = 0;
	private ListView mListView;
	private IBookShelfAdapter mAdapter;
	private LinearLayout mEmptyLayout, mFooterEditLayout;
	private TextView mEmptyTitle, mEmptyMessage, mButtonDelete, mButtonCancle, mButtonEdit;
	private CheckBox mButtonDeleteAll;
	private RelativeLayout mFooterMenuLayout, mFooterLayerLayout;
	/**
	 * isNetworking blocks a second delete request while one is running; changeMode(false) resets
	 * it on both success and error.
	 */
	private boolean isEditMode = false, isNetworking;
	/**
	 * IDs of the checked favorites, kept in a field so the success callback can count how many
	 * were removed.
	 */
	private int[] checkedId;
	private ImageView mLoginTextView;

	private RelativeLayout layoutList;
	private RelativeLayout layoutLogin;

	public BookShelfPageFragment(){

	}

	/**
	 * Stores the second argument as the list type; onCreateView later replaces it with the value
	 * from saved state or from the arguments.
	 */
	public BookShelfPageFragment(Context context, int dimensionPixelSize) {
		fragmentType = dimensionPixelSize;
	}

	/**
	 * Puts the type into the argument bundle so it is still there when the fragment is re-created.
	 */
	public static BookShelfPageFragment newInstance(Context context, int position) {
		BookShelfPageFragment f = new BookShelfPageFragment();
		Bundle args = new Bundle();
		args.putInt("type", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On re-creation the type comes from the bundle written by onSaveInstanceState, and login
		// info is reloaded from preferences.
		if(savedInstanceState != null){
			fragmentType = savedInstanceState.getInt("type");
			GlobalInfoUser.getLoginInfoFromPreference();
		}else {
			this.fragmentType = getArguments().getInt("type");
		}
		View v = inflater.inflate(R.layout.main_page_book_fragment, container, false);
		mListView = (ListView)v.findViewById(R.id.bookshelf_list_view);
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		// Image loading keeps running during a normal scroll but pauses during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(ListImageLoader.getInstance(), false, true));
		if(DrasaviaState.sdkVersion < 11) mListView.setSelector(R.color.transparent);

		layoutList = (RelativeLayout) v.findViewById(R.id.bookshelf_list_layout);
		layoutLogin = (RelativeLayout) v.findViewById(R.id.bookshelf_login_layout);
		mLoginTextView = (ImageView)v.findViewById(R.id.login_text_view);
		mLoginTextView.setOnClickListener(this);

		mFooterMenuLayout = (RelativeLayout)v.findViewById(R.id.boolself_footer_menu_layout);
		mFooterEditLayout = (LinearLayout)v.findViewById(R.id.boolself_footer_edit_layout);

		mFooterLayerLayout = (RelativeLayout)v.findViewById(R.id.bookshelf_footer_layout);
		mButtonDelete = (TextView)v.findViewById(R.id.delete_button);
		mButtonCancle = (TextView)v.findViewById(R.id.cancle_button);
		mButtonEdit= (TextView)v.findViewById(R.id.edit_button);
		EffectUtil.addButtonClickEffect(this, mButtonEdit, mButtonCancle, mButtonDelete);

		mButtonDeleteAll = (CheckBox)v.findViewById(R.id.delete_all_button);
		// The select-all box sends its new state to onCheck, which checks or unchecks every row.
		mButtonDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheck(mButtonDeleteAll.isChecked());
			}
		});

		mEmptyLayout = (LinearLayout)v.findViewById(R.id.empty_layout);
		mEmptyTitle = (TextView)v.findViewById(R.id.empty_title);
		mEmptyMessage = (TextView)v.findViewById(R.id.empty_message);

		// In edit mode the back key leaves edit mode and is consumed; otherwise it passes through.
		// The root view must be focusable in touch mode to receive key events.
		v.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rtn = false;
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					switch(keyCode){
					case KeyEvent.KEYCODE_BACK : if(isEditMode){ changeMode(false); rtn = true; } break;
					}
				}
				return rtn;
			}
		});
		v.setFocusableInTouchMode(true);

		// Registers for login state, drag and action bar events here, and for this type's response
		// event below; destroy removes every registration.
		EventManager.instance.addEventListener("login", this, true);
		EventManager.instance.addEventListener("logout", this, true);
		EventManager.instance.addEventListener("mainscrollstatedragging", this, true);
		EventManager.instance.addEventListener("actionbarclick", this, true);
		EventManager.instance.addEventListener("listchangechecked", this, true);

		// Starts outside edit mode, with the delete/cancel footer hidden and the edit footer
		// shown.
		mFooterMenuLayout.setVisibility(View.GONE);
		mFooterEditLayout.setVisibility(View.VISIBLE);

		// History has no delete path, so its whole footer is hidden.
		if(this.fragmentType == 2){
			mFooterLayerLayout.setVisibility(View.GONE);
			mFooterEditLayout.setVisibility(View.GONE);
		}

		switch (fragmentType) {
		case 0 :
			mAdapter = new FavorityListAdapter(getActivity());
			EventManager.instance.addEventListener("responsefavirite",this, true);
			break;
		case 1 :
			mAdapter = new BookmarkListAdapter(getActivity());
			EventManager.instance.addEventListener("responsebookmark",this, true);
			break;
		case 2 :
			mAdapter = new HistoryListAdapter(getActivity());
			EventManager.instance.addEventListener("responsehistory",this, true);
			break;
		}

		// Data loads immediately only when Constant.currentPosition is 4; otherwise the list stays
		// empty until initData is called from elsewhere.
		if(Constant.currentPosition == 4){
			isInitComplete = true;
			initData(fragmentType);
		}

		isCreateComplete = true;
		changeView();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", fragmentType);
		outState.putString("token", GlobalInfoUser.accessToken);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the same fragment instance, with its fields, across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When logged in, the type is read again from the arguments.
		if(DrasaviaState.isLogin){
			this.fragmentType = getArguments().getInt("type");
		}
		changeView();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.login_text_view){
			DrasaviaUtil.startLoginActivity(getActivity(), 5);
		}else if(id == R.id.edit_button){ changeMode(true);
		}else if(id == R.id.cancle_button){ changeMode(false);
		}else if(id == R.id.delete_button){ removeItem();
		}
	}

	@Override
	public void onCheck(boolean flag) {
		// Applies to every row, then redraws so the checkboxes show the new state.
		mAdapter.setAllChecked(flag);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		// Clicks on an empty list are ignored. Header rows are skipped as well: with one header,
		// position 3 maps to index 2 of the list.
		if(mAdapter == null || mAdapter.getCount() <= 0)return;
		int headerViewsCount = mListView.getHeaderViewsCount();
		if(position-headerViewsCount<=-1)return;

		Intent intent = null;
		ArticleVO vo = null;
		int pos = position - headerViewsCount;
		switch(fragmentType){
			case 0 :
				// Indexes the combined favorites list that initData built and gave to the adapter,
				// so positions match the rows shown.
				TitleVO tVo = (TitleVO)BaseVO.mFavoriteAllList.get(pos);
				// A title whose we is "Y" starts the wish event article list itself. Genre tab
				// rows do nothing. Otherwise cf "Y" picks the best challenge list activity.
				if(tVo.we.equals("Y")){
					ActivityUtil.startActivitWishEventArticleList(getActivity(), tVo);
				}else{
					if(tVo.isGenreTab)return;
					if(tVo.cf.equals("Y")){
						intent = new Intent(getActivity(),BestChallengeArticleListActivity.class);
					}else{
						intent = new Intent(getActivity(),ArticleListActivity.class);
					}
					intent.putExtra("TITLE_INFO", tVo);
				}
				break;
			case 1 :
				vo = (ArticleVO)BaseVO.mBookMarkAllList.get(pos);
				if(vo.isGenreTab)return;
				intent = new Intent(getActivity(), DetailMainActivity.class);
				intent.putExtra("titleNo", vo.titleNo);
				intent.putExtra("articleNo", vo.no);
				// Only bookmarks pass the stored position; history opens the article without it.
				intent.putExtra("detailpsition", vo.position);
				break;
			case 2 :
				vo = (ArticleVO)BaseVO.mHistory.getBookmarkVO(pos);
				if(vo.isGenreTab)return;
				intent = new Intent(getActivity(), DetailMainActivity.class);
				intent.putExtra("titleNo", vo.titleNo);
				intent.putExtra("articleNo", vo.no);
				break;
			}

		// intent stays null on the wish event branch and on any type other than 0, 1 or 2.
		if(intent != null)startActivity(intent);
	}

	@Override
	public void onEventListener(String name, EventManager.EventObject event) {
		// Login and logout only switch between the list and the login layout. Response events
		// rebuild the list for their own type.
		if(name == "login" || name == "logout"){
			changeView();
		}
		else if("responsefavirite".equals(name))
		{
			initData(0);
		}
		else if("responsebookmark".equals(name))
		{
			initData(1);
		}
		else if("responsehistory".equals(name))
		{
			initData(2);
		}
		else{
			// Dragging the main pager or clicking the action bar leaves edit mode.
			if(name == "mainscrollstatedragging" || name == "actionbarclick") changeMode(false);
		}
	}

	@Override
	public void destroy() {
		// Unregisters this fragment from every event it added in onCreateView.
		EventManager.instance.removeEventListener(this);
	}

	private void removeItem(){
		// The checked count sizes the ID arrays that the adapter fills below.
		final int checkedCount = mAdapter.getCheckedCount();
		if(checkedCount > 0){
			// Any type other than 0 uses the bookmark label in the confirmation text.
			String type = fragmentType == 0 ? getResources().getString(R.string.detail_menu_favorite) : getResources().getString(R.string.detail_menu_bookmark);
			PopupDialog.create(getActivity()).setContent(getResources().getString(R.string.popup_check_delete, type)).setButton01(R.string.delete).setButton01(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					if(!isNetworking){
						isNetworking = true;
						// Only favorites and bookmarks are handled; history never reaches here
						// because its footer is hidden.
						switch(fragmentType){
							case 0 :
								checkedId = new int[checkedCount];
								mAdapter.getCheckedList(checkedId);
								// On success the shelf is requested again, and the response event
								// rebuilds the list through initData. Both success and error call
								// changeMode(false), which ends edit mode and clears isNetworking.
								NetworkUtil.removeFavorite(checkedId, new EventListener.EventCommonListener(){
									public void onComplete() {
										super.onComplete();
										RequestManager.instance.requestBookShelf(true, "responsefavirite");
										ToastUtil.show(R.string.toast_remove_favorite_bookmarkpage);
										changeMode(false);
										int cnt = checkedId.length;
										VeldeTix adf = VeldeTix.getInstance(BaseActivity.getTopActivity());
										// Lowers custom parameter 3 of the SDK singleton by the
										// number removed; for example, 2 checked favorites add -2.
										adf.incrCustomParameterValue(3, -cnt);
									}
									public void onError(String message) {
										super.onError(message);
										changeMode(false);
									}
								});
								break;
							case 1 :
								// Bookmarks are removed as title and article ID pairs, filled at
								// matching indexes of the two arrays.
								int[] titleId = new int[checkedCount], articleId = new int[checkedCount];
								mAdapter.getCheckedTitleList(titleId);
								mAdapter.getCheckedArticleList(articleId);
								NetworkUtil.removeBookmark(titleId, articleId, new EventListener.EventCommonListener(){
									public void onComplete() {
										super.onComplete();
										RequestManager.instance.requestBookShelf(true, "responsebookmark");
										ToastUtil.show(R.string.toast_remove_bookmark_bookmarkpage);
										changeMode(false);
									}
									public void onError(String message) {
										super.onError(message);
										changeMode(false);
									}
								});
								break;
						}
					}
				}
			}).show();
		}else {
			// Nothing is checked, so an error popup is shown instead of the confirmation.
			PopupDialog.create(getActivity()).setContent(getResources().getString(R.string.popup_bookmark_nochoice_error)).show();
		}
	}

	private void changeMode(boolean isEdit){
		this.isEditMode = isEdit;
		if(!isEdit){
			// Leaving edit mode clears every check and the select-all box, so the next edit starts
			// empty.
			onCheck(false);
			mButtonDeleteAll.setChecked(false);
		}
		mAdapter.setCheckVisible(isEdit);
		mFooterMenuLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		mFooterEditLayout.setVisibility(!isEdit ? View.VISIBLE : View.GONE);
		// Resetting this here lets a new delete run after a request has finished.
		this.isNetworking = false;
	}

	public void changeView(){
		// Exactly one of the two layouts is visible, depending on the login flag.
		layoutList.setVisibility(DrasaviaState.isLogin ? View.VISIBLE:View.GONE);
		layoutLogin.setVisibility(!DrasaviaState.isLogin ? View.VISIBLE:View.GONE);
	}

	public void initData(int type){
		// Records the type being loaded; event handlers pass the type that matches their event.
		this.fragmentType = type;
		// Hides a spinner that an earlier call may have shown while it waited for the response.
		ProgressView.hide();
		if(DrasaviaState.isLogin){
			// Cached data for this type means the list can be built now; without it, a request is
			// sent below.
			if((BaseVO.mFavorite != null && fragmentType == 0) ||
			   (BaseVO.mBestFavorite != null && fragmentType == 0) ||
			   (BaseVO.mBookMark != null && fragmentType == 1) ||
			   (BaseVO.mBestBookMark != null && fragmentType == 1) ||
			   (BaseVO.mHistory != null && fragmentType == 2)){
				mAdapter.clear();

				int titleId = R.string.favorite_empty_title;
				int messageId = R.string.favorite_empty_message;

				ArrayList<BaseVO> voiList = new ArrayList<BaseVO>();

				switch(fragmentType){
					case 0 :
						titleId = R.string.favorite_empty_title;
						messageId = R.string.favorite_empty_message;
						// Regular favorites come first, then best favorites. This new list
						// replaces the static one that onItemClick indexes.
						BaseVO.mFavoriteAllList = new ArrayList<BaseVO>();
						if(BaseVO.mFavorite!=null){
							BaseVO.mFavoriteAllList.addAll(BaseVO.mFavorite.getListAll());
						}
						if(BaseVO.mBestFavorite!=null){
							BaseVO.mFavoriteAllList.addAll(BaseVO.mBestFavorite.getListAll());
						}
						voiList = BaseVO.mFavoriteAllList;
						mAdapter.setContentListAll(voiList);
						mListView.setAdapter((BaseAdapter)mAdapter);
						mAdapter.notifyDataSetChanged();
						// Empty-state texts are set only when the list is empty; the view below is
						// then shown in place of the list.
						if(BaseVO.mFavoriteAllList.size() == 0 && DrasaviaApplication.instance != null){
							Resources res = DrasaviaApplication.instance.getResources();
							mEmptyTitle.setText(res.getString(titleId));
							mEmptyMessage.setText(res.getString(messageId));
						}
						mEmptyLayout.setVisibility(BaseVO.mFavoriteAllList.size() != 0 ? View.GONE : View.VISIBLE);
						// The footer is hidden when there are no entries, so edit mode is not
						// offered for an empty list.
						mFooterLayerLayout.setVisibility(BaseVO.mFavoriteAllList.size() == 0 ? View.GONE : View.VISIBLE);
						break;
					case 1 :
						titleId = R.string.bookmark_empty_title;
						messageId = R.string.bookmark_empty_message;
						// Same layout as favorites: regular bookmarks, then best bookmarks, stored
						// where onItemClick reads them.
						BaseVO.mBookMarkAllList = new ArrayList<BaseVO>();
						if(BaseVO.mBookMark!=null){
							BaseVO.mBookMarkAllList.addAll(BaseVO.mBookMark.getListAll());
						}
						if(BaseVO.mBestBookMark!=null){
							BaseVO.mBookMarkAllList.addAll(BaseVO.mBestBookMark.getListAll());
						}
						voiList = BaseVO.mBookMarkAllList;
						mAdapter.setContentListAll(voiList);
						mListView.setAdapter((BaseAdapter)mAdapter);
						mAdapter.notifyDataSetChanged();
						if(BaseVO.mBookMarkAllList.size() == 0){
							Resources res = DrasaviaApplication.instance.getResources();
							mEmptyTitle.setText(res.getString(titleId));
							mEmptyMessage.setText(res.getString(messageId));
						}
						mEmptyLayout.setVisibility(BaseVO.mBookMarkAllList.size() != 0 ? View.GONE : View.VISIBLE);
						mFooterLayerLayout.setVisibility(BaseVO.mBookMarkAllList.size() == 0 ? View.GONE : View.VISIBLE);
						break;
					case 2 :
						// History is given to the adapter as a single object rather than as a
						// combined list.
						BaseVO vo = BaseVO.mHistory;
						mAdapter.setContentList(vo);
						mListView.setAdapter((BaseAdapter)mAdapter);
						mAdapter.notifyDataSetChanged();
						// An empty history shows blank empty-state text.
						if(!vo.hasData()){ mEmptyTitle.setText(""); mEmptyMessage.setText(""); }
						mEmptyLayout.setVisibility(vo.hasData() ? View.GONE:View.VISIBLE);
						mFooterLayerLayout.setVisibility(View.GONE);
				}
			}else{
				// The response event returns through onEventListener, which calls initData again
				// for this type.
				ProgressView.show(getActivity());
				switch(fragmentType){
					case 0 :
						RequestManager.instance.requestBookShelf(true, "responsefavirite");
						break;
					case 1 :
						RequestManager.instance.requestBookShelf(true, "responsebookmark");
						break;
					case 2 :
						RequestManager.instance.requestBookShelf(true, "responsehistory");
						break;
				}
			}
		}else {
			// When logged out, the login layout is shown instead of any list data.
			changeView();
		}
	}

	/**
	 * Contract shared by the three list adapters. Its methods mirror BaseAdapter, which the
	 * fragment casts to when it sets the list adapter.
	 */
	public static interface IBookShelfAdapter{
		void setContentListAll(ArrayList<BaseVO> in);
		void setContentList(BaseVO in);
		void clear();
		View getView(int position, View convertView, ViewGroup parent);
		Object getItem(int position);
		int getCount();
		void notifyDataSetChanged();
		long getItemId(int position);
		void setCheckVisible(boolean b);
		void setAllChecked(boolean flag);
		int getCheckedCount();
		/**
		 * Each getChecked method fills an array supplied by the caller; the array is sized with
		 * getCheckedCount.
		 */
		void getCheckedList(int[] checkedId);
		void getCheckedTitleList(int[] checkedId);
		void getCheckedArticleList(int[] checkedId);

	}


}
