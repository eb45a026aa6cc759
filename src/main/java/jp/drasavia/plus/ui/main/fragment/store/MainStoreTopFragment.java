/*
 * Shows the store tab as a vertical list of cards built from a JSON response. onCreateView sets up
 * the list and pull-to-refresh, subscribes to events and calls createView with an empty string,
 * which asks RequestManager for store data. When the "responsestore" event arrives,
 * onEventListener passes its text back into createView, which parses it, sorts the cards by
 * "cardorder" and installs a new adapter. The adapter builds each card's view class from
 * MainHomeTopFragment.listCardType by reflection, indexed by the card's "cardtype", and gives each
 * card clickListener. onDestroyView detaches the adapter and listeners and empties the card list.
 */
package jp.drasavia.plus.ui.main.fragment.store;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.fragment.home.card.MainHomeTopFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainStoreTopFragment extends BaseFragment implements EventManager.IEventListener {
	private RecyclerViewListAdapter mRecyclerAdapter;
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Shared by every card that onCreateViewHolder builds from the type table; the fallback plain
	 * BaseCardView does not get it.
	 */
	BaseCardView.OnCardClickListener clickListener = new BaseCardView.OnCardClickListener(){
        @Override
        public void onClick(String url, String nclick) {
            // Only a non-empty url passes, and only when DrasaviaUtil.enableClickFastCheck allows
            // it, so an empty link or a rapid repeat tap does nothing.
            if(url.length() > 0 && DrasaviaUtil.enableClickFastCheck()) {
                // The nclick value is logged under the fixed store key only when present, and
                // always before navigation starts.
                if (!TextUtils.isEmpty(nclick)){
                    NClickUtil.nclick("tw.storeApp.StoreTop.cardContent", "", "", nclick);
                }
                // http and https links open through startActivityWebviewNoAuthOutBrowser; any
                // other string, such as a custom scheme, goes to ActivityUtil.startUrlScheme.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), url);
                } else {
                    ActivityUtil.startUrlScheme(getContext(), url);
                }
            }
        }
    };

	/**
	 * Takes no parameters and sets an empty arguments bundle, so the fragment reads nothing from
	 * its arguments.
	 */
	public static final MainStoreTopFragment newInstance() {
		MainStoreTopFragment fragment = new MainStoreTopFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the host's options menu each time this tab becomes visible, then records the
        // StoreTop screen through NClickUtil.lcs with the application context.
        getActivity().invalidateOptionsMenu();
        NClickUtil.lcs(DrasaviaApplication.getIns().getApplicationContext(), NClickUtil.LcsParamerter.StoreTop);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_card_page_view, container, false);
		// Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);

        screenHeight = DisplayUtil.getScreenHeight(getActivity());

		// RecyclerViewの設定
		mRecyclerView = (RecyclerView) rootView.findViewById(R.id.main_card_home_recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);
        // Pull-to-refresh is allowed only while MainActivity.enablePageRefresh says so for this
        // list, and this is rechecked on every scroll step and scroll-state change. The cast
        // requires the host activity to be a MainActivity. mSwipeRefreshLayout is assigned further
        // down in this method, before any scroll event can be delivered.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean enable = ((MainActivity)getActivity()).enablePageRefresh(mRecyclerView);
                mSwipeRefreshLayout.setEnabled(enable);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean enable = ((MainActivity)getActivity()).enablePageRefresh(mRecyclerView);
                mSwipeRefreshLayout.setEnabled(enable);
            }
        });

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.main_date_swipelayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Asks for store data again; the spinner is stopped after a fixed 1000 ms whether
				// or not the response has arrived.
				RequestManager.instance.requestStore(true);

				Handler handler = new Handler();
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					// onDestroyView nulls this field, and the delayed runnable may run after
    					// that, so it checks first.
    					if (mSwipeRefreshLayout != null) {
    						mSwipeRefreshLayout.setRefreshing(false);
    					}
    				}
    			}, 1000L);
			}
		});

		// Three keys are registered, but only "responsestore" changes anything in onEventListener;
		// login and logout reach a bare break.
		EventManager.instance.addEventListener("responsestore", this, true);
	    EventManager.instance.addEventListener("login", this, true);
	    EventManager.instance.addEventListener("logout", this, true);
	    // An empty string makes createView request fresh data instead of parsing.
	    createView("");

		return rootView;
	}

    /**
     * Null and "" both take the request branch: "".equals(null) is false, so the first test
     * passes, but dataText != null then fails. The progress indicator is shown and hidden within
     * this one call in both branches.
     */
    private void createView(String dataText) {

        ProgressManager.getIns().showProgress(getActivity());
        if ( ! "".equals(dataText) && dataText != null ) {
            JSONObject obj = null;
            try {
                // Malformed text leaves obj null, so nothing below runs and the list already shown
                // stays.
                obj = new JSONObject(dataText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The adapter is replaced only when result is 200, data.cards exists and the
                // sorted list is non-empty. For example, {"result":200,"data":{"cards":[]}}
                // changes nothing, and neither does a result of 500.
                if (obj != null && obj.has("result")) {
                    if (obj.getInt("result") == 200) {
                        if (obj.has("data")) {
                            JSONObject data = obj.getJSONObject("data");
                            if (data.has("cards")) {
                                JSONArray list = JSONUtil.sort(data.getJSONArray("cards"), "cardorder");
                                if (list.length() > 0) {
                                    mRecyclerAdapter = new RecyclerViewListAdapter(list);
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    mRecyclerView.setAdapter(mRecyclerAdapter);
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            RequestManager.instance.requestStore(true);
        }

        ProgressManager.getIns().hideProgress();
	}

	@Override
	public void onEventListener(String key, Object data) {
		switch(key){
		// ストア情報取得完了
		case "responsestore" :
            // The payload is turned back into text and parsed again by createView.
            createView( data.toString() );
		    break;

		// ログイン・ログアウト実行
		case "login":
		case "logout":
		    break;
		}
	}

	/**
	 * Holds one JSONObject per card and picks each card's view class from its "cardtype".
	 */
	class RecyclerViewListAdapter extends RecyclerView.Adapter<BaseCardView> {

		public ArrayList<JSONObject> jsonlist = new ArrayList<JSONObject>();

		/**
		 * Entries that are not JSON objects are logged and skipped, so a position in jsonlist can
		 * differ from the index in the source array.
		 */
		public RecyclerViewListAdapter(JSONArray listJson) {
			for(int i=0;i<listJson.length();i++){
				JSONObject obj;
				try {
					obj = listJson.getJSONObject(i);
					jsonlist.add(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public BaseCardView onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.card_base_view, parent, false );

			// viewType indexes MainHomeTopFragment.listCardType, and each class there needs a
			// public (Context, View) constructor. A type past the end of the array, or any failure
			// inside the try, falls through to a plain BaseCardView. A negative cardtype throws on
			// the array access inside the try and falls back the same way.
			if(MainHomeTopFragment.listCardType.length > viewType){
	    		try {
		    		@SuppressWarnings("unchecked")
					Constructor<BaseCardView> constructr = MainHomeTopFragment.listCardType[viewType].getConstructor(new Class[]{ Context.class, View.class });
		    		BaseCardView cell = constructr.newInstance(getContext(), view);
		    		// Only cards built from the type table get the store flag and clickListener;
		    		// the fallback card at the end gets neither.
		    		cell.isStoreType = true;
                    cell.setOnCardClickListener(clickListener);

		    		return cell;
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
		    	}
	    	}
	    	return new BaseCardView(getActivity(), view);
		}

		/**
		 * RecyclerView から切り離された子Viewを解放する
		 */
		@Override
		public void onViewRecycled(BaseCardView holder) {
			holder.onDestroy();

			super.onViewRecycled(holder);
		}

        @Override
        public void onViewAttachedToWindow(BaseCardView holder) {
            holder.onViewAttachedToWindow();
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(BaseCardView holder){
		    holder.onViewDetachedFromWindow();
            super.onViewDetachedFromWindow(holder);
        }

		@Override
		public void onBindViewHolder(BaseCardView holder, int position) {
			holder.setData(jsonlist.get(position));

			// The last position is getItemCount() - 1; with three cards that is position 2.
			if (position == getItemCount() - 1) {
                // 最後のカードだけ下の余白を消す
				holder.setVisibleCardBottomMargin(false);
			}
		}

		@Override
		public int getItemCount() {
			// After destroy sets jsonlist to null, the adapter reports no items instead of
			// failing.
			if (jsonlist != null) {
				return jsonlist.size();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// The card's "cardtype" number is its view type. A card without that key uses the
			// default type 0 from super, and so does one whose value is not an int. With a
			// non-empty table, both therefore map to listCardType[0].
			try {
				JSONObject obj = jsonlist.get(position);
				if(obj.has("cardtype")){
					return obj.getInt("cardtype");
				}
			} catch (JSONException ignore) {
				ignore.printStackTrace();
			}
			return super.getItemViewType(position);
		}
		/**
		 * Called from onDestroyView after the adapter is detached. Afterwards getItemCount returns
		 * 0.
		 */
		public void destroy(){
			if(jsonlist!=null){
				jsonlist.clear();
				jsonlist = null;
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	private int screenHeight = 0;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Other listeners are told through the "mainhomedestroy" event before this fragment
		// releases its views.
		EventManager.instance.dispatcher("mainhomedestroy");

        if (mRecyclerView != null) {
            try{
                // The adapter is detached before its list is cleared below. Nulling the fields
                // afterwards makes the delayed refresh runnable see null.
                mRecyclerView.setAdapter(null);
            }catch (Exception e){
                e.printStackTrace();
            }
            mRecyclerView.setOnScrollListener(null);
            mRecyclerView = null;
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(null);
            mSwipeRefreshLayout = null;
        }
		if(mRecyclerAdapter!=null){
			mRecyclerAdapter.destroy();
			mRecyclerAdapter = null;
		}
	}

}
