/*
 * Hosts the app's main screen: a drawer, a toolbar with a notice badge, and a swipeable pager of
 * home and weekday pages, with a floating challenge button and a floating image banner that slide
 * in and out as pages change. onCreate builds the views and pager, shows either a one-time
 * tutorial or the banner popup, registers a push broadcast receiver and event listeners, and loads
 * an ad through VeldeTix. Page callbacks drive the floating views and toolbar colors, and
 * action-bar, push and badge events arrive through onEventListener. Deep links from the launch
 * intent are handled in onResume, and those from later intents in onNewIntent.
 */
package jp.drasavia.ui.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetix.sdk.VeldeTix;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Calendar;

import jp.drasavia.analytics.AccountApi;
import jp.drasavia.analytics.AnalyticsUtil;
import jp.drasavia.analytics.BadgeUtil;
import jp.drasavia.analytics.DisplayUtil;
import jp.drasavia.analytics.DisplayUtil2;
import jp.drasavia.analytics.Logger;
import jp.drasavia.analytics.Navigator;
import jp.drasavia.analytics.ToastUtil;
import jp.drasavia.analytics.TrackingLogger;
import jp.drasavia.manager.AppPrefs;
import jp.drasavia.manager.Preferences;
import jp.drasavia.manager.Refresher;
import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.BadgeData;
import jp.drasavia.data.animation.interpolator.DrasaviaInterpolator;
import jp.drasavia.data.animation.interpolator.SlideInterpolator;
import jp.drasavia.ui.activity.popup.BannerActivity;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.bookshelf.activity.BookshelfMainActivity;
import jp.drasavia.ui.challenge.BestChallengeActivity;
import jp.drasavia.ui.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.common.activity.DialogActivity;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.view.DrasaviaViewPager;
import jp.drasavia.ui.detailview.loader.ImageLoader;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.adapter.MainPagerAdapter;
import jp.drasavia.ui.main.drawer.DrawerView;
import jp.drasavia.ui.main.fragment.MainDateFragment;
import jp.drasavia.ui.main.fragment.MainHomeFragment;
import jp.drasavia.ui.setting.LoginActivity;
import jp.drasavia.ui.setting.NoticeActivity;
import jp.drasavia.ui.setting.RegistrationActivity;
import jp.drasavia.ui.setting.SettingActivity;
import jp.drasavia.ui.tutorial.TutorialDialog;
import jp.drasavia.ui.tutorial.TutorialPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AppPrefs.EventListener
{
    /** 遷移元記憶 */
    public static int lastActionBarEvent = -1;

    private DrawerLayout drawerLayout;
    private DrasaviaViewPager viewPager;
    private RelativeLayout floatingMenuLayout;
    private ImageView floatingMenuView;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, so badge updates check it before
     * writing.
     */
    public TextView badgeCountView;

    /**
     * Null on tablets; the visibility methods return before touching it there, so it is only used
     * on phones.
     */
    private AnimatorSet menuAnimator;

    private RelativeLayout floatingImageLayout;
    private ImageView floatingImageView;
    private AnimatorSet imageAnimator;

    /**
     * Both flags record the state last requested, not the animation's progress, so a repeated
     * request with the same value is ignored unless forced.
     */
    private boolean menuShown = false;
    private boolean imageShown = false;
    /**
     * Used only until onCreate replaces it on phones with a value based on the challenge button
     * image's height.
     */
    private int menuOffset = 200;

    private DrawerView drawerView;
    private Toolbar toolbar;
    private TabLayout tabLayout;

    /**
     * Shows the pushed message as a toast and, when the push carries a badge flag, posts a
     * "badgepush" event that onEventListener handles.
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent){
            String message = intent.getExtras().getString("message");
            boolean isBadge = intent.getExtras().getBoolean("isbadge");

            ToastUtil.show(message);

            Logger.debug("GCMIntentService isBadge" + isBadge);

            if( isBadge ){
                Logger.debug("------------Badge show event----------");
                AppPrefs.AnalyticsLogger.post("badgepush");
            }
        }

    };

    /**
     * Keeps the floating views and the toolbar and tab colors in step with the pager.
     */
    private DrasaviaViewPager.PageListener pageChangeListener = new DrasaviaViewPager.PageListener() {
      @Override
      public void onPageStart(){
      }

      @Override
      public void onPageSelected(int index) {
          // Starts hiding the challenge button on each selection, without forcing; onPageSettled
          // shows it again for pages 1 and 2.
          setFloatingMenuVisible(false, false);
      }

      @Override
      public void onPageScrolled(int index, float offset, int offsetPixel){
        // On page 0 the button is hidden; on later pages it is shown and the image banner hidden
        // while the colors blend with the swipe.
        if (index > 0) {
            setFloatingMenuVisible(true, false);
            setFloatingImageVisible(false, false);
            // Blends the primary color toward the novel color by the swipe fraction, so at offset
            // 0.5 the bar shows an even mix of both.
            int targetColor = DisplayUtil2.blendColor(getResources().getColor(R.color.primary), getResources().getColor(R.color.novel_common), offset);
            // A zero offset and zero pixel shift means no swipe is in progress, so the color snaps
            // to the exact color of the page: the novel color for page 2 and the primary color
            // otherwise.
            if (offset == 0 && offsetPixel == 0) {
                targetColor = index == 2 ? getResources().getColor(R.color.novel_common) :  getResources().getColor(R.color.primary);
            }
            toolbar.setBackgroundColor(targetColor);
            tabLayout.setBackgroundColor(targetColor);
        }
        else{
          setFloatingMenuVisible(false, false);
        }
      }

      @Override
      public void onPageSettled(int index, boolean isScrolled) {
        // Runs when a page settles, forcing the animations to restart so the floating views reach
        // their final positions even if an earlier request set the same flag.
        switch (index) {
            case 0:
                setFloatingMenuVisible(false, true);
                toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));
                Refresher.instance.setHomeEnabled(false);
                break;

            case 1:
                // Page 1 and page 2 use different button images and toolbar colors, which keeps
                // the bar matching the color the scroll blend ended on.
                floatingMenuView.setImageResource(R.drawable.bestchallenge);
                setFloatingMenuVisible(true, true);
                setFloatingImageVisible(false, true);
                toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primary));
                Refresher.instance.setChallengeEnabled(false);
                break;

            case 2:
                floatingMenuView.setImageResource(R.drawable.bestchallenge_n);
                setFloatingMenuVisible(true, true);
                setFloatingImageVisible(false, true);
                toolbar.setBackgroundColor(getResources().getColor(R.color.novel_common));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.novel_common));
                break;
            }
      }

      @Override
      public void onPageDeselected(int index, boolean isScrolled){
          // Reports the page being left, not the one being entered.
          sendPageTrack(index);
      }
    };

    /**
     * Only pages 0 and 1 are reported; any other index sends nothing.
     */
    private void sendPageTrack(int index) {
        //アナリティクス計測
        if (index == 0) {
            TrackingLogger.sendPage(0, TrackingLogger.Page.Main);
        } else if (index == 1) {
            TrackingLogger.sendPage(1, TrackingLogger.Page.Date);
        }
    }

    /**
     * A BadParcelableException thrown while changing pages is swallowed, leaving the pager on its
     * current page.
     */
    private void selectPage(int index, boolean snap) {
        try {
             viewPager.setCurrentItem(index, snap);

        } catch (BadParcelableException e) {

        }
    }

    /**
     * Opens an article screen from a link's query parameters: titleno and articleno together open
     * the detail screen, and titleno alone opens a title's article list.
     */
    private void handleDeepLink(Intent intent)
    {
        Uri uri = intent.getData();

        if(uri != null)
        {
            String titleNo = uri.getQueryParameter("titleno");
            String articleNo = uri.getQueryParameter("articleno");

            try {
            // An empty or missing titleno starts nothing.
            if(titleNo != null && !"".equals(titleNo))
            {
                if(articleNo != null && !"".equals(articleNo))
                {
                    // With titleno=12 and articleno=3 this opens the detail screen with titleNo 12
                    // and articleNo 3.
                    Intent i = new Intent(getApplicationContext(), DetailMainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("titleNo", Integer.valueOf(titleNo));
                    i.putExtra("articleNo", Integer.valueOf(articleNo));
                    startActivity(i);
                }
                else
                {
                    String challengeFlag = uri.getQueryParameter("cf");

                    Intent i = null;

                    // The cf parameter chooses the list: "Y" opens the best-challenge list, and
                    // any other value or none opens the regular list.
                    if("Y".equals(challengeFlag))
                    {
                        i = new Intent(getApplicationContext(), BestChallengeArticleListActivity.class);
                    }
                    else
                    {
                        i = new Intent(getApplicationContext(), ArticleListActivity.class);
                    }

                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("titleNo", Integer.valueOf(titleNo));
                    startActivity(i);
                }
            }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the chosen screen with the request code its result handling expects: 100 for login
     * and the bookshelf, 101 for settings and 30 for registration; any other class starts without
     * a result.
     */
    private void startTargetActivity(Class<?> target) {
        if (target == LoginActivity.class) {
            Navigator.openLogin(this, 100);
        } else if (target == SettingActivity.class){
            startActivityForResult(new Intent(this, target), 101);
        } else if (target == RegistrationActivity.class){
            Navigator.openRegistration(this, 30);
        } else if (target == BookshelfMainActivity.class) {
            Navigator.startForResult(this, new Intent(this, target), 100);
        } else {
            Navigator.start(this, target);
        }
    }

    @SuppressLint("NewApi")
    private void setFloatingMenuVisible(boolean visible, boolean force) {
        // Tablets get no slide animation and no animator, so the button is only shown or removed
        // from layout.
        if (AppConfig.isTablet) {
            menuShown = visible;
            if (menuShown) {
                floatingMenuView.setVisibility(View.VISIBLE);
            } else {
                floatingMenuView.setVisibility(View.GONE);
            }
            return;
        }

        if (menuShown != visible || force) {
            menuShown = visible;
            // Cancels a running slide before starting the new one; each slide begins at the
            // current translation, so a reversal mid-way continues from where the button stands.
            menuAnimator.cancel();
            if (menuShown) {
                // Slides up to its resting position in 300 ms, and slides down by menuOffset
                // pixels in 100 ms.
                menuAnimator.setDuration(300);
                menuAnimator.play(ObjectAnimator.ofFloat(floatingMenuLayout, "translationY", floatingMenuLayout.getTranslationY(), 0));
                menuAnimator.start();
            } else {
                menuAnimator.setDuration(100);
                menuAnimator.play(ObjectAnimator.ofFloat(floatingMenuLayout, "translationY", floatingMenuLayout.getTranslationY(), menuOffset));
                menuAnimator.start();
            }
        }
    }

    /**
     * Fetches the banner popup and shows the first banner if this device has not shown that banner
     * number before; otherwise it falls back to the notice popup.
     */
    private void showBannerPopup(){

        ApiCallbacks.BannerCallback bannerPopupCallback = new ApiCallbacks.BannerCallback() {
            @Override
            public void onError(String desc) {
                Logger.log("getBannerPopup Error!!! ", desc);
                // The callback may run off the main thread, so the notice popup is posted to the
                // UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrackingLogger.showNoticePopup(MainActivity.this);
                    }
                });

                saveNoticeVersion();
            }

            @Override
            public void onSuccess(JSONObject data) {
                Logger.log("getBannerPopup successful ", data);

                try {
                    // The "td" value is joined in front of each banner's relative image path to
                    // form the full image URL.
                    String td = data.getString("td");

                    JSONArray ja = data.getJSONArray("items");
                    if (ja.length() > 0) {
                        JSONObject item = ja.getJSONObject(0);

                        String bannerNo = item.getString("bannerNo");
                        String sno = item.getString("sno");

                        // バナー設定を取得
                        Preferences.PrefsStore prefs = Preferences.DeviceStorage.open("banner.dat");
                        // First-show state is stored per banner number in "banner.dat", so a new
                        // banner number is shown even after an earlier banner was seen.
                        boolean mIsFirstShow = prefs.isFirstShow(bannerNo, true);

                        if (mIsFirstShow) {
                            Logger.log("### PREFERENCE_NAME_BANNER : "+mIsFirstShow);

                            Intent intent = new Intent(MainActivity.this, BannerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtra("BANNER_IMG", td+item.getString("bannerImgUrl"));
                            intent.putExtra("BANNER_URL", item.getString("bannerLink1"));
                            intent.putExtra("BANNER_LINK2", item.getString("bannerLink2"));
                            intent.putExtra("BANNER_KEY", bannerNo);
                            intent.putExtra("BANNER_TARGET", item.getString("target"));
                            intent.putExtra("BANNER_TYPEAPP", item.getString("typeApp"));
                            intent.putExtra("sno", sno);
                            // Request code 1 makes onActivityResult save the notice version when
                            // the banner closes; the early return skips the notice popup while the
                            // banner is open.
                            startActivityForResult(intent, 1);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached when the item list is empty, the banner was already shown, or the JSON
                // lacked a field.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TrackingLogger.showNoticePopup(MainActivity.this);
                    }
                });

                saveNoticeVersion();
            }
        };

        AccountApi.fetchBannerPopup(bannerPopupCallback);
    }

    /**
     * Stores the current notice version under "updatenotice" in "setting.dat", writing only when
     * the stored value differs.
     */
    private void saveNoticeVersion(){
        Preferences.PrefsStore prefs = Preferences.DeviceStorage.open("setting.dat");
        if( prefs.getInt("updatenotice", 0) != AppConfig.noticeVersion ) {
            prefs.putInt("updatenotice", AppConfig.noticeVersion).apply();
        }
    }


    /**
     * Handles an intent opened from a push: it logs the push number when present, then opens the
     * bookshelf for bookmark pushes if the bookshelf is enabled, or the notice page for notice
     * pushes.
     */
    private void handleNotificationIntent() {
        String pushNo = getIntent().getStringExtra("NOTIFICATION_PUSH_NO");
        if(pushNo != null) AnalyticsUtil.sendEvent(this, "pushNotify", "bunnerPress", "addBunner_" + pushNo, 1L);

        // しおりが登録されている場合、しおりタブに遷移
        if (getIntent().getBooleanExtra("NOTIFICATION_BOOKMARK", false) && AppConfig.bookshelfEnabled) {
            startTargetActivity(BookshelfMainActivity.class);
        } else {

            // 通知の場合、お知らせに遷移
            boolean noticeUrlTypeGcm = getIntent().getBooleanExtra("NOTIFICATION_NOTICE", false);
            String webUrl = getIntent().getStringExtra("NOTIFICATION_NOTICE_URL");

            // An empty notice URL opens nothing.
            if (noticeUrlTypeGcm && !"".equals(webUrl)) {
                Logger.log("GCMIntentService GCM_NOTICE_URL fromGcm isNotice WEBTYPE2");
                Logger.log("GCMIntentService GCM_NOTICE_URL fromGcm isNotice url" + webUrl);

                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("WEB_TYPE", 2);
                // The pushed URL is converted to an absolute URL before being handed to the notice
                // screen as web type 2.
                intent.putExtra("WEB_URL", ServerUrls.toAbsoluteUrl(webUrl));
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the badge count and shows the sum of the fetched count and the stored event count on
     * the action-bar badge.
     */
    private void loadBadgeCount(){

        ApiCallbacks.BadgeCallback badgeCallback = new ApiCallbacks.BadgeCallback() {

            @Override
            public void onError(String desc) {
                DialogBuilder.with((Context) MainActivity.this)
                        .configure(true, true, false)
                        .message(desc)
                        .positiveButton(R.string.ok)
                        .show();
            }

            @Override
            public void onSuccess(final BadgeData data) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is updated on the UI thread since the callback's thread is not
                        // fixed.
                        UserInfo.badgeCount = data.getCount();
                        if( badgeCountView != null ) {
                            badgeCountView.setText("" + ( UserInfo.badgeCount + UserInfo.eventCount));

                            // A total of 0 hides the badge with INVISIBLE, so its space in the
                            // action view stays reserved; a total of 2 plus 1 shows "3".
                            if( UserInfo.badgeCount + UserInfo.eventCount == 0){
                                badgeCountView.setVisibility(View.INVISIBLE);
                            }else{
                                badgeCountView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }

        };

        AccountApi.fetchBadgeCount(badgeCallback);

    }

    /**
     * Opens login in activation mode with request code 101, the same code used when opening
     * settings.
     */
    private void openActivateLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra("ACTIVATE_MODE", 1);

        startActivityForResult(intent, 101);
    }

    /**
     * Called from onResume and from the "mainmenubadgenumupdate" event.
     */
    public void refreshBadge() {
        loadBadgeCount();
    }

    /**
     * Shows the floating image banner from JSON holding "imgurl", "bgcolor" and "scheme"; "sno" is
     * optional and only goes to tracking.
     */
    public void showFloatingBanner(JSONObject data) {
        floatingImageLayout.setVisibility(View.VISIBLE);

        try {
            String imgurl = data.getString("imgurl");
            String bgcolor = data.getString("bgcolor");
            final String sno = data.optString("sno");

            // Color.parseColor throws on a bad color string, which, like a missing required field,
            // hides the banner again in the catch.
            floatingImageView.setBackgroundColor(Color.parseColor(bgcolor));
            ImageLoader.getInstance().displayImage(imgurl, floatingImageView);

            final String scheme = data.getString("scheme");

            // A tap logs the banner's serial number and opens its scheme URL.
            floatingImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingLogger.sendTrack("tw.Home.fltBanner", "", "", sno, "");
                    Navigator.openUrl(getApplicationContext(), scheme);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            floatingImageLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public void setFloatingImageVisible(boolean visible, boolean force) {
        // Tablets never animate the image banner and have no animator for it.
        if (AppConfig.isTablet) {
            return;
        }

        if (imageShown != visible || force) {
            imageShown = visible;
            imageAnimator.cancel();
            // The banner slides in only while the home page is current; a request made on another
            // page slides it down by its own height instead.
            if (imageShown && viewPager.getCurrentItem() == 0) {
                imageAnimator.setDuration(500);
                imageAnimator.play(ObjectAnimator.ofFloat(floatingImageLayout, "translationY", floatingImageLayout.getTranslationY(), 0));
                imageAnimator.start();
            } else {
                imageAnimator.setDuration(500);
                imageAnimator.play(ObjectAnimator.ofFloat(floatingImageLayout, "translationY", floatingImageLayout.getTranslationY(), floatingImageView.getMeasuredHeight()));
                imageAnimator.start();
            }
        }
    }

    /**
     * Returns true only when the app bar is not scrolled off and the list's first child is not
     * above the list's top; for example, a first child at top -12 gives false.
     */
    public boolean isScrolledToTop(RecyclerView listView)
    {
        boolean enable = false;

        try
        {
            boolean isAppBarScrolled = (findViewById(R.id.appbar).getTop() < 0);

            // an empty or missing list counts as being at the top
            boolean isTop = true;
            if (listView != null && listView.getChildCount() != 0)
            {
                // This reads the first attached child, which after scrolling may no longer be the
                // first item of the data.
                isTop = (listView.getChildAt(0).getTop() >= 0);
            }

            if (isAppBarScrolled == false && isTop == true)
            {
                enable = true;
            }
        }
        catch (Exception e)
        {
        }

        return enable;
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the banner popup, and request code 0 leads on to the banner
        // popup.
        if(requestCode == 1){
            // バナーからの結果であれば最後のバナー更新バージョンを更新する
            saveNoticeVersion();

        }else if(requestCode == 0){
            showBannerPopup();
        }

        // Every result is also passed on to the drawer so it can react to its own request codes.
        drawerView.onActivityResultCode(requestCode, resultCode);
    }

    @Override
    public void onClick(View v) {
        // Without network the tap does nothing.
        if (!DisplayUtil.checkNetwork()) {
            return;
        }
        if (v == floatingMenuView) {
            TrackingLogger.sendTrack("tw.bHome.Banner", "", "", "");
            Navigator.start(this, BestChallengeActivity.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_drawer_layout);


        // Requests the initial data with a callback that adds no handling of its own.
        AccountApi.fetchInitial(new ApiCallbacks.ApiCallback());

        // The "viewTotorial" flag is cleared before the tutorial opens, so the tutorial is shown
        // only on the first launch, and the banner popup waits until later.
        if (Preferences.DeviceStorage.readBoolean("setting.dat", "viewTotorial", true)) {
            Preferences.DeviceStorage.writeBoolean("setting.dat", "viewTotorial", false);
            DialogActivity.show(this, new TutorialDialog(), true, true, 0);
        }
        else {
            showBannerPopup();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setLogo(R.drawable.drasavia_logo);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (DrawerView)findViewById(R.id.drawer_view);

        // The toggle links the drawer to the toolbar's menu icon; opening the drawer refreshes its
        // login state and logs a page view.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MainActivity.this.drawerView.updateLoginState();
                TrackingLogger.sendPage(14, TrackingLogger.Page.Main);

            }
        };

        drawerLayout.setDrawerListener(toggle);

        viewPager = (DrasaviaViewPager) findViewById(R.id.viewpager);
        viewPager.setOnListener(pageChangeListener);

        // Keeps up to two pages on each side alive, so the pages are not recreated during swipes.
        viewPager.setOffscreenPageLimit(2);

        floatingMenuLayout = (RelativeLayout) findViewById(R.id.floating_menu_layout);
        floatingMenuLayout.setVisibility(View.VISIBLE);

        floatingMenuView = (ImageView) findViewById(R.id.floating_menu_view);
        floatingMenuView.setImageResource(R.drawable.bestchallenge);
        floatingMenuView.setOnClickListener(this);

        floatingImageLayout = (RelativeLayout) findViewById(R.id.floating_image_layout);
        floatingImageView = (ImageView) findViewById(R.id.floating_image_view);
        // Phones build both animators here; the challenge button starts pushed down by menuOffset
        // until the first page settles.
        if (AppConfig.isTablet) {
            floatingMenuView.setVisibility(View.GONE);
        } else {
            menuAnimator = new AnimatorSet();
            menuAnimator.setInterpolator(new DrasaviaInterpolator());
            menuAnimator.setTarget(floatingMenuLayout);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds reads only the image's size, not its pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.bestchallenge, options);
            // The integer division happens before scaling: an image height of 100 gives 33, and at
            // density 2.0 the offset is 66 pixels.
            menuOffset = (int) ((options.outHeight/3) * getResources().getDisplayMetrics().density);
            floatingMenuLayout.setTranslationY(menuOffset);

            imageAnimator = new AnimatorSet();
            imageAnimator.setInterpolator(new SlideInterpolator());
            imageAnimator.setTarget(floatingImageLayout);
        }

        if(viewPager != null){
            // Calendar counts Sunday as 1 through Saturday as 7; this turns it into a Monday-first
            // index 0 to 6, so Monday becomes 0 and Sunday 6.
            int dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (dayOfTheWeek == 1) {
                dayOfTheWeek = 6;
            } else {
                dayOfTheWeek = dayOfTheWeek - 2;
            }



            MainPagerAdapter mainViewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            mainViewPagerAdapter.addPage(MainHomeFragment.newInstance(MainActivity.this), getString(R.string.pages_home));

            // A weekday sent with a notification replaces today's index on the date page.
            int selectDayOfWeek = getIntent().getIntExtra("NOTIFICATION_WEEK", -1);
            if(selectDayOfWeek != -1){
                mainViewPagerAdapter.addPage(MainDateFragment.newInstance(selectDayOfWeek, true), getString(R.string.pages_date));
            }else{
                mainViewPagerAdapter.addPage(MainDateFragment.newInstance(dayOfTheWeek, true), getString(R.string.pages_date));
            }

            viewPager.setAdapter(mainViewPagerAdapter);
        }


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(pushReceiver, new IntentFilter("jp.drasavia.android.gcm.app.DISPLAY_MESSAGE"));

        // プッシュ通知上から遷移した場合
        boolean isPush = getIntent().getBooleanExtra("gcm", false);
        boolean isLocalNotificate = getIntent().getBooleanExtra("local_gcm", false);

        if (isPush) {
            handleNotificationIntent();
        }

        // Called here as well because the drawer may be drawn before it is first opened.
        drawerView.updateLoginState();

        AppPrefs.AnalyticsLogger.register("registgcmid", this);


        VeldeTix veldeTix;
        // The ad SDK is bound to the current base activity when one exists, and to this activity
        // otherwise.
        if (BaseActivity.getCurrentActivity() == null) {
            veldeTix = VeldeTix.getInstance(this);
        } else {
            veldeTix = VeldeTix.getInstance(BaseActivity.getCurrentActivity());
        }
        Uri hierarchicalUri = getIntent().getData();
        // A launch from a "comicotw" link lowers the pending ad count and loads ad type 2; other
        // launches load type 1.
        if ((hierarchicalUri != null) && hierarchicalUri.getScheme().equals("comicotw"))
        {
            AppConfig.pendingAdCount--;
            if (veldeTix != null) {
                veldeTix.load(2);
                veldeTix.show();
            }

        }
        else
        {
            if (veldeTix != null) {
                veldeTix.load(1);
                veldeTix.show();
            }
        }

        // These registrations route badge update and action-bar events to onEventListener.
        AppPrefs.AnalyticsLogger.register("mainmenubadgenumupdate", this, true);
        AppPrefs.AnalyticsLogger.register("actionbarclick", this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);

        // The badge text view lives inside the notice item's action view, so it only exists after
        // the menu is inflated.
        final MenuItem item =  menu.findItem(R.id.notice_icon_menu);
        final View view =   item.getActionView();
        badgeCountView = (TextView) view.findViewById(R.id.txtCount);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the notice item goes through the event bus as action 4, so it takes the
                // same path as other action-bar clicks.
                AppPrefs.AnalyticsLogger.post("actionbarclick", 4);
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    /**
     * Dispatches events posted through AppPrefs; the "registgcmid" check runs independently of the
     * chain above it.
     */
    @Override
    public void onEventListener(String event, Object arg) {
        if (event == "actionbarclick") {
            // The argument is cast to Integer for every action-bar event, so it must always be an
            // Integer.
            lastActionBarEvent = (Integer)arg;
            viewPager.setVisibility(View.VISIBLE);
            if (drawerLayout != null) {
                drawerLayout.closeDrawers();
            }


            //検索の場合
            if ((Integer)arg == 16) {
                TrackingLogger.sendTrack("tw.Home.SearchButton", "", "", "");
                Navigator.openSearch(this);
            }else if((Integer)arg == 4){
                // With the bookshelf disabled, the notice action opens the activation login
                // instead.
                if (AppConfig.bookshelfEnabled) {
                    TrackingLogger.sendTrack("tw.Home.notice.btn", "", "", "");
                    Navigator.openNotice(this);
                } else {
                    openActivateLogin();
                }
            } else {
                selectPage((Integer)arg, false);
                if (((Integer)arg) == 8) {
                    // Paging to index 8 also shows a tutorial page, but only the first time, as
                    // tracked by "challengeInfo" in "dialog.dat".
                    if (Preferences.DeviceStorage.readBoolean("dialog.dat", "challengeInfo", true)) {
                        Preferences.DeviceStorage.writeBoolean("dialog.dat", "challengeInfo", false);
                        DialogActivity.show(this, new TutorialPage(1), true, true);
                    }
                }
            }
        } else if (event == "badgepush") {
            // The badge is raised unless the last action-bar event was 2.
            if(lastActionBarEvent != 2){
                AppConfig.badgeShown = true;
                AppPrefs.AnalyticsLogger.post("badgeshow");
            }
        } else if (event == "actionappiconcount") {
            int badgeCount = (Integer)arg;
            BadgeUtil.setAppIconCount(getApplicationContext(), badgeCount);
        } else if (event == "mainmenubadgenumupdate") {
            refreshBadge();
        }

        if (TextUtils.equals("registgcmid", event)) {
            AccountApi.registerGcmId();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                return DisplayUtil.handleKey(this, keyCode, event);
            } else {
                drawerLayout.closeDrawers();
            }
        }

        return false;
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // Switches to the requested page, with the home page as the default.
        int currentPage = intent.getIntExtra("maincurrentpage", 0);
        viewPager.setCurrentItem(currentPage);

        Integer day = intent.getIntExtra("NOTIFICATION_WEEK", -1);
        if (currentPage ==1&& day != -1) {
            // Only a weekday sent for page 1 is forwarded: 3 becomes (3 - 1) % 8 = 2.
            day = (day - 1) % 8;
            AppPrefs.AnalyticsLogger.post("responseweekdeeplink", day);

        }

        // Links arriving with a new intent are handled here, because onResume reads getIntent,
        // which this method does not replace.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleDeepLink(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without network every item is consumed and nothing else happens.
        if(!DisplayUtil.checkNetwork()){
            return true;
        }

        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String intentAction = getIntent().getAction();

        if (Intent.ACTION_VIEW.equals(intentAction)) {
            // The action is reset before the link is handled, so a later resume does not open the
            // same link again.
            getIntent().setAction(Intent.ACTION_MAIN);

            handleDeepLink(getIntent());
        }

        if (AppConfig.bookshelfEnabled) {
        }

        // Reading the advertising ID is a blocking call, so it runs on a new thread, and the page
        // view is sent after the ID arrives.
        if (TextUtils.isEmpty(AppConfig.advertisingId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppConfig.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                        sendPageTrack(MainActivity.this.tabLayout.getSelectedTabPosition());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
        else {
            sendPageTrack(this.tabLayout.getSelectedTabPosition());
        }

        drawerView.loadAppList();

        VeldeTix veldeTix = VeldeTix.getInstance(this);

        // An ad owed from an earlier step is shown now and the pending count drops by one.
        if (AppConfig.pendingAdCount > 0) {
            AppConfig.pendingAdCount--;
            veldeTix.load(2);
            veldeTix.show();
        }
        // The SDK's default view is closed once the user has clicked it.
        if (veldeTix.getDefaultViewVisibility() == View.VISIBLE && VeldeTix.isUserClickedDefaultView()) {
            veldeTix.closeDefaultView();
        }
        
        refreshBadge();

    }

    @Override
    protected void onStart() {
        super.onStart();
        VeldeTix.setApiKey("YOUR_VELDETIX_API_KEY");
        // Reports the screen name by the stored current page: page 0 reports the home fragment and
        // any other value the date fragment.
        String screenName = AppConfig.currentPage == 0 ? "jp.drasavia.ui.main.fragment.MainHomeFragment" : "jp.drasavia.ui.main.fragment.MainDateFragment";
        AnalyticsUtil.sendScreen(DrasaviaApplication.instance, screenName);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
