/*
 * Launches the app's screens and outside apps from any Context. Each public helper builds an
 * explicit or implicit Intent and fills the extras for the target. It then hands the intent to the
 * private startActivity, which forces FLAG_ACTIVITY_NEW_TASK and reports a missing target as false
 * instead of throwing. Web helpers pass URLs through GlobalInfoPath's relay, and some attach the
 * ConnectManager certification as a header extra. The isIntentRecieve checks let the LINE and
 * Facebook helpers fall back to a web page or the in-app ShareActivity when no installed app can
 * take the intent.
 */
package jp.drasavia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.data.TitleVO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.ui.activity.share.ShareActivity;
import jp.drasavia.ui.article.ArticleListActivity;
import jp.drasavia.ui.detailview.ui.DetailMainActivity;
import jp.drasavia.ui.main.MainActivity;
import jp.drasavia.ui.main.challenge.article.BestChallengeArticleListActivity;
import jp.drasavia.ui.main.search.MainSearchActivity;
import jp.drasavia.ui.setting.LoginActivity;
import jp.drasavia.ui.setting.MailAuthActivity;
import jp.drasavia.ui.setting.NoticeActivity;
import jp.drasavia.ui.wishevent.WishEventActivity;

public class ActivityUtil {
	/**
	 * Returns true if any activity handling the intent belongs to a package whose lowercased name
	 * starts with pkgName. pkgName itself is not lowercased, so callers must pass it in lower
	 * case. Returns false while the application instance is unset.
	 */
	private static boolean isIntentRecieve(String pkgName, Intent intent) {
		boolean bl = false;
		if(DrasaviaApplication.instance != null) {
			List<ResolveInfo> list = DrasaviaApplication.instance.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo info : list) {
				if(info.activityInfo.packageName.toLowerCase().startsWith(pkgName)) {
				    bl = true;
				    break;
				}
			}
		}
		return bl;
	}
	
	public static boolean isIntentRecieve(Intent intent) {
		boolean bl = false;
		if(DrasaviaApplication.instance != null) {
			PackageManager pm = DrasaviaApplication.instance.getPackageManager();
			// MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which are the
			// ones an implicit startActivity can reach.
			List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			if (resolveInfo != null && resolveInfo.size() != 0) {
				
				bl = true;
			}
		}
		return bl;
	}
	
	private static boolean startActivity(Context packageContext, Intent intent) {
		boolean bl = false;
		// Every public helper funnels here; a null context or intent gives false without launching
		// anything.
		if(packageContext == null || intent == null) {
			return bl;
		}
		try {
			// setFlags replaces any flags the caller added, so only FLAG_ACTIVITY_NEW_TASK is in
			// effect. That flag is needed when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			packageContext.startActivity(intent);
			bl = true;
		}
		catch (final ActivityNotFoundException e) { }
		return bl;
	}
	
	public static boolean startActivity(Context packageContext, Class<?> cls) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, cls);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//main
	public static boolean startActivityMain(Context packageContext, int page) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, MainActivity.class);
			intent.putExtra("maincurrentpage", page);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//ArticleList
	public static boolean startActivityArticleList(Context packageContext, int titleNo) {
		// Defaults to the official article list; the three-argument overload with false opens the
		// challenge list instead.
		return startActivityArticleList(packageContext,titleNo,true);
	}
	
	//ArticleList
	public static boolean startActivityArticleList(Context packageContext, int titleNo, boolean isOfficial) {
		boolean bl = false;
		
		if(packageContext != null) {
			Class<?> cls = isOfficial?ArticleListActivity.class:BestChallengeArticleListActivity.class;
			Intent intent = new Intent(packageContext, cls);
			intent.putExtra("titleNo", titleNo);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//ArticleList
	public static boolean startActivityArticleList(Context packageContext, TitleVO titleVO) {
		return startActivityArticleList(packageContext,titleVO,true);
	}
	
	public static boolean startActivityArticleList(Context packageContext, TitleVO titleVO, boolean isOfficial) {
		boolean bl = false;
		
		// Nothing launches without a TitleVO. The whole object goes under TITLE_INFO, so it must
		// be Serializable or Parcelable for this putExtra to compile.
		if(packageContext != null && titleVO != null) {
			Class<?> cls = isOfficial?ArticleListActivity.class:BestChallengeArticleListActivity.class;
			Intent intent = new Intent(packageContext, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TITLE_INFO", titleVO);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//WishEvent
	public static boolean startActivitWishEventArticleList(Context packageContext, TitleVO titleVO) {
		boolean bl = false;
		
		if(packageContext != null && titleVO != null) {
			Intent intent = new Intent(packageContext, WishEventActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TITLE_INFO", titleVO);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//DetailMain
	public static boolean startActivityDetailMain(Context packageContext, int titleNo, int articleNo) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, DetailMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//Browser
	public static boolean startActivityBrowser(Context packageContext, String url) {
		boolean bl = false;
		
		String amazon = "";
		String amazonType;
		if(packageContext != null) {
			// The flag is joined with & when the URL already has a query and with ? otherwise. For
			// example, ...?id=3 becomes ...?id=3&amazon=Y, and a URL with no query gets
			// ...?amazon=Y. url must not be null here.
			if(url.contains("?")){
				amazonType = "&"+"amazon=Y";
			}else{
				amazonType = "?"+"amazon=Y";
			}
			
			// the amazon flag is only appended for Amazon builds
			if(DrasaviaState.isAmazon){
				amazon = amazonType;
			}
			
			// The flag is appended before relay wrapping, so it is part of the URL handed to
			// GlobalInfoPath.
			Uri uri = Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(url + amazon));
			
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//Webview
	public static boolean startActivityWebview(Context packageContext, String url, String webviewTitle) {
		return startActivityWebview(packageContext,url,webviewTitle,0);
	}
	
	//Webview
	public static boolean startActivityWebview(Context packageContext, String url) {
		return startActivityWebview(packageContext,url,0);
	}
	
	//Webview
	public static boolean startActivityWebview(Context packageContext, String url, int t_type) {
		boolean bl = false;
		
		if(packageContext != null ) {
			
			Intent intent = new Intent(packageContext, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", t_type);
			intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(url));
			intent.putExtra("WEB_HEADER", ConnectManager.instance.getCertification());
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//Webview
	public static boolean startActivityWebview(Context packageContext, String url, String webviewTitle, int t_type) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", t_type);
			intent.putExtra("WEB_TITLE", webviewTitle);
			
			// Both the raw URL and its relayed form are sent, unlike the title-less overload,
			// which sends only the relayed one.
			intent.putExtra("WEB_INTERNETURL", url);
			intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(url));
			intent.putExtra("WEB_HEADER", ConnectManager.instance.getCertification());
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//Webview without certification header
	public static boolean startActivityWebviewNoAuth(Context packageContext, String url, String webviewTitle, int t_type) {
		boolean bl = false;
		
		if(packageContext != null) {
			// Unlike the other webview helpers, the URL passes through unchanged: no relay
			// wrapping and no WEB_HEADER extra.
			Intent intent = new Intent(packageContext, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", t_type);
			intent.putExtra("WEB_TITLE", webviewTitle);
			intent.putExtra("WEB_URL", url);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//external browser
		public static boolean startActivityWebviewNoAuthOutBrowser(Context packageContext, String url) {
			boolean bl = false;
			
			if(packageContext != null) {
				// An implicit VIEW of the raw URL, with no relay and no certification, so whatever
				// app handles the scheme opens it. Returns false if none can.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				bl = startActivity(packageContext, i);
			}
			return bl;
		}
	
	//MainSearch
	public static boolean startActivityMainSearch(Context packageContext) {
		boolean bl = false;
		
		if(packageContext != null) {
			bl = startActivity(packageContext, MainSearchActivity.class);
		}
		return bl;
	}
	
	//Login
	public static boolean startActivityLogin(Context packageContext, int mode) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, LoginActivity.class);
			intent.putExtra("ACTIVATE_MODE", mode);
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}

	//Mail認証
	public static boolean startActivityMailAuth(Context packageContext, String url, int type) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(packageContext, MailAuthActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", type);
			intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(url));
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}
	
	//マーケット
	public static boolean startActivityMarket(Context packageContext, String url) {
		boolean bl = false;
		
		if(packageContext != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// CLEAR_TOP set here does not survive, because the private startActivity overwrites
			// the flags with FLAG_ACTIVITY_NEW_TASK alone.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse(url));
			bl = startActivity(packageContext, intent);
		}
		return bl;
	}

	//マーケット
		public static boolean startActivityMarket(Context packageContext) {
			boolean bl = false;
			if (packageContext != null) {
				// Tries the store app's market scheme first. If no activity handles it, the same
				// intent is retried with the store's web page so a browser can open it.
				Intent localIntent1 = new Intent("android.intent.action.VIEW");
				localIntent1.setData(Uri.parse("market://details?id=tw.drasavia"));
				if (ActivityUtil.startActivity(packageContext, localIntent1)) {
					bl = true;
				} else {
						// no market app: fall back to the store web page
						localIntent1.setData(Uri.parse("https://play.google.com/store/apps/details?id=tw.drasavia&hl=zh_TW"));
						bl = ActivityUtil.startActivity(packageContext, localIntent1);	
					
					
				}
			}
			return bl;
		}
		
		/**
		 * line com 링크 처리
		 */
		public static boolean startActivityLine(Context packageContext, String url) {
			boolean bl = false;
			
			if(packageContext != null) {

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				if(isIntentRecieve(intent)) {
					bl = startActivity(packageContext, intent);
				}
				else {
					if(url.indexOf("line://shop") >= 0){
						String[] arr = url.split("/");
						final String no = arr[arr.length-1];
						bl = startActivityBrowser(packageContext, "http://line.me/S/sticker/" + no);
					}
				}
			}
			return bl;
		}
		
		public static boolean startActivityFacebook(Context packageContext, String url, boolean isLocal) {
			boolean bl = false;
			
			if(packageContext != null) {
				Intent intent = new Intent();
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, url);

				// The Facebook app is targeted only when it is installed and isLocal is false, and
				// setPackage then pins the share to it. Otherwise the in-app ShareActivity gets
				// the URL with shareType FACEBOOK and empty text.
				if(isIntentRecieve("com.facebook.katana", intent) && !isLocal) {

					final String fbPackage = getFacebookPackageName(packageContext, intent);
					intent.setPackage(fbPackage);
					DebugUtil.v("///startActivity");
				}
				else {
					
					intent = new Intent();
					intent.setClass(packageContext, ShareActivity.class);
					intent.putExtra("shareType", "FACEBOOK");
					intent.putExtra("shareUrl", url);
					intent.putExtra("shareText", "");
				}
				bl = startActivity(packageContext, intent);
			}
			return bl;
		}
		
		/**
		 * Returns the first resolving package whose lowercased name starts with the Facebook app
		 * id, or null if none matches. Its caller only asks after isIntentRecieve has found such a
		 * package.
		 */
		private static String getFacebookPackageName(Context packageContext, Intent intent) {
			List<ResolveInfo> list = packageContext.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo info : list) {
				if(info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
					DebugUtil.v("///info.activityInfo.packageName: " + info.activityInfo.packageName);
					return info.activityInfo.packageName;
				}
			}
			return null;
		}
		
		public static boolean startActivityDownLoadHelp(Context packageContext, String url, int type) {
			boolean bl = false;
			
			if(packageContext != null) {
				// Always opens MailAuthActivity with WEB_TYPE 10 and the download-help URL from
				// GlobalInfoPath.
				Intent intent = new Intent(packageContext, MailAuthActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("WEB_TYPE", 10);
				intent.putExtra("WEB_URL", GlobalInfoPath.downloadHelp());
				bl = startActivity(packageContext, intent);
			}
			return bl;
		}
}
