/*
 * Shows a web page in a WebView and turns link clicks inside it into app navigation. The page
 * comes from a comicotw deep link or from the launching intent's extras. onStart builds the view
 * once through initWebView, then loads the page, with an optional header. shouldOverrideUrlLoading
 * tests URL prefixes in order: it starts activities, saves images or hands links to outside apps.
 * Other URLs go through resolveDownloadUrl and then open in an outside browser or load in place.
 * Fields currentUrl, lastUrl, internetUrl and webTitle carry state into onActivityResult, the
 * popup-close branch and page tracking.
 */
package jp.drasavia.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.c.AppInfo;
import jp.drasavia.core.ApiCallbacks.DownloadCallback;
import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.UserInfo;
import jp.drasavia.e.DisplayUtil;
import jp.drasavia.e.Logger;
import jp.drasavia.e.Navigator;
import jp.drasavia.e.TrackingLogger;
import jp.drasavia.ui.applist.AppListActivity;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.challenge.BestChallengeFeatureActivity;
import jp.drasavia.ui.challenge.ContestFeatureListActivity;
import jp.drasavia.ui.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.comment.CommentActivity;
import jp.drasavia.ui.comment.CommentReplyActivity;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.event.EventPageActivity;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.main.search.MainSearchActivity;
import jp.drasavia.ui.official.OfficialPageActivity;
import jp.drasavia.ui.ranking.RankingActivity;
import jp.drasavia.ui.recommend.RecommendPageActivity;
import jp.drasavia.ui.wishevent.WishEventActivity;

import tw.drasavia.R;

