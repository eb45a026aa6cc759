/*
 * Shows the home screen as a RecyclerView of cards built from a JSON response delivered by event.
 * The first createView call passes empty text, which only sets Refresher's loading state. The
 * "responsehome" event then hands the response text to onEventListener, which calls createView
 * again to parse it, show any floating banner in MainActivity, sort the cards by "cardorder" and
 * install a new CardAdapter. The adapter uses each card's "cardtype" as an index into listCardType
 * and builds that class through reflection, falling back to BaseCardView. Pull-to-refresh starts a
 * reload the same way, and scrolling turns the swipe gesture and the activity's floating image on
 * and off.
 */
package jp.drasavia.ui.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Preferences;
import jp.drasavia.manager.Refresher;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.AppState;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.ScreenUtil;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.util.ImageUtils;
import jp.drasavia.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.activity.DialogActivity;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.main.fragment.home.BaseCardView;
import jp.drasavia.ui.card.CardBannerTop;
import jp.drasavia.ui.main.fragment.home.CardBannerTypeA;
import jp.drasavia.ui.card.CardBannerTypeB;
import jp.drasavia.ui.main.fragment.home.CardHistoryTypeA;
import jp.drasavia.ui.card.CardHorizontalTypeA;
import jp.drasavia.ui.card.CardHorizontalTypeB;
import jp.drasavia.ui.card.CardListTypeA;
import jp.drasavia.ui.main.fragment.home.CardMovieTypeA_New;
import jp.drasavia.ui.main.fragment.home.CardMovieTypeB;
import jp.drasavia.ui.main.fragment.home.CardNoticeTypeA;
import jp.drasavia.ui.main.fragment.home.CardNoticeTypeB;
import jp.drasavia.ui.main.fragment.home.CardRankTypeA;
import jp.drasavia.ui.main.fragment.home.CardRankTypeB;
import jp.drasavia.ui.main.fragment.home.CardShareBottom;
import jp.drasavia.ui.main.fragment.home.CardWebviewTypeA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class MainHomeFragment extends BaseFragment implements AppPrefs.EventListener {

    public static final int version = 2;

    /**
     * The array index is the card's view type: getItemViewType returns "cardtype", so a card with
     * cardtype 5 is built as CardNoticeTypeA. Cards without a cardtype get view type 0 and are
     * built as BaseCardView.
     */
    public static Class<?>[] listCardType = new Class<?>[]{
            BaseCardView.class,
            CardBannerTop.class,		    // Card_type 1
            CardHorizontalTypeA.class,      // Card_type 2
            CardListTypeA.class, 	        // Card_type 3
            CardBannerTypeA.class,          // Card_type 4
            CardNoticeTypeA.class,          // Card_type 5
            CardHorizontalTypeB.class,      // Card_type 6
            CardShareBottom.class,          // Card_type 7
            CardRankTypeA.class,           // Card_type 8
            CardBannerTypeB.class,          // Card_type 9
            CardWebviewTypeA.class,         // Card_type 10
            CardRankTypeB.class,            // Card_type 11
            CardHistoryTypeA.class,         // Card_type 12
            CardMovieTypeA_New.class,       // Card_type 13
            CardMovieTypeB.class,           // Card_type 14
            CardNoticeTypeB.class,           // Card_type 15
            CardMovieTypeB.class,           // Card_type 16
    };

    public static final int cardcnt = 16;

    private RecyclerView mRecyclerView;

    /**
     * Attaches an empty argument bundle, so no state is passed in through arguments.
     */
    public static final MainHomeFragment newInstance(final Context ctx) {

        final MainHomeFragment fragment = new MainHomeFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the bookshelf and notice items and hides ranking and search. It then sends the
     * "mainmenubadgenumupdate" event and sets AppState.badgeCount to zero.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.bookshelf_icon_menu).setVisible(true);
        menu.findItem(R.id.notice_icon_menu).setVisible(true);
        menu.findItem(R.id.ranking_icon_menu).setVisible(false);
        menu.findItem(R.id.search_icon_menu).setVisible(false);

        AppPrefs.analyticsLogger.notifyEvent("mainmenubadgenumupdate");
        AppState.badgeCount = 0;
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int screenHeight = 0;

    private boolean hasFloatingBanner = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_card_page_view, container, false);

        setHasOptionsMenu(true);
        screenHeight = ScreenUtil.getScreenHeight(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.main_card_home_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter content changes do not change its own size.
        mRecyclerView.setHasFixedSize(true);

        // Swipe-to-refresh is enabled only while MainActivity reports the list scrolled to the
        // top, so a downward drag in the middle of the list scrolls instead of refreshing.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                boolean bool = ((MainActivity) getActivity()).isScrolledToTop(mRecyclerView);
                mSwipeRefreshLayout.setEnabled(bool);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean bool = ((MainActivity) getActivity()).isScrolledToTop(mRecyclerView);
                mSwipeRefreshLayout.setEnabled(bool);

                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // A positive dy (moving toward later items) hides the floating image; zero or
                    // negative dy shows it.
                    if (dy > 0) {
                        ((MainActivity) getActivity()).setFloatingImageVisible(false, false);
                    }
                    else {
                        ((MainActivity) getActivity()).setFloatingImageVisible(true, false);
                    }
                }
                mRecyclerView.requestLayout();
                mRecyclerView.invalidate();
            }
        });

        // Pull to refresh requests the home data again
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_date_swipelayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.comic, R.color.novel_common);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sets the loading state to start a reload; the new data comes back through the
                // "responsehome" event. The spinner is cleared after a fixed 1000 ms, independent
                // of that response.
                Refresher.loadingState.setLoading(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // Subscribes to both events, but onEventListener acts only on "responsehome".
        AppPrefs.analyticsLogger.addListener("responsehome", this, true);
        AppPrefs.analyticsLogger.addListener("actionbarclick", this, true);
        // Empty text only starts a load; the cards are built when "responsehome" calls createView
        // again with the response.
        createView("");
        return view;
    }

    class CardAdapter extends RecyclerView.Adapter {
        private JSONArray cards = null;

        public CardAdapter(JSONArray cards) {
            this.cards = cards;
            notifyDataSetChanged();
        }

        /**
         * Missing "cardtype" or a JSON error falls back to the superclass's default type, 0, which
         * onCreateCard maps to BaseCardView.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                JSONObject card = cards.getJSONObject(position);
                if (card.has("cardtype")) {
                    return card.getInt("cardtype");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateCard returns a BaseCardView or a subclass in every
            // path.
            onBindCard((BaseCardView) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = onCreateCard(parent, viewType);
            return viewHolder;
        }

        /**
         * If the first card has cardtype 1, the card at position 1 loses its top margin; otherwise
         * the last card loses its bottom margin. With the two cards [type 1, type 3], position 1
         * takes the first branch, so its bottom margin stays even though it is last.
         */
        public void onBindCard(BaseCardView cardView, int position) {
            try {
                cardView.setData(cards.getJSONObject(position));
                if (position == 1 && cards.getJSONObject(0).getInt("cardtype") == 1) {
                    cardView.setVisiblTopMargin(false);
                }
                else {
                    int pos = getItemCount() - 1;
                    if (hasFloatingBanner) {
                    }
                    if (position == pos) {
                        cardView.setVisibleBottomMargin(false);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null array counts as no items.
            return cards != null ? cards.length() : 0;
        }

        /**
         * Every card type inflates the same card_base_view layout. A viewType past the end of
         * listCardType gives a BaseCardView. Otherwise reflection looks up a public (Context,
         * View) constructor, and any reflective failure is printed and also ends in a
         * BaseCardView.
         */
        public BaseCardView onCreateCard(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_base_view, parent, false);
            if (listCardType.length <= viewType) {
                return new BaseCardView(getActivity(), view);
            }
            try {
                Constructor<?> cot = listCardType[viewType].getConstructor(Context.class, View.class);
                return (BaseCardView) cot.newInstance(getContext(), view);
            }
            catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            catch (SecurityException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return new BaseCardView(getActivity(), view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends "mainhomedestroy" when the fragment's view is torn down.
        AppPrefs.analyticsLogger.notifyEvent("mainhomedestroy");
    }

    /**
     * Bookshelf logs a tracking hit and then opens BookshelfMainActivity; notice sends
     * "actionbarclick" with 4. Both cases then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.bookshelf_icon_menu:
                TrackingLogger.track("tw.BookshelfMain", "", "", "");
                Navigator.startActivity(getActivity(), BookshelfMainActivity.class);
                break;
            case R.id.notice_icon_menu:
                AppPrefs.analyticsLogger.sendEvent("actionbarclick", 4);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the home tutorial image in DialogActivity when the stored "mainhomeView" flag in
        // "tutorial.dat" reads true.
        if (Preferences.deviceStorage.readBoolean("tutorial.dat", "mainhomeView", true, false)) {
            DialogActivity.show(getActivity(), ImageUtils.loadBitmap(getActivity(), R.drawable.tutorial_home), true, true);
        }
    }

    /**
     * Shows the progress view for the duration of the call. A non-empty response is parsed once,
     * and the banner and card steps sit in separate try blocks, so a JSON error in the banner does
     * not stop the card list. A parse failure leaves main null and skips both steps.
     */
    private void createView(String text) {
        // Show progress view
        ProgressView.show(getActivity());
        // Data acquisition
        if ("".equals(text) || (text == null)) {
            Refresher.loadingState.setLoading(true);
        } else {
            JSONObject main = null;
            try {
                main = new JSONObject(text);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                if (main != null) {
                    if (main.has("result") && main.getInt("result") == 200) {
                        // The banner is shown only when AppConfig.debug is false and the host is a
                        // MainActivity; hasFloatingBanner records that it was shown.
                        if (main.has("floatingbanner") && !AppConfig.debug) {

                            if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
                                JSONObject banner = main.getJSONObject("floatingbanner");
                                if (banner != null) {
                                    ((MainActivity) getActivity()).showFloatingBanner(banner);
                                    hasFloatingBanner = true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                if (main != null && main.has("result") && main.getInt("result") == 200) {
                    if (main.has("data")) {
                        JSONObject data = main.getJSONObject("data");
                        if (data.has("cards")) {
                            // DisplayUtil orders the cards by their "cardorder" field. An empty
                            // result leaves any previous adapter, and the cards it shows, in
                            // place.
                            JSONArray cardlist = DisplayUtil.sortByOrder(data.getJSONArray("cards"), "cardorder");

                            if (cardlist.length() > 0) {
                                // Each successful response replaces the adapter instead of
                                // updating the old one.
                                mRecyclerView.setAdapter(new CardAdapter(cardlist));
                            }
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        // Runs after either branch; in the empty-text branch it follows right after the load
        // request.
        ProgressView.hideAll();
    }

    @Override
    public void onEventListener(String event, Object value) {
        // The value's toString() supplies the JSON text; other events, including "actionbarclick",
        // match no case and are ignored.
        switch (event) {
            case "responsehome":
                createView(value.toString());
                break;
        }
    }
}
