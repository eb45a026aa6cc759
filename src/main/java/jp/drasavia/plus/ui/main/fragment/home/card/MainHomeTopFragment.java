/*
 * Builds the home screen as a vertical list of cards from the JSON home response, and ties that
 * list to the launcher and video ad header above it. The response comes from
 * RequestManager.requestHome and arrives back as a "responsehome" event. createView then sorts the
 * "cards" array by "cardorder" and hands it to the adapter. The adapter turns each card's
 * "cardtype" number into a class from listCardType and builds it by reflection. The ad type
 * decides whether list scrolling starts locked; later ad events unlock scrolling, re-enable
 * pull-to-refresh and set the ad layout's scroll flags. Event listeners live from onAttach to
 * onDetach, and views and adapter are released in onDestroyView.
 */
package jp.drasavia.plus.ui.main.fragment.home.card;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.ad.launcher.ADManager;
import jp.drasavia.plus.ad.views.LauncherADFragmentLayout;
import jp.drasavia.plus.core.GlobalConfig;
import jp.drasavia.plus.manager.LoginEventManager;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.main.fragment.home.AdAppBarController;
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

public class MainHomeTopFragment extends BaseFragment implements EventManager.IEventListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerViewListAdapter mRecyclerAdapter;
    /**
     * Its isScrollEnabled flag locks vertical scrolling while a motion-video ad is the ad type,
     * and it stays locked until an ad event sets it back to true.
     */
    private CustomLayoutManager recyclerViewLayoutManager;
    private LauncherADFragmentLayout launcherADFragmentLayout;
    private AdAppBarController appbar_layout;
    public static final int version = 6;
    /**
     * A card's "cardtype" value is used as an index here: getItemViewType returns it and
     * onCreateViewHolder builds listCardType[viewType]. For example, cardtype 2 gives
     * CardHorizontalTypeA and cardtype 0 gives BaseCardView. Reordering entries changes which
     * class each server type maps to. Each class needs a public (Context, View) constructor, or
     * the adapter falls back to a plain BaseCardView.
     */
    public static Class[] listCardType = {
            BaseCardView.class,
            CardBannerTop.class,
            CardHorizontalTypeA.class,
            CardListTypeA.class,
            CardBannerTypeA.class,
            CardNoticeTypeA.class,
            CardHorizontalTypeB.class,
            CardShareBottom.class,
            CardRankTypeA.class,
            CardBannerTypeB.class,
            CardWebviewTypeA.class,
            CardRankTypeB.class,
            CardHistoryTypeA.class,
            CardMovieTypeA.class,
            CardMovieTypeB.class,
            CardNoticeTypeB.class,
            CardMovieTypeB.class,
            CardScreenTypeA.class,
            CardReviewTypeA.class,
            BaseCardView.class,
            BaseCardView.class,
            CardBannerTypeA.class,
            CardMenuTypeA.class,
            CardUpdateTypeA.class,
            CardQuadrupleTypeA.class,
            CardRankTypeC.class,
            CardTagTypeA.class,};

    /**
     * Attaches an empty argument Bundle; the fragment reads nothing from it.
     */
    public static final MainHomeTopFragment newInstance() {
        MainHomeTopFragment f = new MainHomeTopFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    /**
     * Hides the ranking and bookshelf items and shows search and gacha. Both click handlers log an
     * nclick and act only when enableClickFastCheck() passes. They return true, so the click is
     * consumed even when that check blocks it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.ranking_icon_menu).setVisible(false);
        menu.findItem(R.id.search_icon_menu).setVisible(true);
        menu.findItem(R.id.search_icon_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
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
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (DrasaviaUtil.enableClickFastCheck()) {
                    NClickUtil.nclick("tw.gacha.menu", "", "", "");
                    GachaEventFragment.visibleGacha(getActivity());
                }
                return true;
            }
        });
        menu.findItem(R.id.edit_bookshelf).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the menu to be rebuilt, so onCreateOptionsMenu reapplies this fragment's item
        // visibility whenever it comes back to the front.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no ad type there is no "launcheradcomplete" event to trigger checkAD, so it runs
        // here right after the view exists.
        if (ADManager.getIns().isTypeNone()) {
            checkAD();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.main_card_page_view, container, false);
        setHasOptionsMenu(true);

        // screenHeight is stored here from the current display height.
        screenHeight = DisplayUtil.getScreenHeight(getActivity());

        appbar_layout = v.findViewById(R.id.appbar_ad);
        launcherADFragmentLayout = v.findViewById(R.id.main_card_home_view_launcher_ad);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.main_card_home_recyclerview);

//      スクロールを検知するスクロールリスナーを、RVに登録する。
        mRecyclerView.setHasFixedSize(true);
        // The shared scroll listener only comes from MainActivity; under any other host the list
        // gets no scroll listener.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                mRecyclerView.addOnScrollListener(((MainActivity) getActivity()).getListener());
            }
        }

//      スクロール可否を切り替えられるLayoutManagerを、RVに登録する。
        recyclerViewLayoutManager = new CustomLayoutManager(getContext());
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.main_date_swipelayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.comic);
        // Pull-to-refresh sends a new home request and hides the spinner after 1000 ms, whether or
        // not the response has arrived. The null check covers the view being destroyed before the
        // delay ends, because onDestroyView nulls the field.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestManager.instance.requestHome(true);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        ADManager.getIns().bringInFragmentOfCreate(getActivity(), getContext(), launcherADFragmentLayout, 0, false);

        // Type 1 hands the app bar to the motion-video controller. Any other type uses the
        // keep-video controller and applies the ad layout scroll flag at once, instead of waiting
        // for an ad event.
        if (ADManager.getIns().getType() == 1) {
            ADManager.getIns().getMotionVideoAdController().homeAdPlayController(appbar_layout);
        } else {
            ADManager.getIns().getKeepVideoAdController().homeAdPlayController(appbar_layout);
            setADFragmentLayoutScrollEnable();
        }

        appbar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The header ad plays only while the app bar is fully expanded (offset 0) and
                // pauses as soon as it is collapsed by any amount.
                if (verticalOffset == 0) {
                    appbar_layout.homeAdResume();
                }
                else {
                    appbar_layout.homeAdPause();
                }
            }
        });

        // For motion-video ads the list cannot scroll until "launcheradcomplete" or
        // "launchscreendestory" sets the flag back to true.
        if (ADManager.getIns().isTypeMotionVideo()) {
            recyclerViewLayoutManager.isScrollEnabled = false;
        } else {
            recyclerViewLayoutManager.isScrollEnabled = true;
        }

        // An empty response makes createView send a request instead of parsing; the data returns
        // through the "responsehome" event.
        createView("");
        return v;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Every listener added here is removed in onDetach. Events can arrive while the view is
        // destroyed, which is why the handlers check for null views.
        EventManager.instance.addEventListener("responsehome", this, true);
        EventManager.instance.addEventListener("homecardremove", this, true);
        EventManager.instance.addEventListener("login", this, true);
        EventManager.instance.addEventListener("logout", this, true);

        EventManager.instance.addEventListener("launcheradcomplete", this, true);
        EventManager.instance.addEventListener("launchscreendestory", this, true);
        EventManager.instance.addEventListener("customadclose", this, true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventManager.instance.removeEventListener("responsehome", this);
        EventManager.instance.removeEventListener("homecardremove", this);
        EventManager.instance.removeEventListener("login", this);
        EventManager.instance.removeEventListener("logout", this);

        EventManager.instance.removeEventListener("launcheradcomplete", this);
        EventManager.instance.removeEventListener("launchscreendestory", this);
        EventManager.instance.removeEventListener("customadclose", this);
    }

    /**
     * Parses a home response and installs a new adapter only when "result" is 200, "data.cards"
     * exists and is non-empty, and the views still exist. In every other case the current list
     * stays on screen. The progress indicator is shown at the start and hidden at the end on both
     * the request path and the parse path.
     */
    private void createView(String response) {

        ProgressManager.getIns().showProgress(getActivity());
        JSONObject stobj = null;

        // A null response is treated the same as an empty one and triggers a fresh request.
        if ("".equals(response) || response == null) {
            RequestManager.instance.requestHome(true);
        } else {
            try {
                // A parse failure leaves stobj null, so the checks below skip the update instead
                // of throwing.
                stobj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (stobj != null && stobj.has("result") && 200 == stobj.getInt("result")) {

                    if (stobj.has("data")) {
                        JSONObject data = stobj.getJSONObject("data");

                        if (data.has("cards")) {
                            // The cards go through JSONUtil.sort with key "cardorder" before they
                            // become adapter rows, so adapter positions follow that sorted order.
                            JSONArray cards = JSONUtil.sort(data.getJSONArray("cards"), "cardorder");
                            if (cards.length() > 0 && mRecyclerView != null && mSwipeRefreshLayout != null) {
                                mRecyclerAdapter = new RecyclerViewListAdapter(cards);
                                // Stops any pull-to-refresh spinner still showing once real data
                                // has been applied.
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

    private void openLoginBonus(boolean show) {
        // Forwards the flag to MainActivity's floating view; under any other host it does nothing.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setShowFloatingView(show);
            }
        }
    }

    @Override
    public void onEventListener(String type, Object obj) {
        switch (type) {
            case "responsehome":
                // The event payload is turned into a string and parsed by createView; a null
                // payload here would throw.
                createView(obj.toString());
                break;
            case "homecardremove":
                try {
                    // The payload is the adapter position of the card to drop. For example,
                    // removing position 2 of 5 leaves 4 rows and rebinds rows from 2 onward, so
                    // the new last row hides its bottom margin. A bad number, an out-of-range
                    // index or a missing adapter is caught and printed, and the list is left
                    // unchanged.
                    int i = Integer.parseInt(obj.toString());
                    mRecyclerAdapter.jsonlist.remove(i);
                    mRecyclerAdapter.notifyItemRemoved(i); // remove 애니메이션을 불러줄 수 있다고 함.
                    mRecyclerAdapter.notifyItemRangeChanged(i, mRecyclerAdapter.jsonlist.size()); // 지워진 카드 아래 카드들을 갱신해주어야 한다고 함
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "launcheradcomplete":
                // The launcher ad has finished, so scrolling is unlocked for every ad type. Only
                // non-motion-video types also enable login events and run checkAD.
                recyclerViewLayoutManager.isScrollEnabled = true;
                if (!ADManager.getIns().isTypeMotionVideo()) {
                    LoginEventManager.getIns().setIsEnable(true);
                    checkAD();
                }
                setADFragmentLayoutScrollEnable();
                break;

            case "launchscreendestory":
                if (recyclerViewLayoutManager != null)
                    recyclerViewLayoutManager.isScrollEnabled = true;
                setADFragmentLayoutScrollEnable();
                break;

            // Re-enables the pull-to-refresh that checkAD disables while a keep-video ad is
            // showing.
            case "customadclose":
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(true);
                    setADFragmentLayoutScrollEnable();
                }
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
        // Other components are notified before the views are torn down.
        EventManager.instance.dispatcher("mainhomedestroy");
        if (mRecyclerView != null) {
            try {
                // Detaching the adapter before nulling the field lets the RecyclerView let go of
                // its card holders. Any exception during that step is only printed.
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
            // After destroy the adapter's list is null, so getItemCount reports 0 if anything
            // still queries it.
            mRecyclerAdapter.destroy();
            mRecyclerAdapter = null;
        }
    }

    /**
     * Holds one JSONObject per row. Each row's view type is its "cardtype", and all rows share the
     * fragment's click listener.
     */
    class RecyclerViewListAdapter extends RecyclerView.Adapter<BaseCardView> {
        public ArrayList<JSONObject> jsonlist = new ArrayList<JSONObject>();

        public RecyclerViewListAdapter(JSONArray _data) {
            // Elements that are not JSON objects are skipped with a stack trace, so the row count
            // can be smaller than the array length.
            for (int i = 0; i < _data.length(); i++) {
                try {
                    jsonlist.add(_data.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public BaseCardView onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 형태의 아이템 뷰를 위한 뷰홀더 객체 생성하며, 주로 위해서 inflate 시킨다.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_base_view, parent, false);

            // Every card type inflates the same card_base_view layout and receives it through its
            // constructor. A negative viewType passes this length test, but the array access then
            // throws and is caught by the final catch, so it also falls back to BaseCardView.
            if (listCardType.length > viewType) {
                try {
                    Constructor constructor = listCardType[viewType].getConstructor(Context.class, View.class);
                    BaseCardView baseCard = (BaseCardView) constructor.newInstance(getContext(), v);
                    // isStoreType is set to false for every card built here, and each card is
                    // given the fragment's clickListener.
                    baseCard.isStoreType = false;
                    baseCard.setOnCardClickListener(clickListener);
                    return baseCard;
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
            // 해당 viewType 카드를 만들 수 없으면 기본 카드뷰를 반환
            return new BaseCardView(getActivity(), v);
        }

        @Override
        public void onViewRecycled(@NonNull BaseCardView nonView) {
            // The card releases its own resources before RecyclerView reuses the holder for
            // another row.
            nonView.onDestroy();
            super.onViewRecycled(nonView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull BaseCardView holder) {
            holder.onViewAttachedToWindow();
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull BaseCardView holder) {
            holder.onViewDetachedFromWindow();
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onBindViewHolder(BaseCardView baseCardView, int position) {
            // onCreateViewHolder 에서 생성된 뷰 홀더에 실제 data를 할당. View holder와 data를 binding
            baseCardView.setData(jsonlist.get(position));
            // Only the final row hides its bottom margin; getItemCount is read at bind time, so
            // this follows the list's current size.
            if (position == getItemCount() - 1) {
                baseCardView.setVisibleCardBottomMargin(false);
            }
        }

        @Override
        public int getItemCount() {
            // 전체 data size 리턴
            if (jsonlist != null) {
                return jsonlist.size();
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The base adapter returns 0 here, so a card without "cardtype" becomes a
            // BaseCardView. A non-integer "cardtype" throws, is printed, and also keeps 0.
            int viewType = super.getItemViewType(position);

            try {
                JSONObject item = jsonlist.get(position);
                if (item.has("cardtype")) {
                    viewType = item.getInt("cardtype");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return viewType;
        }

        public void destroy() {
            // Clears and nulls the list, so getItemCount falls back to 0 after teardown.
            if (jsonlist != null) {
                jsonlist.clear();
                jsonlist = null;
            }
        }
    }

    private RecyclerView.OnScrollListener mScrollListener = null;

    /**
     * Shared by every card built by the adapter; receives the card's target URL and its logging
     * parameter.
     */
    BaseCardView.OnCardClickListener clickListener = new BaseCardView.OnCardClickListener() {
        @Override
        public void onClick(String url, String nlogparm) {
            // Empty URLs are ignored, and a click acts only when DrasaviaUtil.enableClickFastCheck()
            // passes.
            if (url.length() > 0 && DrasaviaUtil.enableClickFastCheck()) {
                if (!TextUtils.isEmpty(nlogparm)) {
                    // The content click is logged only when a logging parameter is present.
                    NClickUtil.nclick("tw.Home.cardContent", "", "", nlogparm);
                }
                // http and https targets open through the web view helper; every other string is
                // handed to startUrlScheme.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    ActivityUtil.startActivityWebviewNoAuthOutBrowser(getContext(), url);
                } else {
                    ActivityUtil.startUrlScheme(getContext(), url);
                }
            }
        }
    };

    class CustomLayoutManager extends LinearLayoutManager {
        Boolean isScrollEnabled = true;

        public CustomLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling needs both the flag and the base manager's own check, so setting the flag
            // to false blocks vertical scrolling regardless of content.
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    private int screenHeight = 0;
    private boolean hasFloatingBanner = false;

    private void checkAD() {
        try {
            // When showKeepVideo() returns false, "homecardfragmentcreated" is announced.
            // Otherwise pull-to-refresh stays disabled until the "customadclose" event. Any
            // exception is printed, not rethrown.
            if (!ADManager.getIns().showKeepVideo()) {
                EventManager.instance.dispatcher("homecardfragmentcreated");
            } else {
                mSwipeRefreshLayout.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 設定で有効な場合、広告レイアウトのスクロールフラグをSCROLLのみにする */
    private void setADFragmentLayoutScrollEnable()
    {
        // setScrollFlags replaces every flag the layout had with SCROLL alone, so other flags on
        // the ad layout are cleared. Setting the params back applies the change. When the config
        // check returns false, the flags are left untouched.
        if (GlobalConfig.getIns().isEnableLaunchScrennADScroll(getContext())) {
            AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) launcherADFragmentLayout.getLayoutParams();
            param.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            launcherADFragmentLayout.setLayoutParams(param);
        }
    }
}