public class NoticeActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Stays null until the first onStart calls initWebView; onDestroy checks for null before
	 * tearing it down.
	 */
	private WebView						webView;
	private LinearLayout				closeButton;
	/**
	 * A value of 10 shrinks the view through setWebViewSize. initWebView runs before onStart
	 * assigns this field, so the first check there sees this default of 2, and the resize for the
	 * extras case happens in onStart.
	 */
	private int							webType		= 2;
	private String						webUrl		= "";
	/**
	 * Last URL intercepted by the client, except login links; after a login result it is shared
	 * together with webTitle.
	 */
	private String						currentUrl	= "";
	private String						webTitle	= "";
	private RelativeLayout				bottomUi;
	
	/**
	 * Taken from the WEB_INTERNETURL extra, or else from the first intercepted URL; trackPageView
	 * reports it.
	 */
	private String internetUrl;
	/**
	 * The starting page URL, loaded again when the popup-close URL is intercepted.
	 */
	private String lastUrl;
	private String resolveDownloadUrl(String url){
		Uri uri = Uri.parse(url);
		
		if("true".equals(uri.getQueryParameter("comicoapps_dl_flag"))) {
			int qsIndex = url.indexOf("?");
			if(qsIndex != -1) {
				String query = url.substring(qsIndex + 1);
				String[] queryArray = query.split("&");
				// A single pair cannot hold both the flag and the list, so the URL is returned
				// unchanged.
				if(queryArray.length < 2) {
					return url;
				}
				Map<String,String> param = new HashMap<String,String>();
				for (int i = 0; i < queryArray.length; i++) {
					// The split limit of 2 keeps any '=' inside the value; a pair without '=' maps
					// to an empty value.
					String[] tmpParam = queryArray[i].split("=", 2);
					param.put(tmpParam[0], tmpParam.length > 1 ? tmpParam[1] : "");
				}
				String packageList = param.get("comicoapps_dl_list");
				if(packageList != null){
					// The list is read from the raw query string, so its entries are not
					// URL-decoded before splitting on '#'.
					String[] packages = packageList.split("#");
					if(packages != null && packages.length != 0){
						int len = packages.length;
						StringBuilder sb = new StringBuilder();
						for(int i = 0; i < len; i++){
							
							// Each entry is tested by asking Navigator.canResolve whether a view
							// intent for "<entry>://execute" has a handler.
							if(Navigator.canResolve(new Intent(Intent.ACTION_VIEW, Uri.parse(packages[i] + "://execute")))){
								sb.append("Y");
							}else{
								sb.append("N");
							}
							// The separator goes between entries only, so N entries yield N flags
							// joined by N-1 '#'.
							if(i < len - 1){
								sb.append("#");
							}
						}
						sb.append(";" + AppInfo.HeaderBuilder.downloadKey);
						String str = AppInfo.encode(sb.toString());
						
						// Because the flag is false, passing this result through the method again
						// returns it unchanged.
						String path = uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?comicoapps_dl_flag=false&comicoapps_dl_list=" + str;
						
						Logger.logEvent("download event path", path);
						return path;
					}
				}
			}
		}
		
		return url;
	}
	
	/**
	 * Drops every query pair whose key equals name exactly and keeps the rest in order. Example:
	 * "p?x=1&outbrowser=true&y=2" with name outbrowser gives "p?x=1&y=2", and "p?outbrowser=true"
	 * gives "p". The indexOf test is a plain substring check, so the exact key match below decides
	 * what is removed.
	 */
	private String removeQueryParam(String url,String name){
		int qsIndex = url.indexOf("?");
		if(qsIndex != -1){
			if(url.indexOf(name) != -1){
				StringBuilder sb = new StringBuilder();
				String base = url.substring(0,qsIndex);
				String query = url.substring(qsIndex+1);
				String[] queryArray = query.split("&");
				if(queryArray != null && queryArray.length != 0){
					
					for(int t=0;t<queryArray.length;t++){
						String[] params = queryArray[t].split("=");
						// A bare "=" splits into an empty array and is skipped, so it does not
						// appear in the result.
						if(params.length == 0){
							continue;
						}
						if(!params[0].equals(name)){
							sb.append(queryArray[t]).append("&");
						}
					}
					// Removes the trailing '&'. When no pair is left, no '?' is added.
					if(sb.toString() != null && !sb.toString().equals("")){
						base = base  + "?" + sb.toString().substring(0,sb.length()-1);
					}
					return base;
				}
			}
		}
		return url;
	}

	/**
	 * Sizes the view to 80% of the default display's width and 70% of its height, truncated to
	 * whole pixels. Example: 1080x1920 gives 864x1344.
	 */
	private void setWebViewSize()
	{
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.8);
		int height = (int) (display.getHeight() * 0.7);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		webView.setLayoutParams(params);
	}

	/**
	 * The download reports back through callbacks: on success the file is scanned into the media
	 * store as a JPEG and a success toast is shown, and on failure an error toast is shown.
	 * Exceptions thrown by the download call itself are printed and nothing else happens.
	 */
	private void saveImage(String url)
	{
		try
		{
			AppInfo.HeaderBuilder.download( url ,
					new DownloadCallback(){
						@Override
						public void onComplete(File file){
							super.onComplete(file);
							String[] paths = { file.getAbsolutePath() };
							String[] mimeTypes = { "image/jpeg" };
							MediaScannerConnection.scanFile( getApplicationContext(), paths, mimeTypes,
									new MediaScannerConnection.OnScanCompletedListener(){
										@Override
										public void onScanCompleted(String string, Uri uri){

										}
									} );
							Toast.makeText( getApplicationContext(), getResources().getString( R.string.image_doawnload_success ), Toast.LENGTH_LONG ).show();
						}
						@Override
						public void onFailure( String str)
						{
							super.onFailure( str );
							Toast.makeText( getActivity(), getResources().getString( R.string.image_doawnload_error ), Toast.LENGTH_LONG ).show();
						}
					} );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Inflates the layout and sets up webView, its clients and the close button. It must run
	 * before any loadUrl call, and onStart calls it only while webView is null.
	 */
	@SuppressLint( "SetJavaScriptEnabled" )
	private void initWebView()
	{
		setContentView( R.layout.notice_activity );

		webView = (WebView)findViewById( R.id.drasavia_webview );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setSupportZoom( false );
		webView.getSettings().setBuiltInZoomControls( true );
		webView.getSettings().setLoadWithOverviewMode( true );
		webView.getSettings().setUseWideViewPort( true );
		if ( webType == 10 )
		{
			setWebViewSize();
		}
		String userAgent = webView.getSettings().getUserAgentString();
		// Pages served to this view see the platform's default user agent with a space and
		// drasaviaUA appended.
		userAgent += " " + "drasaviaUA";
		webView.getSettings().setUserAgentString( userAgent );
		webView.getSettings().getUserAgentString();
		
		webView.setWebViewClient( new WebViewClient(){
			String startedUrl;

			@Override
			public void onPageFinished( WebView view, String url )
			{
				onPageLoaded();
			}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{
				this.startedUrl = url;
			}

			@Override
			public void onReceivedError( android.webkit.WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl )
			{
			};

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				// Runs only when no WEB_INTERNETURL extra was given, so the first intercepted link
				// becomes the tracked URL.
				if(internetUrl == null){
					internetUrl = url;
				}
				
				if ( url.startsWith( "comicotw://articlelist" ) )
				{
					 Logger.logDebug("articlelist_url: "+url);
					Uri uri = Uri.parse( url );
					// Requires titleno to be a numeric query parameter.
					int titleNo = Integer.valueOf( uri.getQueryParameter( "titleno" ) );
					
					Intent intent;
					String cf = uri.getQueryParameter( "cf" );
					// cf=Y picks the best-challenge article list instead of the regular one.
					if(cf != null && "Y".equals(cf)){
						intent = new Intent( getApplicationContext(), BestChallengeArticleListActivity.class );
					}else{
						intent = new Intent( getApplicationContext(), ArticleListActivity.class );
					}
					intent.putExtra( "titleNo", titleNo );

					// Request code 9 makes onActivityResult finish this screen when the child
					// returns. push=Y uses 12 instead, which onActivityResult ignores, so this
					// screen stays.
					int requrstCode = 9;
					String push = uri.getQueryParameter( "push" );
					if(push != null && "Y".equals(push)){
						requrstCode = 12;
					}
					startActivityForResult( intent, requrstCode);
				}
				else if ( url.startsWith( "comicotw://article" ) )
				{
					 Logger.logDebug("article_url: "+url);
					Uri uri = Uri.parse( url );
					int titleNo = Integer.valueOf( uri.getQueryParameter( "titleno" ) );
					int articleNo = Integer.valueOf( uri.getQueryParameter( "articleno" ) );
					Intent intent = new Intent( getApplicationContext(), DetailMainActivity.class );
					intent.putExtra( "titleNo", titleNo );
					intent.putExtra( "articleNo", articleNo );

					int requrstCode = 9;
					String push = uri.getQueryParameter( "push" );
					if(push != null && "Y".equals(push)){
						requrstCode = 12;
					}
					
					startActivityForResult( intent, requrstCode);
					
				}
				else if ( url.startsWith( "comicotw://bestchallenge" ) )
				{
					Intent intent = new Intent( getApplicationContext(), MainActivity.class );
					intent.putExtra( "maincurrentpage", 8 );
					startActivity( intent );
				}
				else if ( url.startsWith( "comicotw://login" ) )
				{
					Intent intent = new Intent( getApplicationContext(), LoginActivity.class );
					intent.putExtra( "ACTIVATE_MODE", 1 );
					// Request code 33 lets onActivityResult share currentUrl once the user is
					// logged in. Login URLs are kept out of currentUrl further down.
					startActivityForResult( intent, 33 );
				}
				else if ( url.startsWith( "https://play.google.com/" ) )
				{
					Intent intent = new Intent( Intent.ACTION_VIEW );
					// The view intent is started with NEW_TASK and handed to whichever app handles
					// the link.
					intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					intent.setData( Uri.parse( url ) );
					startActivity( intent );
				}
				else if( url.startsWith( "comicotw://imagedownload" ) ){
					Uri uri = Uri.parse( url );
					Logger.logDebug("article_url: "+url);
					String imageUrl = uri.getQueryParameter( "url" );
					// The image location comes from the url query parameter.
					saveImage(imageUrl);
				}
				else if ( url.startsWith( "line://" ) )
				{
					Navigator.openLineApp(getApplicationContext(), url);
				}
				else if ( url.startsWith( "intent://" ) && url.contains( "jp.quatenex.line.android" ) )
				{
					Intent intent;
					try
					{
						intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
					}
					catch ( Exception e )
					{
						return true;
					}
					// Clearing the component and selector and then setting the package limits the
					// launch to that one package, and the launch happens only if a handler
					// resolves.
					intent.setComponent( null );
					intent.setSelector( null );
					intent.setPackage( "jp.quatenex.line.android" );
					if(Navigator.canResolve(intent)){
						startActivity( intent );
					}
			    }else if( url.startsWith("comicotw://titlelist" )){
					Logger.logDebug("url: "+url);
					Uri uri = Uri.parse( url );
					// Requires a numeric weekno, which is passed to MainActivity as
					// NOTIFICATION_WEEK.
					int weekNo = Integer.valueOf( uri.getQueryParameter( "weekno" ) );
					Intent intent = new Intent( getApplicationContext() , MainActivity.class );
					intent.putExtra( "maincurrentpage", 1 );
					intent.putExtra("NOTIFICATION_WEEK",weekNo);
					startActivityForResult( intent, 9 );
				}else if( url.startsWith("comicotw://rankinglist" )){
					Intent intent = new Intent( getApplicationContext(),RankingActivity.class );
					startActivityForResult( intent, 9 );
				}else if( url.startsWith("comicotw://eventlist" )){
					Intent intent = new Intent( getApplicationContext(), EventPageActivity.class );
					startActivityForResult( intent, 9 );
				} else if( url.startsWith("comicotw://recommendlist" )){
					Intent intent = new Intent( getApplicationContext(), RecommendPageActivity.class );
					startActivityForResult( intent, 9 );
				} else if( url.startsWith("comicotw://featurelist" )){
					Intent intent = new Intent( getApplicationContext(), BestChallengeFeatureActivity.class );
					startActivityForResult( intent, 9 );
				} else if( url.startsWith("comicotw://archivelist" )){
					Intent intent = new Intent( getApplicationContext(), OfficialPageActivity.class );
					startActivityForResult( intent, 9 );
				} else if( url.startsWith("comicotw://rankinglist" )){
					Intent intent = new Intent( getApplicationContext(), RankingActivity.class );
					startActivityForResult( intent, 9 );
				} else if( url.startsWith("comicotw://home" )){
					/* TOP */

					Intent intent = new Intent( getApplicationContext() , MainActivity.class );
					intent.putExtra( "maincurrentpage", 0 );
					startActivityForResult( intent, 9 );
				}else if(url.startsWith("comicotw://appslist")){
					Intent intent = new Intent( getApplicationContext() , AppListActivity.class);
					startActivityForResult( intent, 9 );
				}else if(url.startsWith("comicotw://novelviewer")){
					// novel viewer links are ignored
				}else if(url.startsWith("comicotw://wishlist")){
					Uri uri = Uri.parse( url );
					int titleNo = Integer.valueOf( uri.getQueryParameter( "titleno" ) );

					Intent intent = new Intent( getApplicationContext() , WishEventActivity.class );
					intent.putExtra( "titleNo", titleNo);
					startActivityForResult( intent, 9 );
				}else if(url.startsWith("comicotw://search")){

					// The search type is reset to 0 each time before MainSearchActivity opens.
					AppConfig.searchType = 0;


					Uri uri = Uri.parse( url );
					int searchNo = 0;
					try
					{
						// A missing or non-numeric no stays 0, which matches no case below, so no
						// genreName extra is sent.
						searchNo = Integer.valueOf( uri.getQueryParameter( "no" ) );
					}
					catch ( Exception e )
					{
						// keeps searchNo at 0
					}
					Intent intent = new Intent( getApplicationContext() , MainSearchActivity.class );
					// Only 1 to 11, 15 and 18 to 20 map to a genre label; any other number opens
					// the search with no genre.
					switch(searchNo){
						case 1:// 劇情
							intent.putExtra( "genreName","劇情");
							break;
						case 2://	幽默‧搞笑
							intent.putExtra( "genreName","幽默‧搞笑");
							break;
						case 3://	日常
							intent.putExtra( "genreName","日常");
							break;
						case 4://	校園
							intent.putExtra( "genreName","校園");
							break;
						case 5://	愛情
							intent.putExtra( "genreName","愛情");
							break;
						case 6://	奇幻‧科幻
							intent.putExtra( "genreName","奇幻‧科幻");
							break;
						case 7://	懸疑‧恐怖
							intent.putExtra( "genreName","懸疑‧恐怖");
							break;
						case 8://	冒險‧動作
							intent.putExtra( "genreName","冒險‧動作");
							break;
						case 9://	歷史‧古裝
							intent.putExtra( "genreName","歷史‧古裝");
							break;
						case 10:
							intent.putExtra( "genreName","運動");
							break;
						case 11: //圖文‧記事
							intent.putExtra( "genreName","圖文‧記事");
							break;
						case 15: // 完結
							intent.putExtra( "genreName","完結");
							break;
						case 18://	單元短篇
							intent.putExtra( "genreName","單元短篇");
							break;
						case 19://中篇故事
							intent.putExtra( "genreName","中篇故事");
							break;
						case 20: // 長篇劇情
							intent.putExtra( "genreName","長篇劇情");
							break;
					}

					startActivityForResult( intent, 9 );
				}else if(url.startsWith("comicotw://contest")){
					try{
					Intent intent = new Intent( getApplicationContext() , ContestFeatureListActivity.class );
					Uri uri = Uri.parse( url );
					String featureno = uri.getQueryParameter( "featureno" );
						// On a numeric featureno the contest list opens with CLEAR_TOP and this
						// screen finishes. A missing or non-numeric value is caught, and nothing
						// is started.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra( ContestFeatureListActivity.featureNoKey , Integer.valueOf(featureno));
						startActivity(intent);
						finish();
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
				else if ( url.startsWith( "https://www.facebook.com/plugins/close_popup.php" ) )
				{
					// Instead of following the popup-close URL, the view goes back to the starting
					// page.
					view.loadUrl( lastUrl );
				}
				else if ( url.startsWith( "comicotw://commentreply" ) )
				{
					 Logger.logDebug("commentreply_url: "+url);
					Uri uri = Uri.parse( url );
					int recentConmentTitleNo = Integer.valueOf( uri.getQueryParameter( "titleno" ) );
					int recentConmentArticleNo = Integer.valueOf( uri.getQueryParameter( "articleno" ) );
					int recentConmentCommentNo = Integer.valueOf( uri.getQueryParameter( "commentno" ) );
					Intent intent = new Intent( getApplicationContext(), CommentReplyActivity.class );
					intent.putExtra( "titleNo", recentConmentTitleNo );
					intent.putExtra( "articleNo", recentConmentArticleNo );
					intent.putExtra( "commentNo", recentConmentCommentNo );
					startActivityForResult( intent, 9 );

				}
				else if ( url.startsWith( "comicotw://comment" ) && url.contains( "commentreply" ) != true )
				{
					 Logger.logDebug("article_url: "+url);
					Uri uri = Uri.parse( url );
					int recentConmentTitleNo = Integer.valueOf( uri.getQueryParameter( "titleno" ) );
					int recentConmentArticleNo = Integer.valueOf( uri.getQueryParameter( "articleno" ) );
					Intent intent = new Intent( getApplicationContext(), CommentActivity.class );
					intent.putExtra( "titleNo", recentConmentTitleNo );
					intent.putExtra( "articleNo", recentConmentArticleNo );
					startActivityForResult( intent, 9 );

				}
				else if( url.startsWith( "comicotw://mailauth")){

                    // A logged-in user with mailAuth "N" gets the mail auth page in a web view,
                    // and one with "Y" gets MailAuthActivity in change mode; any other value does
                    // nothing. Without a login, LoginActivity opens without a result.
                    if(AppConfig.isLoggedIn){
                        if("N".equals(UserInfo.mailAuth)){
                            Navigator.openWebView(getApplicationContext(), ServerUrls.getMailAuthUrl(),2);
                        }else if("Y".equals(UserInfo.mailAuth)){
                            Intent intent = new Intent(getApplicationContext(), MailAuthActivity.class);
                            intent.putExtra("WEB_TYPE", 2);
                            intent.putExtra("MAIL_CHANGE", 1);
                            intent.putExtra("WEB_URL", ServerUrls.toFullUrl(ServerUrls.getMailAuthPath()));
                            startActivityForResult(intent, 9);
                        }
                    }else{
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("ACTIVATE_MODE", 1);
                        startActivity(intent);
                    }
				}
				else if ( url.startsWith( "comicotw://settinglist" ) )
				{
					Intent intent = new Intent( getApplicationContext(), SettingActivity.class );
					startActivityForResult( intent, 9 );
				}
				else
				{
					// Every URL not matched above is first rewritten by resolveDownloadUrl.
					// outbrowser=true or shoplogin=true then sends it to an outside viewer with
					// that parameter removed, and the shoplogin URL is made full first. Both cases
					// return early, so currentUrl is not updated.
					url = resolveDownloadUrl(url);
					Uri uri = Uri.parse(url);

					if ( "true".equals( uri.getQueryParameter( "outbrowser" ) ) )
					{
						Uri uriParam = Uri.parse( removeQueryParam(url,"outbrowser") );
						Intent intent = new Intent( Intent.ACTION_VIEW, uriParam );
						startActivity( intent );
						return true;
					}else if("true".equals(uri.getQueryParameter("shoplogin"))){
						Uri uriParam = Uri.parse( ServerUrls.toFullUrl(removeQueryParam(url,"shoplogin")) );
						Intent intent = new Intent( Intent.ACTION_VIEW, uriParam );
						startActivity( intent );
						return true;
					}

					// Returning true below cancels the WebView's own navigation, so the page has
					// to be loaded here explicitly.
					view.loadUrl( url );
					onPageLoaded();
				}
				// Login URLs are skipped so that currentUrl still holds the page to share after
				// the login result.
				if ( !url.startsWith( "comicotw://login" ) )
				{
					currentUrl = url;
				}
				// Every URL is reported as handled, so the WebView never navigates by itself.
				return true;
			}

		} );
		webView.setWebChromeClient( new WebChromeClient(){
			@Override
			public void onProgressChanged( WebView view, int progress )
			{
				super.onProgressChanged( view, progress );
			}
		} );
		closeButton = (LinearLayout)findViewById( R.id.close_button );
		closeButton.setOnClickListener( this );
		bottomUi = (RelativeLayout)findViewById( R.id.webview_bottom_ui );
	}

	@SuppressLint( "NewApi" )
	private void onPageLoaded()
	{
		// nothing to do after a page load
	}
	
	/**
	 * Lets the anonymous callbacks reach this activity, where their own this would be the callback
	 * object.
	 */
	public Activity getActivity(){
		return this;
	}

	public void loadUrl( String url )
	{
		webView.loadUrl( url );
	}

	/**
	 * ヘッダの設定
	 * 
	 * @param url
	 *            配信対象URI
	 * @param header
	 *            Header用文字列
	 */
	public void loadUrlWithHeader( String url, String header )
	{
		// The header value is sent under the name cheader.
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put( "cheader", header );
		webView.loadUrl( url, headerMap );
	}

	@Override
	protected void trackPageView(){
		 super.trackPageView();

		// Reports a WEBVIEW page view with internetUrl and webTitle, with a null title sent as
		// empty. A NullPointerException during the call is swallowed.
		try{
		DisplayUtil.logPageView(
				NoticeActivity.this,
					"",
					0,
					"",
					"",
					internetUrl,
					webTitle == null ? "":(String)webTitle,DisplayUtil.ShareType.WEBVIEW,TrackingLogger.trackingKey);
		}catch (NullPointerException e){
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// OK and canceled results are handled the same way. Code 33 shares currentUrl and finishes
		// only if a login took place, code 9 always finishes, and other codes such as 12 are
		// ignored.
		if ( resultCode == RESULT_OK || resultCode == RESULT_CANCELED )
		{
            if ( requestCode == 33 )
            {
                // ログインの場合
                if ( AppConfig.isLoggedIn == true )
                {
                    Navigator.shareLink(getApplicationContext(), currentUrl, webTitle);
                    finish();
                }
            } else if ( requestCode == 9 ){
                finish();
            }
		}
	}

	@Override
	public void onClick( View v )
	{
		if ( v.getId() == R.id.close_button )
		{
			finish();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	@Override
	protected void onDestroy()
	{
		if ( webView != null )
		{
			// The view is detached from its parent before destroy so the layout no longer holds
			// it.
			ViewGroup viewGroup = (ViewGroup)webView.getParent();
			if ( viewGroup != null )
			{
				viewGroup.removeView( webView );
			}
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				// Back walks the web history while there is any and returns false. Otherwise the
				// activity finishes and the key still goes to super.
				if ( webView.canGoBack() )
				{
					webView.goBack();
					onPageLoaded();
					return false;
				}
				finish();
			break;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean resolved = false;
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				// With pageDepth above 0 it returns to MainActivity with CLEAR_TOP. Otherwise the
				// missing break lets control fall into default.
				if ( AppConfig.pageDepth > 0 )
				{
					Intent intentData = new Intent();
					intentData.setClass( getApplicationContext(), MainActivity.class );
					intentData.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( intentData );
					finish();
					resolved = true;
					break;
				}
			default:
				resolved = super.onOptionsItemSelected( item );
				break;
		}
		return resolved;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Reloads the current page after a restart; onStop has already cleared the history and
		// cache.
		webView.reload();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs on every return to the foreground. The view is built only once, but the
		// page below is loaded from the intent again each time.
		if ( webView == null )
		{
			initWebView();
		}
		Uri uri = getIntent().getData();
		// For a comicotw deep link, docno wins over url. If both are missing or empty, nothing
		// loads and webUrl keeps its previous value, which also becomes lastUrl.
		if ( uri != null && uri.getScheme().equals( "comicotw" ) )
		{
			webType = 2;
			String docNo = uri.getQueryParameter( "docno" );
			String url = uri.getQueryParameter( "url" );
			if ( docNo != null && !docNo.equals( "" ) )
			{
				// docno must be numeric and is turned into a document URL by ServerUrls.getDocUrl.
				webUrl = ServerUrls.getDocUrl( Integer.valueOf( docNo ).intValue() );
				loadUrl( webUrl );
			}
			else if ( url != null && !url.equals( "" ) )
			{
				webUrl = ServerUrls.toFullUrl( url );
				loadUrl( webUrl );
			}
			lastUrl = webUrl;
		}
		else
		{
			// With no WEB_TYPE extra the type is 0, so no resize happens.
			webType = getIntent().getIntExtra( "WEB_TYPE", 0 );
			if ( webType == 10 )
			{
				setWebViewSize();
			}
			webUrl = getIntent().getStringExtra( "WEB_URL" );
			webTitle = getIntent().getStringExtra( "WEB_TITLE" );
			internetUrl =getIntent().getStringExtra( "WEB_INTERNETURL" );
			getSupportActionBar().setTitle( webTitle );

			lastUrl = webUrl;
			// The WEB_HEADER category only switches on header mode; the header value is read from
			// the extra of the same name.
			if ( getIntent().hasCategory( "WEB_HEADER" ) )
			{
				loadUrlWithHeader( webUrl, getIntent().getStringExtra( "WEB_HEADER" ) );
			}
			else
			{
				loadUrl( webUrl );
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Each stop drops the back history and the cache, disk files included, which is why
		// onRestart must reload the page.
		webView.clearHistory();
		webView.clearCache( true );
		webView.clearView();
	}

}
