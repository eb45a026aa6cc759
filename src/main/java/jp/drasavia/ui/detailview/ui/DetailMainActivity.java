/*
 * Hosts the article detail screen. It takes the title and article numbers from a deep link, saved
 * state, intent extras or a title lookup, then loadArticle shows progress, displays any downloaded
 * copy at once and requests the article from the server. Through DetailEventListener the scroll
 * view reports taps, menu, ad, scroll-bar and joystick events here. Joystick touches go to
 * DetailJoystickView, which calls autoScroll, startJoystickScroll and stopJoystickScroll back. The
 * fields titleNo, articleNo and article describe what is on screen, onPause stores the reading
 * position, onSaveInstanceState keeps only the two ids, and onDestroy releases the tracker and the
 * scroll view contents.
 */
package jp.drasavia.ui.detailview.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veldetix.sdk.VeldeTix;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.util.Date;
import java.util.List;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.AppState;
import jp.drasavia.data.ArticleList;
import jp.drasavia.data.ContentInfo;
import jp.drasavia.data.PageData;
import jp.drasavia.manager.Preferences;
import jp.drasavia.manager.ViewSession;
import jp.drasavia.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.storage.history.ReadHistory;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.detailview.listener.DetailEventListener;
import jp.drasavia.ui.detailview.manager.DetailTracker;
import jp.drasavia.ui.download.activity.ArticleDownloader;
import jp.drasavia.ui.download.activity.DownloadPaths;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.util.TrackingLogger;

import org.json.JSONObject;

import tw.drasavia.R;

public class DetailMainActivity extends BaseActivity implements DetailEventListener {

    /**
     * Null until loadArticle fills it from downloaded data or the server response; the back-key
     * handler tolerates it being null.
     */
    protected ContentInfo article;
    public DetailScrollView scrollView;
    public RelativeLayout progressLayout;

    private int titleNo;
    private int articleNo;
    private DetailMenuBar menuBar;
    private DetailJoystickView joystickView;
    private DetailScrollBar scrollBar;
    /**
     * Its "countView" counter is raised by one on each showArticle call.
     */
    private Preferences.Store reviewStore = Preferences.instance.open("review.dat");
    /**
     * Start position handed to showContent; it comes from the "detailpsition" extra on a plain
     * launch and is 0 after a restore.
     */
    private float detailPosition = 0;
    /**
     * Limits the ad to one display per activity instance, however often onAdReady fires.
     */
    private boolean adShown = false;
    public Handler handler = new Handler();

    /**
     * Stops and releases the shared DetailTracker; loadArticle calls it before each load and
     * onDestroy calls it once more.
     */
    private void releaseResources() {
        DetailTracker tracker = DetailTracker.getInstance();
        tracker.stop();
        tracker.release();
    }

