/*
 * Runs a social-network login or account-mapping flow inside a WebView, with the flow chosen by
 * the ACTIVITY_TYPE extra, and turns the server's JSON reply into an activity result. onCreate
 * reads the type, presets result 100, builds the WebView and then loads the matching URL. When a
 * page under the SNS callback URL finishes loading, the page client hides the view and injects
 * script that logs the page HTML with a "JSON" prefix. The chrome client catches that console line
 * and passes it to handleLoginResult, which strips the tags, parses the JSON, stores the login
 * data or reports pre-registration, and finishes the activity.
 */
package jp.drasavia.plus.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSLoginActivity
extends BaseActivity
{
  private WebView webView;
  /**
   * Selects the URL in loadLoginUrl: 0 and 1 are logins, 2 and 3 are mappings. Only 0 and 1 show
   * the login toast on success.
   */
  private int loginType = 0;
  private boolean pageLoaded = false;
  
  class HtmlOutBridge{
    HtmlOutBridge(){}
  }
  
  /**
   * Uses a prefix match, so a callback URL with a query string still counts. A null URL, or a null
   * or empty configured callback, gives false.
   */
  private boolean isCallbackUrl(String url){
    String callbackUrl = GlobalInfoPath.getURLtoSNSLogin();
    return (url != null) && (callbackUrl != null) && (callbackUrl.length() > 0) && url.startsWith(callbackUrl);
  }
  
  @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
  private void setupWebView(){
    setContentView(R.layout.setting_sns_login_activity);
    
    webView = ((WebView)findViewById(R.id.drasavia_webview));
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setWebViewClient(new WebViewClient());
    webView.addJavascriptInterface(new HtmlOutBridge(), "HTMLOUT");
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new WebChromeClient(){
      public boolean onConsoleMessage(ConsoleMessage consoleMessage){
        boolean b = true;
        
        // The callback check keeps console output from other pages from being parsed. Returning
        // false lets the default console handling run. substring(4) drops the prefix, so
        // "JSON<head></head><body>{...}</body>" becomes the bare HTML.
        if (consoleMessage.message().startsWith("JSON") && isCallbackUrl(webView.getUrl())) {
          handleLoginResult(consoleMessage.message().substring(4), Boolean.valueOf(true));
        } else {
          b = false;
        }
        
        return b;
      }
    });
    
    webView.setWebViewClient(new WebViewClient(){
      public void onPageFinished(WebView view, String url){
        pageLoaded = true;
        if (isCallbackUrl(url)) {
          // The view is hidden so the raw callback page is not shown while its HTML is read back.
          view.setVisibility(View.GONE);
          // The page's HTML is written to the console with a "JSON" prefix and picked up in onConsoleMessage
          view.loadUrl("javascript:console.log('JSON'+document.getElementsByTagName('html')[0].innerHTML);");
        }
        else if (!url.equals("https://m.facebook.com/dialog/oauth/read"))
        {
          if (url.equals("https://api.twitter.com/oauth/authenticate"));
        }
      }
      
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
      }
      
      @SuppressWarnings("deprecation")
	public boolean shouldOverrideUrlLoading(WebView view, String url){
        view.loadUrl(url);
        return true;
      }
    });
  }
  
  /**
   * Tag stripping removes each <...> run lazily, so "<body>{"result":200}</body>" becomes
   * {"result":200}. Result 101 is set first, so a JSON parse failure finishes with 101. JSON with
   * no "result" key leaves the activity open with 101.
   */
  private void handleLoginResult(String text, Boolean stripTags){
    String body = text;
    if (stripTags.booleanValue()) {
      body = text.replaceAll("<[^<]+?>", "");
    }
    setResult(101);
    
    try {
      DebugUtil.v("parse ", body);
      JSONObject json = new JSONObject(body);
      if (json.has("result")){
        int i = json.getInt("result");
        if (i == 200){
          // getJSONObject("data") throws if "data" is missing, which ends in the catch block. The
          // flag is compared as the string "true".
          if (json.getJSONObject("data").getString("isPreRegisted").equals("true")){
            Intent intent = new Intent();
            intent.putExtra("json", body);
            // The full reply goes back under the "json" extra, so the caller can read the
            // pre-registration data.
            setResult(RESULT_CANCELED, intent);
          }else{
            // The access token is stored before the login info, and only when "common" carries it.
            if ((json.has("common")) && (json.getJSONObject("common").has("accessToken")))
              GlobalInfoUser.setAccessToken(json.getJSONObject("common").getString("accessToken"));
            if (json.has("data")){
              GlobalInfoUser.setLoginInfo(json);
            }
            setResult(RESULT_OK);
            if ((loginType == 0) || (loginType == 1))
              ToastUtil.show(R.string.toast_login);
          }
          finish();
        }else{
          String message = json.getString("message");
          // A non-200 reply keeps the current result and finishes only when the message dialog is
          // dismissed.
          PopupDialog.create(this).setContent(message).setButton(R.string.ok).setDismissListener(dialog -> finish()).show();
        }
      }
    } catch (JSONException e) {
      DebugUtil.v("ERROR ", e.getMessage());
      e.printStackTrace();
      finish();
    }
  }
  
  private void loadLoginUrl(){
    if (loginType == 0){
      webView.loadUrl(GlobalInfoPath.getURLtoFacebookLogin());
    }else if (loginType == 1){
      webView.loadUrl(GlobalInfoPath.getURLtoTwitterLogin());
    }else if (loginType == 2){
      // Mapping types send the current access token in the query and a "cheader" header from
      // DrasaviaUtil.getCertification.
      Map<String, String> headers = new HashMap<>();
      headers.put("cheader", DrasaviaUtil.getCertification());
      webView.loadUrl(GlobalInfoPath.getURLtoFacebookMapping() + "&accessToken=" + GlobalInfoUser.accessToken, headers);
    }else if (loginType == 3){
      Map<String, String> headers = new HashMap<>();
      headers.put("cheader", DrasaviaUtil.getCertification());
      webView.loadUrl(GlobalInfoPath.getURLtoTwitterMapping() + "&accessToken=" + GlobalInfoUser.accessToken, headers);
    }
  }
  
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    
    loginType = getIntent().getIntExtra("ACTIVITY_TYPE", 0);
    // 100 is the result if the user leaves before any reply is handled. setupWebView must run
    // before loadLoginUrl because it assigns webView.
    setResult(100);
    setupWebView();
    loadLoginUrl();
  }
}
