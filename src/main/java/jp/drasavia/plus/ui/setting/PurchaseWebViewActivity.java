/*
 * Shows a purchase web page in a WebView, routes each link the page follows, and reacts to in-app
 * billing results through the MainEventListener callbacks. onCreate builds the WebView and reads
 * the URL, title and version extras. It relays the URL and loads it with a certification header,
 * then registers this activity as the purchase listener, initializes the billing library, checks
 * the login and queries incomplete purchases. The fields mWebUrl and extraHeaders decide which
 * later navigations carry that header. After a successful purchase it tags the purchase time, logs
 * revenue events, and then either opens an external URL scheme or finishes.
 */
package jp.drasavia.plus.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.appevents.AppEventsLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.MainEventListener;
import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.libs.purchase.billing.configuration.IapConfiguration;
import jp.drasavia.libs.purchase.billing.exception.ToastIapExceptionDescription;
import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.push.onesignal.OneSignalManager;
import jp.drasavia.plus.singular.SingularEventLogEventNameEnum;
import jp.drasavia.plus.singular.SingularEventLogPurchaseTypeEnum;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.UrlSchemeUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

import static jp.drasavia.plus.singular.SingularEventLogKeyEnum.CURRENCY;
import static jp.drasavia.plus.singular.SingularEventLogKeyEnum.PRICE;
import static jp.drasavia.plus.singular.SingularEventLogKeyEnum.PURCHASE_ITEM;
import static jp.drasavia.plus.singular.SingularEventLogKeyEnum.PURCHASE_TYPE;
import static jp.drasavia.plus.singular.SingularEventLogKeyEnum.USER;
import static jp.drasavia.plus.singular.SingularEventUtillsKt.customRevenueLog;
import static jp.drasavia.plus.singular.SingularEventUtillsKt.makeJsonObject;
import static jp.drasavia.plus.singular.SingularEventUtillsKt.revenueLog;
import static jp.drasavia.plus.singular.SingularEventUtillsKt.sendEventLog;

public class PurchaseWebViewActivity extends BaseActivity implements MainEventListener {
    private AppEventsLogger logger;
    private WebView  mWebView;
    /**
     * Initial URL after relay conversion; isHeaderTarget compares each navigation's host and
     * scheme against it.
     */
    private String mWebUrl = "";           //読み込みをしているURL
    /**
     * URL reopened in a web view activity when a request-code-33 result arrives while logged in.
     */
    private String mloginLastWebUrl = "";           //login web to app
    private String mWebTitle = "";           // title;
    private String mItemName = "";
    /**
     * Starts equal to the initial URL, then holds each http(s) URL this activity loads itself.
     */
    private String mNextUrl = "";           //読み込む予定のURL
    /**
     * Filled with "cheader" by loadURL and reused for same-host navigations, so loadURL must run
     * before any link is followed.
     */
    private Map<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * Only used as the itemid value of the failure report in onInAppPurchaseMessage.
     */
    String itemId = "";
    /**
     * A value of "tw" makes the isNotAdultCheck flag true on custom-scheme links.
     */
    private String mVerId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run before loadURL, because it creates mWebView and attaches the client that routes
        // navigations.
        initView();
        mWebUrl = getIntent().getStringExtra("WEB_URL");
        mWebTitle = getIntent().getStringExtra("WEB_TITLE");
        mVerId = getIntent().getStringExtra("VERSION_ID");
        getSupportActionBar().setTitle(mWebTitle);

        mWebUrl = GlobalInfoPath.getURLtoRelayAppToWeb(mWebUrl);
        mNextUrl = mWebUrl;