    /**
     * Unlocks rotation only on phones with sensor rotation enabled, and forces portrait otherwise,
     * including on every tablet.
     */
    private void showArticle() {
        if (AppConfig.sensorRotation && !AppState.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Renders at detailPosition; the downloaded-copy path, the server success path and both
        // fetchArticle callbacks all come through here.
        scrollView.showContent(article, detailPosition);
        menuBar.setContentListVO(article);
        reviewStore.put("countView", reviewStore.getInt("countView") + 1).apply();
    }

    /**
     * Used when the server marks the article as needing an update; on error the article already
     * held is still shown, and on success the response is loaded into it first.
     */
    private void fetchArticle() {
        AccountApi.requestArticleContent(titleNo, articleNo, new ApiCallbacks.ContentCallback() {
            @Override
            public void onError(String error) {
                showArticle();
            }

            @Override
            public void onSuccess(String response) {
                article.load(response);
                showArticle();

                // When the loaded content reports updates, a dialog is shown whose yes button
                // opens AppConfig.storeUrl.
                if (article.hasUpdates) {
                    DialogBuilder builder = DialogBuilder.create(DetailMainActivity.this);
                    builder.setTitle(DetailMainActivity.this.getString(R.string.popup_updates_title));
                    builder.setMessage(DetailMainActivity.this.getString(R.string.popup_updates_detailpage));
                    builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Navigator.openStore(DetailMainActivity.this, AppConfig.storeUrl);
                        }
                    }).show();
                }
                // Lets the ContentCallback base class run its own success handling after the
                // screen is updated.
                super.onSuccess(response);
            }
        });
    }

    @Override
    public void onContentReady() {
        menuBar.setStateLastPosition(true);
        menuBar.showBar();
    }

    /**
     * Called on every joystick frame with a signed speed, e.g. -6 for a 120-pixel downward drag.
     */
    public void autoScroll(int scrollVelocity) {
        if (scrollView != null) {
            scrollView.setAutoScroll(scrollVelocity);
        }
    }

    @Override
    public void updateScrollBar(int currentPosition, int range) {
        if (scrollBar != null) {
            scrollBar.updateHeight(currentPosition, range);
        }
    }

    @Override
    public void showScrollBarAt(int yMin, int yMax, int right) {
        if (scrollBar != null) {
            scrollBar.showAtPosition(yMin, yMax, right);
        }
    }

    /**
     * With the joystick disabled in config, touches never reach the view, so the joystick never
     * starts scrolling.
     */
    @Override
    public void onJoystickEvent(MotionEvent event) {
        if (AppConfig.joystickEnabled) {
            joystickView.handleTouch(event);
        }
    }

    protected void applyOrientationLock(boolean sensorRotation) {
        if (sensorRotation && !AppState.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Used by the directShow path once the title lookup has resolved which article to open.
     */
    protected void setArticleIds(int newTitleNo, int newArticleNo) {
        titleNo = newTitleNo;
        articleNo = newArticleNo;
        loadArticle();
    }

    @Override
    public void onMenuShow() {
        menuBar.showBar();
    }

    protected void setJoystickVisible(boolean show) {
        if (joystickView != null) {
            if (show) {
                joystickView.show();
            }
            else {
                joystickView.hide();
            }
        }
    }

    @Override
    public void onMenuHide() {
        menuBar.hideBar();
    }

    /**
     * True moves to the next article and false to the previous one; when that neighbour does not
     * exist nothing happens, otherwise loadArticle resets the whole screen.
     */
    protected void moveArticle(boolean state) {
        if (state) {
            if (article.hasNext()) {
                articleNo = article.nextArticleNo;
                loadArticle();
            }
        }
        else if (article.hasPrev()) {
            articleNo = article.prevArticleNo;
            loadArticle();
        }
    }

    /**
     * wasDrawing is true when this press found a drag still running, so that tap only ends the
     * drag and leaves the menu bar alone.
     */
    @Override
    public void onTap() {
        if (!joystickView.wasDrawing) {
            menuBar.toggleBar();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs even if resetting the scroll view throws.
        try {
            scrollView.resetContents();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Plays a fade transition and closes the view session whenever the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        ViewSession.instance.onFinish();
    }

    @Override
    public void onAdReady() {
        menuBar.setStateLastPosition(true);
        menuBar.showBar();
        // An article with no pages shows the bar but never loads an ad.
        if (article.getPages().length == 0) {
            return;
        }

        if (!adShown) {
            // 広告枠を出す
            VeldeTix veldetix = VeldeTix.getInstance(getAppContext());
            // Raises VeldeTix custom parameter 1 by 1 before each ad load.
            veldetix.incrCustomParameterValue(1, 1L);

            PageData page = article.getPage(0);
            // Loads slot 3 when the first page exists and has a positive ratio, and slot 4
            // otherwise, including when that page is null.
            if (page != null && page.ratio > 0) {
                veldetix.load(3);
                veldetix.show();
            }
            else {
                veldetix.load(4);
                veldetix.show();
            }
            adShown = true;
        }
    }

    @Override
    public void onEmptyAction() {
        if (!AppConfig.joystickEnabled) {
        }
    }

    /**
     * May run on the background thread started in onResume once the advertising ID is known.
     */
    public void sendViewLog() {
        TrackingLogger.logView(this, titleNo, articleNo);
    }

    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    public void startJoystickScroll() {
        if (scrollView != null) {
            scrollView.startAutoScroll();
        }
    }

    /**
     * For request code 0xC with RESULT_OK, the "commentCount" extra (default 0) updates the menu
     * bar; progress is hidden after any result, cancellations included.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0xC:
                    if (data != null) {
                        menuBar.setCommentCount(data.getIntExtra("commentCount", 0));
                    }
                    break;
            }
        }
        hideProgress();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!AppState.isTablet) {
            scrollView.updateLayout();
            menuBar.hideBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the article is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppConfig.sensorRotation && !AppState.isTablet) {
            DetailMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            DetailMainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.detail_main_activity);

        scrollView = (DetailScrollView) findViewById(R.id.scroll_view);
        menuBar = (DetailMenuBar) findViewById(R.id.menu_view);
        joystickView = (DetailJoystickView) findViewById(R.id.joystic_view);
        scrollBar = (DetailScrollBar) findViewById(R.id.scroll_bar);
        scrollBar.resetMargins();
        // The scroll view reports its taps, menu, ad, scroll-bar and joystick events to this
        // activity.
        scrollView.setEventListener(this);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallows taps while the progress overlay is shown
            }
        });
        // Progress covers the screen until hideProgress is called.
        showProgress();

        setJoystickVisible(AppConfig.joystickEnabled);

        Intent intent = getIntent();
        // Deep link. A missing or non-numeric parameter closes the screen without loading.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric value,
                // e.g. "?titleNo=abc" closes the screen; when the link carries no data URI, both
                // ids stay 0 and loading goes ahead.
                String titleNoText = uri.getQueryParameter("titleNo");
                String articleNoText = uri.getQueryParameter("articleNo");
                try {
                    titleNo = Integer.valueOf(titleNoText);
                    articleNo = Integer.valueOf(articleNoText);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
            }
        }
        else if (savedInstanceState != null) {
            // A restored screen reopens the same article but starts at the top.
            titleNo = savedInstanceState.getInt("titleNo");
            articleNo = savedInstanceState.getInt("articleNo");
            detailPosition = 0;
        }
        else {
            // Missing extras give -1 for both ids.
            titleNo = getIntent().getIntExtra("titleNo", -1);
            articleNo = getIntent().getIntExtra("articleNo", -1);
            detailPosition = getIntent().getFloatExtra("detailpsition", 0);
        }

        // With "directShow", the article id comes from a title lookup: "directNew" opens the
        // latest article and "directFirst" the first one. Any other value or a failed lookup sets
        // articleNo to -1, and in that case nothing is loaded.
        if (getIntent().getStringExtra("directShow") != null) {
            AccountApi.requestTitle(titleNo, new ApiCallbacks.TitleInfoCallback() {
                @Override
                public void onError(String message) {
                    articleNo = -1;
                }

                @Override
                public void onSuccess(ArticleList articleList) {
                    if ("directNew".equals(getIntent().getStringExtra("directShow"))) {
                        setArticleIds(titleNo, articleList.getLatestArticleNo());
                    }
                    else if ("directFirst".equals(getIntent().getStringExtra("directShow"))) {
                        setArticleIds(titleNo, articleList.getFirstArticleNo());
                    }
                    else {
                        articleNo = -1;
                    }
                }
            });
        }
        else {
            loadArticle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        if (scrollView != null) {
            scrollView.resetContents();
            scrollView.removeAllViews();
            scrollView.releaseTailView();
        }
        if (menuBar != null) {
            menuBar.cancelAnimations();
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audio;
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // on tablets the volume keys change the media volume directly
            if (AppState.isTablet) {
                audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            }
            break;

        case KeyEvent.KEYCODE_BACK:
            // Back first closes open menu panels; only when none were open does it return the
            // favorite flag as the result and fall through to the default back handling.
            if (menuBar.closeOpenPanels() == false) {
                try {
                    Intent resultIntent = new Intent();
                    Bundle resultBundle = new Bundle();
                    // With no article loaded, article.favorite throws NullPointerException; the
                    // catch skips setting a result and back still proceeds.
                    resultBundle.putBoolean("articleFav", article.favorite);
                    resultIntent.putExtras(resultBundle);
                    setResult(RESULT_OK, resultIntent);
                }
                catch (NullPointerException ignored) {
                }
                return super.onKeyDown(keyCode, event);
            }
            else {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AudioManager audio;
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Tablets also consume the key release; ADJUST_SAME only shows the volume UI without
            // changing the level.
            if (AppState.isTablet) {
                audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Closes the menu and saves the reading position as the scroll ratio times 10000, floored:
        // a position of 0.4567 is stored as 4567.
        super.onPause();
        menuBar.closeMenu();

        // 読んだ位置（スクロール率 × 10000）を保存する
        ArticleState articleState = new ArticleState(ArticleDAO.Service.Toon.getCode()
                , titleNo
                , articleNo
                , 0
                , 0
                , (int) Math.floor(scrollView.getPosition() * 10000)
                , new Date());
        ArticleDAO.getInstance(getApplicationContext()).margeArticleState(articleState);
        ViewSession.instance.onPause();
    }

    @Override
    protected void onResume() {
        // When no advertising ID is cached, it is fetched on a new thread because
        // getAdvertisingIdInfo blocks and must not run on the main thread; the view log is sent
        // only after it arrives, and a failed fetch sends none.
        super.onResume();
        if (AppConfig.adId == "") {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        AppConfig.adId = adInfo.getId();
                        sendViewLog();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        else {
            sendViewLog();
        }

        // Refreshes the menu bar with the current article, if one is loaded.
        if (article != null) {
            menuBar.setContentListVO(article);
        }
        ViewSession.instance.onResume();
    }

    /**
     * Only the ids are saved; the scroll position is not, so onCreate restarts at 0.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("titleNo", titleNo);
        bundle.putInt("articleNo", articleNo);
    }

    public void stopJoystickScroll() {
        if (scrollView != null) {
            scrollView.stopAutoScroll();
        }
    }

    /**
     * Resets the screen before every load: it shows progress, ends the view session, clears the
     * downloaded flag, hides the tail view, resets the scroll bar, stops any joystick scroll and
     * releases the tracker.
     */
    protected void loadArticle() {
        showProgress();
        ViewSession.instance.onFinish();

        AppState.isDownloaded = false;
        AppState.lastArticleNo = articleNo;

        scrollView.setTailViewVisiblity(View.GONE);
        scrollBar.resetMargins();
        joystickView.setJoystickDraw(false);
        releaseResources();
        // Adds a read-history entry once per "title-article" key, e.g. "12-3".
        if (ReadHistory.getCount(this, String.valueOf(titleNo) + "-" + String.valueOf(articleNo)) == 0) {
            ReadHistory.add(this, titleNo + "-" + articleNo);
        }

        Logger.debug("LCS DETAIL onResume", titleNo, articleNo);

        TrackingLogger.logView(this, titleNo, articleNo);

        // When downloaded pages exist, the stored JSON is read from the download path and shown at
        // once, and isDownloaded is set. After that, a server error shows no dialog and a server
        // success only refreshes the menu and the tail.
        List<DownloadArticle> downCoitnes = DownloadDAO.getInstance(this).selectDownLoadContentImages(titleNo, articleNo);
        if (downCoitnes.size() > 0) {
            ArticleDownloader.ContentFile contentFile = null;

            String jpegPath = DownloadPaths.getPath(titleNo, articleNo);

            File file = new File(jpegPath);
            contentFile = ArticleDownloader.instance.new ContentFile(file);
            if (contentFile != null) {
                String content = contentFile.read();
                // Empty stored content is skipped; a parse failure is printed and the server
                // response is then used alone.
                if (content.equals("") == false) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        article = new ContentInfo(content);
                        article.applyDownloads(jsonObject, downCoitnes);
                        showArticle();
                        AppState.isDownloaded = true;
                        // ダウンロードデータから表示開始する場合はメッセージを出しておく
                        ToastUtil.showWithDuration(R.string.download_data_detail_view, Toast.LENGTH_LONG);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Keeps the ids of this request, so a response that arrives after moveArticle or
        // setArticleIds changed them is dropped in onSuccess.
        final int requestedTitleNo = titleNo;
        final int requestedArticleNo = articleNo;
        AccountApi.requestArticle(titleNo, articleNo, new ApiCallbacks.ArticleCallback() {
            @Override
            public void onError(String message) {
                // The dialog is built on the UI thread and skipped if the screen is closing or a
                // downloaded copy is already showing; dismissing it closes the screen.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing() || AppState.isDownloaded) {
                                return;
                            }
                            DialogBuilder.create(DetailMainActivity.this)
                                .setCancelable(true, true, false)
                                .setMessage(message)
                                .setButtonText(R.string.ok)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                }).show();
                        }
                    });
                }
                catch (ClassCastException ex) {
                    ex.printStackTrace();
                }
                catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onSuccess(ContentInfo articleInfo) {
                if (requestedTitleNo != titleNo || requestedArticleNo != articleNo) {
                    return;
                }
                try {
                    // A null or empty response is ignored and leaves the screen as it is.
                    if (articleInfo != null && !articleInfo.isEmpty()) {
                        article = articleInfo;
                        // An article needing an update is fetched again; a downloaded copy on
                        // screen gets only its menu and tail refreshed; otherwise the server
                        // version is shown, with a notice when low-picture mode is on and full
                        // images are missing.
                        if (article.needsUpdate) {
                            fetchArticle();
                        }
                        else if (AppState.isDownloaded) {
                            menuBar.setContentListVO(article);
                            scrollView.setContentTailListVO(article);
                        }
                        else {
                            showArticle();
                            if (AppConfig.lowPicMode && !article.hasFullImages) {
                                ToastUtil.show(R.string.lowpic_message);
                            }
                        }
                        // Records a state row with position 0 through
                        // firstInsertNovelArticleState, whereas onPause merges the actual reading
                        // position.
                        ArticleState articleState = new ArticleState(ArticleDAO.Service.Toon.getCode()
                                , titleNo
                                , articleNo
                                , 0
                                , 0
                                , 0
                                , new Date());
                        ArticleDAO.getInstance(getApplicationContext()).firstInsertNovelArticleState(articleState);
                    }
                }
                catch (Exception e) {
                    // Any failure while applying the response goes through onError with a generic
                    // message.
                    onError(getResources().getString(R.string.popup_response_error));
                    e.printStackTrace();
                }
            }
        });
    }
}
