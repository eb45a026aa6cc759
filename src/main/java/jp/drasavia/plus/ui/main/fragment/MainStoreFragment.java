/*
 * Shows the store page as a vertical list of cards built from a store response, with
 * pull-to-refresh and toolbar shortcuts to the bookshelf, ranking and search screens. Building the
 * view registers this fragment for the "responsestore", "login" and "logout" events and asks
 * RequestManager for store data. When a "responsestore" event arrives, its string is parsed, the
 * cards are sorted by "cardorder" and handed to a new RecyclerViewListAdapter. The adapter picks
 * each card's view class by its "cardtype". onDestroyView releases the adapter and views, which
 * also makes later store responses be ignored.
 */
package jp.drasavia.plus.ui.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.ranking.StoreRankingActivity;
import jp.drasavia.plus.ui.search.StoreSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainStoreFragment extends BaseFragment implements
		EventManager.IEventListener {

	/**
	 * The context argument is not stored; the fragment is created with an empty argument bundle.
	 */
	public static final MainStoreFragment newInstance(Context context) {
		MainStoreFragment f = new MainStoreFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	/**
	 * Both callbacks let the host MainActivity decide whether pull-to-refresh is allowed at the
	 * list's current position, so the host activity must be a MainActivity or the cast throws.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(
				RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView,dx,dy);
			// 当前条目改变时
			mSwipeRefreshLayout
					.setEnabled(((MainActivity) getActivity()).enablePageRefresh(mRecyclerView));
		}

		@Override
		public void onScrollStateChanged(
				RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView,newState);
			boolean enable = ((MainActivity) getActivity()).enablePageRefresh(mRecyclerView);
			mSwipeRefreshLayout.setEnabled(enable);
		}

	};

	private RecyclerView 				mRecyclerView;
	private SwipeRefreshLayout			mSwipeRefreshLayout;
	private RecyclerViewListAdapter 	mRecyclerAdapter;

	/**
	 * Shows the bookshelf, ranking and search items and hides the gacha item. Each click is
	 * dropped when DrasaviaUtil.enableClickFastCheck refuses it, is logged through NClickUtil
	 * otherwise, and always returns true so the click counts as handled.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.findItem(R.id.bookshelf_icon_menu).setVisible(true);
		menu.findItem(R.id.bookshelf_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.BookshelfMain", "", "", "");
					Intent i = new Intent(getActivity(),BookshelfMainActivity.class);
					// Opens the bookshelf screen with page index 2 selected.
					i.putExtra("bookshelf_page_index", 2);
					getActivity().startActivity(i);
				}
				return true;
			}
		});

		menu.findItem(R.id.ranking_icon_menu).setVisible(true);
		menu.findItem(R.id.ranking_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.storeApp.StoreTop.rankingBT", "", "", "");
					ActivityUtil.startActivity(getActivity(), StoreRankingActivity.class);
				}
				return true;
			}
		});

		menu.findItem(R.id.gacha_icon_menu).setVisible(false);

		menu.findItem(R.id.search_icon_menu).setVisible(true);
		menu.findItem(R.id.search_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick("tw.storeApp.StoreTop.searchBT", "", "", "");
					ActivityUtil.startActivity(getActivity(), StoreSearchActivity.class);
				}
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding the menu makes onCreateOptionsMenu run again, so this page's item visibility
		// is applied each time it resumes.
		getActivity().invalidateOptionsMenu();//强制更新菜单
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_card_page_view, container, false);

		//有菜单项时 必须调用
		setHasOptionsMenu(true);

		screenHeight = DisplayUtil.getScreenHeight(getActivity());

		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.main_card_home_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setOnScrollListener(scrollListener);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
		// A pull asks for fresh store data and stops the spinner after one second, whether or not
		// a response has come. The null check covers a view destroyed within that second.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RequestManager.instance.requestStore(true);
				// 延时一秒隐藏
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSwipeRefreshLayout != null) {
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				}, 1000L);
			}
		});

		// Listeners are registered before createView so the response to its request can be
		// received.
		EventManager.instance.addEventListener("responsestore", this, true);
		EventManager.instance.addEventListener("login", this, true);
		EventManager.instance.addEventListener("logout", this, true);

		createView("");

		return rootView;
	}

	/**
	 * An empty or null string requests store data, and the response comes back through
	 * onEventListener as a non-empty string. A non-empty string must be a JSON object with
	 * "result" equal to 200 and "data.cards". For example, {"result":200,"data":{"cards":[...]}}
	 * with two cards builds a two-card adapter. On a parse failure, another result code or an
	 * empty card array, the current adapter stays in place.
	 */
	private void createView(String str){
		ProgressManager.getIns().showProgress(getActivity());
		if("".equals(str) || str == null){
			RequestManager.instance.requestStore(true);
		}else{

			JSONObject object = null;
			try {
				object = new JSONObject(str);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

			try {
				if(object != null && object.has("result") && object.getInt("result")==200){

					if(object.has("data")){
						JSONObject data =  object.getJSONObject("data");
						if(data.has("cards")){
							JSONArray cards = JSONUtil.sort(data.getJSONArray("cards"), "cardorder");
							int cardsNum = cards.length();
							if(cardsNum>0){
								mRecyclerAdapter = new RecyclerViewListAdapter(cards);
								mSwipeRefreshLayout.setRefreshing(false);
								mRecyclerView.setAdapter(mRecyclerAdapter);
							}
						}
					}
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		// The progress indicator is hidden in both branches, including right after a request is
		// issued.
		ProgressManager.getIns().hideProgress();
	}

	BaseCardView.OnCardClickListener clickListener = new BaseCardView.OnCardClickListener() {
		@Override
		public void onClick(String str, String type) {
			if (str.length() > 0 && DrasaviaUtil.enableClickFastCheck()) {
				if(!TextUtils.isEmpty(type)){
					NClickUtil.nclick("tw.storeApp.StoreTop.cardContent",
							"",
							"",
							type);
				}
				if(str.startsWith("http://") || str.startsWith("https://")){
					ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(),str);
				}else{
					ActivityUtil.startUrlScheme(getContext(), str);
				}
			}
		}
	};

	private int screenHeight = 0;

	@Override
	public void onEventListener(String type, Object value) {
		switch (type) {
			case "responsestore":
				// The event value must be non-null, since its string form is parsed as the store
				// response. It is ignored while the page view is gone.
				if (mRecyclerView == null) {
					break;
				}
				createView(value.toString());
				break;
			case "login":
				break;
			case "logout":
				break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Other listeners are told the home view is going away before this fragment drops its
		// references.
		EventManager.instance.dispatcher("mainhomedestroy");

		if (mRecyclerView != null) {
			try {
				mRecyclerView.setAdapter(null);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			mRecyclerView.setOnScrollListener(null);
			// With the list reference cleared, later "responsestore" events are skipped by
			// onEventListener.
			mRecyclerView = null;
		}

		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener(null);
			mSwipeRefreshLayout = null;
		}

		if (mRecyclerAdapter != null) {
			mRecyclerAdapter.destroy();
			mRecyclerAdapter = null;
		}
	}

	/**
	 * Keeps one JSONObject per card in list order. Each element's "cardtype" value is used as its
	 * view type and as an index into MainHomeFragment.listCardType.
	 */
	class RecyclerViewListAdapter extends RecyclerView.Adapter<BaseCardView> {
		public ArrayList<JSONObject> jsonlist = new ArrayList<JSONObject>();

		public RecyclerViewListAdapter(JSONArray jsonArray) {
			// Elements that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					jsonlist.add(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public BaseCardView onCreateViewHolder(ViewGroup parent, int viewType) {
			View base = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_base_view, parent, false);
			BaseCardView holder;
			if(MainHomeFragment.listCardType.length > viewType ){
				try {
					Class clazz = MainHomeFragment.listCardType[viewType];
					Class[] mTypes = new Class[] { Context.class, View.class };
					Object[] mValues = new Object[] { getContext(), base };
					Constructor localConstructor = clazz.getConstructor(mTypes);
					holder = (BaseCardView) localConstructor.newInstance(mValues);
					holder.isStoreType = true;
					holder.setOnCardClickListener(clickListener);
					return holder;
				} catch (InstantiationException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (IllegalAccessException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (NoSuchMethodException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (SecurityException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (InvocationTargetException e) {
					ThrowableExtension.printStackTrace(e);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			holder = new BaseCardView(getActivity(), base);
			return holder;
		}

		@Override
		public void onViewRecycled(BaseCardView holder) {
			// Lets the card release its resources before the holder is reused for another item.
			holder.onDestroy();
			super.onViewRecycled(holder);
		}

		@Override
		public void onViewAttachedToWindow(BaseCardView holder) {
			holder.onViewAttachedToWindow();
			super.onViewAttachedToWindow(holder);
		}

		@Override
		public void onViewDetachedFromWindow(BaseCardView holder) {
			holder.onViewDetachedFromWindow();
			super.onViewDetachedFromWindow(holder);
		}

		@Override
		public void onBindViewHolder(BaseCardView holder, int position) {
			 holder.setData((jsonlist.get(position)));
			// 最后一张卡片不显示底部边距
			if (position == (getItemCount() - 1)) {
				holder.setVisibleCardBottomMargin(false);
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 after destroy has cleared the list.
			return jsonlist != null ? jsonlist.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			try {
				JSONObject jo = jsonlist.get(position);
				if (jo.has("cardtype")) {
					return jo.getInt("cardtype");
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			// A card without "cardtype", or with a non-integer value, gets the default type 0,
			// which maps to listCardType[0] when that array is non-empty.
			return super.getItemViewType(position);
		}

		/**
		 * Called from onDestroyView after the adapter has been detached from the list, so that
		 * getItemCount then reports no items.
		 */
		public void destroy() {
			if (jsonlist != null) {
				jsonlist.clear();
				jsonlist = null;
			}
		}
	}
}