        loadURL(mWebUrl,getIntent().getStringExtra("WEB_HEADER"));
        // The listener is registered before the library is initialized and incomplete purchases
        // are queried, so callbacks caused by those calls reach this activity.
        IapConfiguration.INSTANCE.registerPurchasesUpdatedListener(this);
        IapConfiguration.INSTANCE.initializeToastIap(this, getString(R.string.toast_iap_appkey), DebugUtil.isDebugMode);
        IapConfiguration.INSTANCE.checkLogin(getUserNo());
        IAPServiceProvider.queryIncompletedPurchases(this, GlobalInfoPath.getPurchaseConsumeUrl(), DrasaviaUtil.getCertification(), GlobalInfoUser.accessToken);
    }

    @Override
    protected  void onStart(){
        super.onStart();
    }

    /**
     * Uses the in-memory user number, and falls back to the stored "userno" only when logged in
     * and that number is 0. Example: logged in, userNo 0, stored 1234 gives "1234"; not logged in
     * with userNo 0 gives "0".
     */
    private String getUserNo(){
        long userNoTmp = GlobalInfoUser.userNo;
        if(DrasaviaState.isLogin && userNoTmp == 0){
            userNoTmp = PreferenceManager.instance.pref("login.dat").getInt("userno");
        }
        return String.valueOf(userNoTmp);
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onDestroy(){
        // The WebView is detached from its parent before destroy, and its cache and child views
        // are cleared.
        if (mWebView != null) {
            ViewGroup parent = (ViewGroup) mWebView.getParent();

            if (parent != null) {
                parent.removeView(mWebView);
            }

            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
        }


        // Cookies are wiped so a later web view starts without this session; from API 21
        // removeAllCookies runs asynchronously and flush persists the change, while older APIs go
        // through CookieSyncManager.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getApplicationContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

        super.onDestroy();
        // Unregistering happens after super.onDestroy, at the very end of teardown.
        IapConfiguration.INSTANCE.unregisterPurchasesUpdatedListener();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Sends the PointPurchase page log each time the activity comes to the foreground,
        // including returns from the external browser.
        NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.PointPurchase);
    }

    /**
     * 初期化
     */

    private void initView(){

        // The layout must contain drasavia_webview, or the cast below gets null.
        setContentView(R.layout.webview_fullscreen);

        mWebView = (WebView) findViewById(R.id.drasavia_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Overview mode together with a wide viewport fits the page to the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ResourceType
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Appends the drasaviaUA token to the default user agent, so every request from this
        // WebView carries it.
        String wvUserAgent = mWebView.getSettings().getUserAgentString() + " drasaviaUA";
        mWebView.getSettings().setUserAgentString(wvUserAgent);
        mWebView.getSettings().getUserAgentString();

        mWebView.setWebViewClient(new WebViewClient() {
            String startUrl;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    String outBrowser = uri.getQueryParameter("outbrowser");
                    uri.getQueryParameter("apptoweblogin");

                    // Case-sensitive match, so "TRUE" keeps the page inside the WebView.
                    if(!TextUtils.isEmpty(outBrowser) && TextUtils.equals(outBrowser,"true")) {
                        url = GlobalInfoPath.getURLtoRelayAppToWeb(url);
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent,789);
                    } else {
                        mNextUrl = url;
                        // Only URLs on the initial URL's host get the certification header.
                        if (isHeaderTarget(uri)) {
                            view.loadUrl(mNextUrl,extraHeaders);
                        } else {
                            view.loadUrl(mNextUrl);
                        }
                    }
                } else if (url.startsWith("drasavia" + "plus://webpurchase")) {
                    ActivityUtil.startActivityOuterBrowserForPurchase(getActivity());
                } else {
                    // Example: mVerId "tw" appends "&isNotAdultCheck=true", any other value
                    // appends "false"; "&" is added whether or not the URL already has a query.
                    url = url + "&isNotAdultCheck=" + TextUtils.equals(mVerId, "tw");
                    UrlSchemeUtil.parse(PurchaseWebViewActivity.this, url).execute();
                }

                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each regex must match the whole URL; coin/list restores the original title,
                // inquiry/entry shows the inquiry title, and other pages keep whatever title was
                // last set.
                if (url.matches(".*coin/list.*")) {
                    getSupportActionBar().setTitle(mWebTitle);
                } else if (url.matches(".*inquiry/entry.*")) {
                    getSupportActionBar().setTitle(getResources().getString(R.string.inquiry));
                }

                checkButtonState();
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, leaving that page unloaded.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history and returns false without calling super; with no
        // history left the activity finishes and default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                checkButtonState();

                return false;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * loadURL
     */
    public void loadURL(String url, String header) {
        extraHeaders.put("cheader", DrasaviaUtil.getCertification());

        mWebView.loadUrl(url, extraHeaders);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 33: {
                    if(DrasaviaState.isLogin){
                        ActivityUtil.startActivityWebview(getApplicationContext(),mloginLastWebUrl,"");
                        finish();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void updateItemStatus(Integer eventCode, Integer errorCode) {
        EventManager.instance.dispatcher("purchasecomplete", eventCode + errorCode);
    }

    @Override
    public void successPurchase(HashMap purchaseInfo) {
        try {
            trackingPurchase(purchaseInfo);
            DrasaviaState.iapComplete = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OneSignal Tracking
     * @param purchaseInfo have information of purchase
     */
    private void trackingPurchase(HashMap<String, String> purchaseInfo) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            String formatTime = sdf.format(new Date());

            if (formatTime != null) {
                OneSignalManager.sendTag("last_purchase_date", formatTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        float revenue = Float.valueOf((String) purchaseInfo.get("price"));
        DebugUtil.v("########## trackingPurchase ##########", purchaseInfo);

        singularEvent(purchaseInfo);

        try {
            String externalUrl = purchaseInfo.get("external");
            if (!TextUtils.isEmpty(externalUrl) && !TextUtils.equals(externalUrl, "null")) {
                ActivityUtil.startUrlScheme(this, externalUrl);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Singular Quick Key
     * @param purchaseInfo have information of purchase
     */
    private void singularEvent(Map<String, String> purchaseInfo) {
        try {
            float revenue = Float.valueOf((String) purchaseInfo.get("price"));
            JSONObject singularAdditionalParam = new JSONObject();
            String isFirstPurchase = (String) purchaseInfo.get("isFirst");

            if (purchaseInfo.containsKey("purchaseType")) {
                makeJsonObject(singularAdditionalParam, PURCHASE_TYPE.getKeyName(), purchaseInfo.get("purchaseType"));
            } else {
                makeJsonObject(singularAdditionalParam, PURCHASE_TYPE.getKeyName(),SingularEventLogPurchaseTypeEnum.APP.getPurchaseTypeName());
            }

            makeJsonObject(singularAdditionalParam, PURCHASE_ITEM.getKeyName(), purchaseInfo.get("itemId"));
            makeJsonObject(singularAdditionalParam, PRICE.getKeyName(), String.valueOf(revenue));
            makeJsonObject(singularAdditionalParam, CURRENCY.getKeyName(), (String) purchaseInfo.get("currency"));
            makeJsonObject(singularAdditionalParam, USER.getKeyName(), String.valueOf(GlobalInfoUser.userNo));

            if (TextUtils.equals("Y", isFirstPurchase)) {
                customRevenueLog(SingularEventLogEventNameEnum.INITIAL_REVENUE.getEventName(), (String) purchaseInfo.get("currency"), revenue);
            } else {
                revenueLog((String) purchaseInfo.get("currency"), revenue);
            }

            // The event name ends with the parsed price, e.g. price "120" becomes 120.0 and the
            // suffix "120.0".
            sendEventLog(SingularEventLogEventNameEnum.EACH_REVENUE.getEventName() + revenue, singularAdditionalParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInAppPurchaseMessage(int iapEventId) {
        if (1 != iapEventId && 0 != iapEventId) {
            NClickUtil.nclick("tw.Purchase.iap.fail", "", "", "&itemid=" + itemId + "&errorcode=" + iapEventId + "&domain=");
        }

        DrasaviaState.iapComplete = true;
        ToastUtil.show(ToastIapExceptionDescription.INSTANCE.getErrorDescription(iapEventId));
    }

    private void checkButtonState() {
    }

    /**
     * True only when the host matches the initial URL case-insensitively and the scheme is https
     * or equals the initial scheme. Example: with an https initial URL on host H, an http link to
     * H gives false and an https link to H gives true; an empty mWebUrl or a missing host gives
     * false.
     */
    private boolean isHeaderTarget(Uri target) {
        if (TextUtils.isEmpty(mWebUrl) || target == null || target.getHost() == null) {
            return false;
        }
        Uri base = Uri.parse(mWebUrl);
        if (!target.getHost().equalsIgnoreCase(base.getHost())) {
            return false;
        }
        String scheme = target.getScheme();
        return "https".equalsIgnoreCase(scheme) || (scheme != null && scheme.equalsIgnoreCase(base.getScheme()));
    }

    /**
     * Lets the anonymous WebViewClient pass this activity, since "this" there means the client.
     */
    public Activity getActivity(){
        return this;
    }
}
