/*
 * Shows the home screen as a vertical list of cards built from the home JSON response, with
 * pull-to-refresh and four toolbar shortcuts. onCreateView sets up the RecyclerView and
 * SwipeRefreshLayout, registers this fragment with EventManager and calls createView(""), which
 * only requests the home data. When a "responsehome" event arrives, createView parses its string,
 * sorts the cards by "cardorder" and installs a new RecyclerViewListAdapter. The adapter turns
 * each card's "cardtype" into a BaseCardView subclass taken from listCardType and built by
 * reflection. A "homecardremove" event drops one card by position, and onDestroyView unregisters
 * the fragment and releases the views and the adapter in a set order.
 */
package jp.drasavia.plus.ui.main.fragment;

import android.content.Context;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.AdfurikunMovieNativeRewardManager;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.fragment.home.CardBannerTypeA;
import jp.drasavia.plus.ui.main.fragment.home.CardHistoryTypeA;
import jp.drasavia.plus.ui.main.fragment.home.CardMovieTypeA;
import jp.drasavia.plus.ui.main.fragment.home.CardMovieTypeB;
import jp.drasavia.plus.ui.main.fragment.home.CardShareBottom;
import jp.drasavia.plus.ui.main.fragment.home.CardUpdateTypeA;
import jp.drasavia.plus.ui.main.fragment.home.CardWebviewTypeA;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.plus.ui.search.ToonSearchActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.card.CardBannerTop;
import jp.drasavia.ui.card.CardBannerTypeB;
import jp.drasavia.ui.card.CardHorizontalTypeA;
import jp.drasavia.ui.card.CardHorizontalTypeB;
import jp.drasavia.ui.card.CardListTypeA;
import jp.drasavia.ui.card.CardNoticeTypeA;
import jp.drasavia.ui.card.CardNoticeTypeB;
import jp.drasavia.ui.card.CardQuadrupleTypeA;
import jp.drasavia.ui.card.CardRankTypeA;
import jp.drasavia.ui.card.CardRankTypeB;
import jp.drasavia.ui.card.CardRankTypeC;
import jp.drasavia.ui.card.CardReviewTypeA;
import jp.drasavia.ui.card.CardScreenTypeA;
import jp.drasavia.ui.card.CardTagTypeA;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends BaseFragment implements EventManager.IEventListener {
    public static final int version = 6;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced by a new instance on every accepted home response, and set to null in
     * onDestroyView.
     */
    private RecyclerViewListAdapter mRecyclerAdapter;
    // Indexed by the "cardtype" value of each card in the home response
    public static Class<?>[] listCardType = {
            BaseCardView.class,              //0
            CardBannerTop.class,             //1.
            CardHorizontalTypeA.class,       // 2.
            CardListTypeA.class,             // 3.
            CardBannerTypeA.class,           // 4.
            CardNoticeTypeA.class,           // 5.
            CardHorizontalTypeB.class,       // 6.
            CardShareBottom.class,           // 7.
            CardRankTypeA.class,             // 8.
            CardBannerTypeB.class,           // 9.
            CardWebviewTypeA.class,          // 10.
            CardRankTypeB.class,             // 11.
            CardHistoryTypeA.class,          // 12.
            CardMovieTypeA.class,            // 13.
            CardMovieTypeB.class,            // 14
            CardNoticeTypeB.class,           // 15
            CardMovieTypeB.class,            // 16
            CardScreenTypeA.class,           // 17
            CardReviewTypeA.class,           // 18
            BaseCardView.class,              // 19.
            BaseCardView.class,              // 20.
            CardBannerTypeA.class,           // 21.
            BaseCardView.class,              // 22.
            CardUpdateTypeA.class,           // 23.
            CardQuadrupleTypeA.class,        // 24.
            CardRankTypeC.class,             // 25.
            CardTagTypeA.class,              // 26.
    };

    /**
     * Creates the fragment with an empty argument bundle, so nothing is passed in through
     * arguments.
     */
    public static final MainHomeFragment newInstance(Context context) {
        MainHomeFragment f = new MainHomeFragment();
        Bundle bundle = new Bundle();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Shows the bookshelf, ranking, search and gacha items and attaches a click listener to
        // each. Each listener logs its own NClickUtil tag before it opens its screen or the gacha
        // dialog.
        menu.findItem(R.id.bookshelf_icon_menu).setVisible(true);
        menu.findItem(R.id.bookshelf_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu action runs only when DrasaviaUtil.enableClickFastCheck() allows it; the
                // item is reported handled either way.
                if (DrasaviaUtil.enableClickFastCheck()) {
                    NClickUtil.nclick("tw.BookshelfMain", "", "", "");
                    ActivityUtil.startActivity(getActivity(), BookshelfMainActivity.class);
                }
                return true;
            }
        });
        menu.findItem(R.id.ranking_icon_menu).setVisible(true);
        menu.findItem(R.id.ranking_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (DrasaviaUtil.enableClickFastCheck()) {
                    NClickUtil.nclick("tw.weekList.comicRankMore", "", "", "");
                    ActivityUtil.startActivity(getActivity(), RankingActivity.class);
                }
                return true;
            }
        });
        menu.findItem(R.id.search_icon_menu).setVisible(true);
        menu.findItem(R.id.search_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (DrasaviaUtil.enableClickFastCheck()) {
                    NClickUtil.nclick("tw.weekList.SearchButton", "", "", "");
                    ActivityUtil.startActivity(getActivity(), ToonSearchActivity.class);
                }
                return true;
            }
        });

        menu.findItem(R.id.gacha_icon_menu).setVisible(true);
        menu.findItem(R.id.gacha_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (DrasaviaUtil.enableClickFastCheck()) {
                    NClickUtil.nclick("tw.gacha.menu", "", "", "");
                    GachaEventFragment.visibleGacha(getActivity());
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Invalidating the options menu makes the host rebuild it, so onCreateOptionsMenu runs
        // again and all four items are shown and wired each time the fragment resumes.
        getActivity().invalidateOptionsMenu();
        // Passes resume to the reward ad object; onPause passes the matching pause, so the two
        // calls stay paired with the fragment lifecycle.
        AdfurikunMovieNativeRewardManager.Companion.getInstance().getMReward().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdfurikunMovieNativeRewardManager.Companion.getInstance().getMReward().onPause();
    }

    /**
     * Shared by every card built in onCreateViewHolder. url must not be null, because length() is
     * called on it directly; an empty url does nothing.
     */
    BaseCardView.OnCardClickListener clickListener = new BaseCardView.OnCardClickListener() {
        @Override
        public void onClick(String url, String sno) {
            if (url.length() > 0) {

                if (DrasaviaUtil.enableClickFastCheck()) {
                    if (!TextUtils.isEmpty(sno)) {
                        // The content id is logged only when it is non-empty; the navigation below
                        // runs either way.
                        NClickUtil.nclick("tw.Home.cardContent", "", "", sno);
                    }
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        ActivityUtil.startActivityWebviewNoAuthOutBrowser(MainHomeFragment.this.getContext(), url);
                    } else {
                        ActivityUtil.startUrlScheme(MainHomeFragment.this.getContext(), url);
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private int screenHeight = 0;
    private boolean hasFloatingBanner = false;
    private RecyclerView.OnScrollListener mScrollListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_card_page_view, container, false);
        // Without this call the fragment would not receive onCreateOptionsMenu, and the toolbar
        // items would stay hidden.
        setHasOptionsMenu(true);
        screenHeight = DisplayUtil.getScreenHeight(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.main_card_home_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The refresh gesture is allowed only when MainActivity says the list is in a
                // state that permits a page refresh. This is checked again on every scroll step,
                // so the gesture stays in step with the list position.
                mSwipeRefreshLayout.setEnabled(((MainActivity) getActivity()).enablePageRefresh(mRecyclerView));
                if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
                    return;
                }
                // A positive dy means the content moved up as the user scrolled down, so the
                // floating view is hidden. A zero or negative dy shows it again. The floating
                // toggle is set to (false, false) in both branches.
                if (dy > 0) {
                    openLoginBonus(false);
                    ((MainActivity) getActivity()).setShowFloatingToggle(false,false);
                } else {
                    openLoginBonus(true);
                    ((MainActivity) getActivity()).setShowFloatingToggle(false,false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking again when the scroll state changes catches the final position after a
                // fling, which onScrolled alone might not report.
                boolean enablePageRefresh = ((MainActivity) getActivity()).enablePageRefresh(mRecyclerView);
                mSwipeRefreshLayout.setEnabled(enablePageRefresh);
            }
        });


        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always asks for a fresh home response. The new cards arrive later through
                // the "responsehome" event rather than from this call.
                RequestManager.instance.requestHome(true);
                // The spinner is stopped after 1000 ms whether or not the response has come back.
                // The null check covers the case where onDestroyView cleared the field during that
                // second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        // All four events are registered, but onEventListener acts only on "responsehome" and
        // "homecardremove". "login" and "logout" match no case and are ignored.
        EventManager.instance.addEventListener("responsehome", this, true);
        EventManager.instance.addEventListener("homecardremove", this, true);

        EventManager.instance.addEventListener("login", this, true);
        EventManager.instance.addEventListener("logout", this, true);
        // An empty string sends createView down its request path, so the first cards come from the
        // "responsehome" event.
        createView("");

        // Sets up the reward ad with the configured ID. The matching onDestroy call is at the end
        // of onDestroyView.
        AdfurikunMovieNativeRewardManager.Companion.initNativeAdViewReward(
                Constant.adfurikinMovieRewardID
                ,getActivity()
        );

        return view;
    }


    /**
     * Takes a null or empty string as a request to load data, and any other string as a home
     * response to show. The progress indicator is shown at the start and hidden at the end on both
     * paths.
     */
    private void createView(String data){
        ProgressManager.getIns().showProgress(getActivity());
        // The order of the checks does not matter for safety here, since "".equals(null) returns
        // false before data == null is tested.
        if("".equals(data) || data == null) {
            RequestManager.instance.requestHome(true);
        }
        else {
            JSONObject json = null;
            try {
                // Text that is not valid JSON leaves json null, so the block below is skipped and
                // the current list stays as it is.
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Only a response whose "result" is 200 and whose data holds a non-empty "cards"
                // array replaces the list. A non-numeric "result" throws JSONException, which is
                // caught below and changes nothing.
                if (json != null && json.has("result") && json.getInt("result") == 200) {
                    if (json.has("data")) {
                        JSONObject jsonData = json.getJSONObject("data");
                        if (jsonData.has("cards")) {
                            JSONArray arr = JSONUtil.sort(jsonData.getJSONArray("cards"), "cardorder");
                            int len = arr.length();
                            if (len > 0) {
                                // A new adapter is built instead of updating the old one, so each
                                // refresh rebuilds every card holder from the sorted array.
                                mRecyclerAdapter = new RecyclerViewListAdapter(arr);
                                mSwipeRefreshLayout.setRefreshing(false);
                                mRecyclerView.setAdapter(mRecyclerAdapter);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ProgressManager.getIns().hideProgress();
    }

    /**
     * Holds the cards as a list of JSONObject. Each card's "cardtype" is its view type, and
     * onCreateViewHolder uses that type as an index into listCardType.
     */
    class RecyclerViewListAdapter extends RecyclerView.Adapter<BaseCardView> {
        public ArrayList<JSONObject> jsonlist = new ArrayList<>();

        public RecyclerViewListAdapter(JSONArray jsonArray) {
            // An entry that is not a JSON object is logged and skipped. A skipped entry moves
            // every later card one position earlier than its index in the array.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    jsonlist.add(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public BaseCardView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every card type shares the card_base_view layout, and the chosen class fills it in.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_base_view, viewGroup, false);
            BaseCardView baseCard = null;
            // The view type indexes listCardType; for example, type 8 gives CardRankTypeA, and
            // type 27 or higher fails this check. A negative type passes the check but throws on
            // the array read; the catch-all handler takes it, and the code falls back to the plain
            // card.
            if (listCardType.length > viewType) {
                try {
                    Class<?> cls = listCardType[viewType];
                    // Every class in listCardType must have a public (Context, View) constructor.
                    // Otherwise NoSuchMethodException is logged and the plain card is used.
                    Constructor<?> ct = cls.getConstructor(new Class[]{Context.class, View.class});
                    baseCard = (BaseCardView) ct.newInstance(new Object[]{getContext(), view});
                    baseCard.isStoreType = false;
                    baseCard.setOnCardClickListener(clickListener);
                    return baseCard;
                } catch (java.lang.InstantiationException e) {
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
            // The fallback card gets no click listener and no isStoreType setting, so it cannot
            // start navigation through clickListener.
            return new BaseCardView(getActivity(), view);
        }

        @Override
        public void onViewRecycled(final BaseCardView holder) {
            // Lets the card release what it holds before RecyclerView reuses the holder for
            // another position.
            holder.onDestroy();
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(final BaseCardView holder) {
            holder.onViewAttachedToWindow();
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(final BaseCardView holder) {
            holder.onViewDetachedFromWindow();
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onBindViewHolder(BaseCardView holder, int position) {
            holder.setData(jsonlist.get(position));
            // Only the last card has its bottom margin hidden. Every other card keeps whatever
            // margin the card sets itself.
            if (position == getItemCount() - 1) {
                holder.setVisibleCardBottomMargin(false);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 after destroy() has set the list to null.
            return jsonlist != null ? jsonlist.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            try {
                JSONObject obj = jsonlist.get(position);
                if (obj.has("cardtype")) {
                    // A card with no "cardtype", or one that is not an integer, falls through to
                    // the default type 0. Type 0 maps to the plain BaseCardView at index 0.
                    return obj.getInt("cardtype");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.getItemViewType(position);
        }

        /**
         * Clears and drops the card list, after which getItemCount reports 0. onDestroyView calls
         * this only after the adapter has been detached from the RecyclerView.
         */
        public void destroy() {
            if (jsonlist != null) {
                jsonlist.clear();
                jsonlist = null;
            }
        }
    }

    /**
     * Does nothing when the fragment is not attached to a MainActivity; otherwise it shows or
     * hides MainActivity's floating view.
     */
    private void openLoginBonus(boolean isOpen){
        if(getActivity() == null || !(getActivity() instanceof MainActivity))
            return;
        ((MainActivity) getActivity()).setShowFloatingView(isOpen);
    }

    @Override
    public void onEventListener(String cmd, Object data) {
        switch (cmd) {
            case "responsehome":
                // The event data is turned into a string and parsed by createView; the event data
                // must not be null.
                createView(data.toString());
                break;
            case "homecardremove":
                try {
                    // The event data is read as a list position. For example, removing position 2
                    // from 5 cards leaves 4 cards and calls notifyItemRangeChanged(2, 4), so the
                    // cards after it rebind with their new positions. A non-numeric value, a
                    // position out of range or a missing adapter throws, and the exception is
                    // logged and ignored.
                    int postion = Integer.parseInt(data.toString());
                    mRecyclerAdapter.jsonlist.remove(postion);
                    mRecyclerAdapter.notifyItemRemoved(postion);
                    mRecyclerAdapter.notifyItemRangeChanged(postion, mRecyclerAdapter.jsonlist.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the events added in onCreateView from reaching the released views.
        EventManager.instance.removeEventListener(this);
        // Tells other listeners that the home view is gone, after this fragment has stopped
        // listening itself.
        EventManager.instance.dispatcher("mainhomedestroy");

        if (mRecyclerView != null) {
            try {
                // Detaching the adapter first lets the RecyclerView release its card holders
                // through the adapter callbacks above. This happens before destroy() empties the
                // list those holders were bound from.
                mRecyclerView.setAdapter(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecyclerView.setOnScrollListener(null);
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
        AdfurikunMovieNativeRewardManager.Companion.onDestroy();
    }
}
