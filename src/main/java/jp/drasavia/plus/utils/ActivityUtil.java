/*
 * Static helpers that build Intents for the app's screens, the browser, the store, share targets
 * and the settings page, then launch them and report success as a boolean. Most screen launchers
 * put their values into named extras and pass the Intent to startActivity(Context, Intent), which
 * forces FLAG_ACTIVITY_NEW_TASK and turns a null argument or an ActivityNotFoundException into
 * false. Launchers that need a result go through startActivityForResult instead and clear NEW_TASK
 * first. Web links can be wrapped by GlobalInfoPath's relay URL. Banner and scheme links are
 * routed by status code or URL prefix to the matching launcher or to UrlSchemeUtil.
 */
package jp.drasavia.plus.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.List;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.BannerVOAware;
import jp.drasavia.plus.data.TitleVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.activity.share.ShareActivity;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.challenge.BestChallengeActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.search.ToonSearchActivity;
import jp.drasavia.plus.ui.setting.FacebookLoginActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.MailAuthActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.ui.setting.PurchaseWebViewActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.setting.SNSLoginActivity;
import jp.drasavia.plus.ui.setting.SmartLoginActivity;
import jp.drasavia.ui.common.fragment.MaintenanceFragment;
import jp.drasavia.utils.DebugLog;

public class ActivityUtil
{
	/**
	 * True when some activity whose package name, lowercased, starts with packageprefix can handle
	 * the intent. The prefix itself is not lowercased, so it must be given in lower case to match.
	 * Returns false before any query when the application instance is not yet available.
	 */
	private static boolean isIntentRecieve(final String packageprefix, final Intent intent){
		if(DrasaviaApplication.getIns() == null){
			 return false; 
		};
		
		final List<ResolveInfo> list = DrasaviaApplication.getIns().getPackageManager().queryIntentActivities(intent, 0);
		
		for (ResolveInfo resolveInfo : list) {
			final String packageName = resolveInfo.activityInfo.packageName;
			
			if (packageName.toLowerCase().startsWith(packageprefix)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Unlike the prefix variant, this one queries with MATCH_DEFAULT_ONLY, so only activities that
	 * accept CATEGORY_DEFAULT count. It is true when at least one handler exists and false on a
	 * null or empty list.
	 */
	public static boolean isIntentRecieve(final Intent intent){
		if(DrasaviaApplication.getIns() == null){
			 return false; 
		};
		
		final List<ResolveInfo> list = DrasaviaApplication.getIns().getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		
		if(list == null) return false;
		
		return (list.size() != 0);
	}

	/**
	 * Launches the intent with whatever flags it already has. From a non-Activity context the
	 * platform requires NEW_TASK, which this variant does not add. Only ActivityNotFoundException
	 * is caught; other launch errors propagate.
	 */
	public static boolean startActivityNoFlag(final Context ctx, final Intent intent){
		final boolean result = false;
		try {
			if(ctx == null || intent == null) return result;
			
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return result;
		}
	}
	
	public static boolean startActivity(final Context ctx, final Intent intent){
		final boolean result = false;
		try {
			if(ctx == null || intent == null) return result;
			
			// setFlags replaces rather than adds, so every flag a caller set earlier, such as
			// CLEAR_TOP in startActivityMarket(Context, String), is cleared and only NEW_TASK
			// remains.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return result;
		}
	}
	
	public static boolean startActivity(final Context ctx, final Class<?> cls) {
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, cls);
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * A null bundle is skipped, so the target then starts with no extras.
	 */
	public static boolean startActivity(final Context ctx, final Class<?> cls, final Bundle bundle){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, cls);
			if(bundle != null){
				intent.putExtras(bundle);
			}
			result = startActivity(ctx, intent);
		}
		return result;
	}

	/**
	 * Passes the intent's flags through unchanged; callers that need the result delivered strip
	 * NEW_TASK before calling, since a new-task launch may report a cancel at once.
	 */
	public static boolean startActivityForResult(final Activity ctx, final Intent intent, final int requestCode){
		final boolean result = false;
		try {
			if(ctx == null || intent == null) return result;
			
			ctx.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException e) {
			return result;
		}
	}
	
	/**
	 * currentPage travels in the "maincurrentpage" extra for MainActivity to read.
	 */
	public static boolean startActivityMain(final Context ctx, final int currentPage){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, MainActivity.class);
			intent.putExtra("maincurrentpage", currentPage);
			result = startActivity(ctx, intent);
		}
		return result;
	}

	public static boolean startActivityArticleList(final Context ctx, final int titleNo){
		return startActivityArticleList(ctx, titleNo, true);
	}

	/**
	 * isOfficial picks the view type: true sends ViewType.Official, false sends
	 * ViewType.BestChallenge, both as enum name strings in "viewtype".
	 */
	public static boolean startActivityArticleList(final Context ctx, final int titleNo, final boolean isOfficial){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, ArticleListMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("viewtype", isOfficial ? ArticleListMainActivity.ViewType.Official.toString():ArticleListMainActivity.ViewType.BestChallenge.toString());
			
			result = startActivity(ctx, intent);
		}
		return result;
	}

	/**
	 * The whole TitleVO goes in "TITLE_INFO" instead of a title number, and its challengeFlg
	 * chooses the view type, the reverse test of the boolean overload. A null vo returns false
	 * without launching.
	 */
	public static boolean startActivityArticleList(final Context ctx, final TitleVO vo){
		boolean result = false;
		if(ctx != null && vo != null){
			final Intent intent = new Intent(ctx, ArticleListMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TITLE_INFO", vo);
			intent.putExtra("viewtype", vo.challengeFlg ? ArticleListMainActivity.ViewType.BestChallenge.toString() : ArticleListMainActivity.ViewType.Official.toString());
			
			result = startActivity(ctx, intent);
		}
		return result;
	}

	/**
	 * Marks the challenge list with the boolean "bestchallenge" extra rather than a "viewtype"
	 * string.
	 */
	public static boolean startActivityChallengeArticleList(final Context ctx, final TitleVO vo){
		boolean result = false;
		if(ctx != null && vo != null){
			final Intent intent = new Intent(ctx, ArticleListMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("TITLE_INFO", vo);
			intent.putExtra("bestchallenge", true);
			result = startActivity(ctx, intent);
		}
		return result;
	}

	public static boolean startActivityDetailMain(final Context ctx, final int titleNo, final int articleNo){
		return startActivityDetailMain(ctx, titleNo, articleNo, 0f);
	}
	
	/**
	 * The scroll position goes under the key "detailpsition", spelled as the receiver reads it;
	 * the three-argument overload passes 0f.
	 */
	public static boolean startActivityDetailMain(final Context ctx, final int titleNo, final int articleNo, final float position){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.putExtra("detailpsition", position);
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * Same extras as the Context overload, but launched for a result under requestCode, so it
	 * needs an Activity.
	 */
	public static boolean startActivityDetailMain(final Activity ctx, final int requestCode, final int titleNo, final int articleNo, float position){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.putExtra("detailpsition", position);
			
			result = startActivityForResult(ctx, intent, requestCode);
		}
		return result;
	}
	
	public static boolean startActivityBrowser(final Context ctx, final String url){
		return startActivityBrowser(ctx, url, true);
	}
	
	public static boolean startActivityBrowser(final Context ctx, final String url, final boolean auth){
		boolean result = false;
		if(ctx != null){
			String relayURL = url;
			String appendParam = "";
			
			if(relayURL.contains("?")) appendParam = "&";
			else appendParam = "?";
			
			if(DrasaviaState.isAmazon) appendParam += "amazon=Y";
			else appendParam = "";
			
			if(auth){
				relayURL = GlobalInfoPath.getURLtoRelayAppToWeb(url + appendParam);
			}
			final Uri uri = Uri.parse(relayURL);
			DebugLog.v("!!!! urlurlurlurl",relayURL);
			
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			result = startActivity(ctx, intent);
		}
		return result;
	}
	

	/**
	 * Opens url as given, with no relay and no amazon parameter.
	 */
	public static boolean startActivityBrowserNoAuth(final Context ctx, final String url){
		boolean result = false;
		if(ctx != null){
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			result = startActivity(ctx, intent);
		}
		return result;
	}

	public static boolean startActivityWebview(final Context ctx, final String url, final String title){
		return startActivityWebview(ctx, url, title, 0);
	}

	/**
	 * webtype goes in "WEB_TYPE"; the three-argument overload passes 0.
	 */
	public static boolean startActivityWebview(final Context ctx, final String url, final String title, final int webtype){
		boolean result = false;
		// WEB_HEADER carries DrasaviaUtil.getCertification(). The NoAuth variants below do not set
		// it.
		if(ctx != null){
			final Intent intent = new Intent(ctx, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", webtype);
			intent.putExtra("WEB_TITLE", title);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
			
			result = startActivity(ctx, intent);
		}
		return result;
	}

	public static boolean startActivityWebviewNoAuth(final Context ctx, final String url, final String title){
		return startActivityWebviewNoAuth(ctx, url, title, false);
	}

	/**
	 * isEvent is passed as "WEB_EVENT"; the three-argument overload passes false.
	 */
	public static boolean startActivityWebviewNoAuth(final Context ctx, final String url, final String title, final boolean isEvent){
		boolean result = false;

		if(ctx != null){
			final Intent intent = new Intent(ctx, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TITLE", title);
			intent.putExtra("WEB_URL", url);
			intent.putExtra("WEB_EVENT", isEvent);
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * The page URL always comes from GlobalInfoPath.getCoinItems(), and the title comes from a
	 * string resource, so callers supply only the context.
	 */
	public static boolean startActivityWebviewForPurchase(final Context ctx){
		boolean result = false;

		if(ctx != null){
			final Intent intent = new Intent(ctx, PurchaseWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("WEB_TITLE", 	ctx.getResources().getString(R.string.purchase_items_toobar_title));
			intent.putExtra("WEB_URL", 	GlobalInfoPath.getCoinItems());
			intent.putExtra("VERSION_ID", 	"tw");
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	public static boolean startActivityWebviewForPurchase(final Context ctx, int requestcode){
		boolean result = false;

		if(ctx != null){
			final Intent intent = new Intent(ctx, PurchaseWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TITLE", 	ctx.getResources().getString(R.string.purchase_items_toobar_title));
			intent.putExtra("WEB_URL", 	GlobalInfoPath.getCoinItems());
			intent.putExtra("VERSION_ID", 	"tw");
			
			// For an Activity, NEW_TASK is removed again so the purchase result can return to the
			// caller under requestcode. Any other context falls back to a plain new-task launch,
			// and no result is delivered.
			if(ctx instanceof Activity){
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
				result = startActivityForResult((Activity) ctx, intent, requestcode);
			} else {
				result = startActivity(ctx, intent);
			}
		}
		return result;
	}
	
	public static boolean startActivityOuterBrowserForPurchase(final Context ctx){
		boolean result = false;

		if(ctx != null){			
			// The app scheme string is appended directly to the web coin-items address, and the
			// combined text is then wrapped by the relay URL.
			final Uri uri = Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(GlobalInfoPath.getWebCoinItems() + "comicotw://home?onpennavi=Y"));
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * Opens url in an external handler with no relay; startActivity adds NEW_TASK.
	 */
	public static boolean startActivityWebviewNoAuthOutBrowser(final Context ctx, final String url){
		boolean result = false;
		if(ctx != null){
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * Calls ctx.startActivity directly instead of the shared helper, so both NEW_TASK and
	 * CLEAR_TOP survive. A null ctx and a missing activity both yield false.
	 */
	public static boolean startActivityToonSearch(final Context ctx){
		final boolean result = false;
		
		try {
			if(ctx != null)		{
				final Intent intent = new Intent(ctx, ToonSearchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.startActivity(intent);
				return true;
			}	
		} catch (final ActivityNotFoundException e) {
			return result;
		}
		
		return result;
	}
	
	public static boolean startActivityLogin(final Context ctx, final int activateMode){
		boolean result = false;
		if(ctx != null)		{
			Intent intent = null;
			
			// A guest who already has a stored account goes to SmartLoginActivity, which receives
			// no ACTIVATE_MODE. Everyone else gets LoginActivity with the given activateMode.
			if(DrasaviaAccountManager.getInstance(ctx).isExistsAccount() && GlobalInfoUser.isGuest ){
				intent = new Intent(ctx, SmartLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("ACTIVATE_MODE", activateMode);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			}
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	public static boolean startActivityLoginForResult(final Activity ctx, final int requestCode){
		boolean result = false;
		if(ctx != null)		{
			Intent intent = null;
			
			if(DrasaviaAccountManager.getInstance(ctx).isExistsAccount() && GlobalInfoUser.isGuest ){
				intent = new Intent(ctx, SmartLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("ACTIVATE_MODE", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// NEW_TASK was added in both branches and is masked off here so the login result
			// returns to ctx under requestCode.
			intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
			result = startActivityForResult(ctx, intent, requestCode);
		}
		return result;
	}
	
	/**
	 * Fixed mode 30 in "ACTIVATE_MODE"; the intent has no NEW_TASK, so the result comes back to
	 * ctx.
	 */
	public static boolean startActivityRegistrationForResult(final Activity ctx, final int requestCode){
		boolean result = false;
		if(ctx != null)		{			
			final Intent intent = new Intent(ctx, RegistrationActivity.class);
			intent.putExtra("ACTIVATE_MODE", 30);
			result = startActivityForResult(ctx, intent, requestCode);
		}
		return result;
	}
	
	/**
	 * The url is always passed through the relay before it is stored in "WEB_URL".
	 */
	public static boolean startActivityMailAuth(final Context ctx, final String url, final int authtype){
		boolean result = false;
		if(ctx != null)		{
			final Intent intent = new Intent(ctx, MailAuthActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			intent.putExtra("WEB_TYPE", authtype);
			intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoRelayAppToWeb(url));
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * CLEAR_TOP set here is overwritten by startActivity's setFlags, so only NEW_TASK takes
	 * effect.
	 */
	public static boolean startActivityMarket(final Context ctx, final String uri){
		boolean result = false;
		if(ctx != null)		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setData(Uri.parse(uri));
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * Tries the market: scheme first. When nothing handles it, startActivity returns false and the
	 * same intent is reused with the https store page.
	 */
	public static boolean startActivityMarket(final Context ctx){
		boolean result = false;
		if(ctx != null)		{
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=tw.drasavia"));
			result = startActivity(ctx, intent);
			if(result) return result;
			
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=tw.drasavia"));
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	public static boolean startActivityLine(final Context ctx, final String url){
		boolean result = false;
		if(ctx != null)		{
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if(isIntentRecieve(intent)){
				result = startActivity(ctx, intent);
			}else if(url.indexOf("line://shop") >= 0){
				String lineid = url;
				final String[] split = url.split("/");
				lineid = split[split.length-1];
				// Goes through startActivityBrowser with auth on, so the sticker page is relayed
				// and may get the amazon parameter.
				result = startActivityBrowser(ctx, "http://line.me/S/sticker/" + lineid); 
			}
		}
		return result;
	}
	
	/**
	 * Builds a plain-text ACTION_SEND carrying url. When webview is true or no package starting
	 * with "com.facebook.katana" accepts it, the intent is replaced by an in-app ShareActivity
	 * with shareType "FACEBOOK". Otherwise the send is pinned to that package.
	 */
	public static boolean startActivityFacebook(final Context ctx, final String url, final boolean webview){
		boolean result = false;
		if(ctx != null)		{
			 Intent intent = new Intent();
			 intent.setAction(Intent.ACTION_SEND);
			 intent.setType("text/plain");
			 intent.putExtra(Intent.EXTRA_TEXT, url);
			 
			 if(isIntentRecieve("com.facebook.katana", intent) == false || webview){
				 intent = new Intent();
				 intent.setClass(ctx, ShareActivity.class);
				 intent.putExtra("shareUrl", url);
				 intent.putExtra("shareText", "");
				 intent.putExtra("shareType", "FACEBOOK");
			 } else {
				 final String facebookpack = getFacebookPackageName(ctx, intent);
				 intent.setPackage(facebookpack);
				 
				 DebugLog.v("///startActivity");
			 }
			 result = startActivity(ctx, intent);
		}
		return result;
	}
	
	/**
	 * Returns the package name of the first resolved activity with the "com.facebook.katana"
	 * prefix, or null when none matches. Uses the same query flags as the private isIntentRecieve,
	 * so the caller has already seen a match.
	 */
	private static String getFacebookPackageName(final Context ctx,  final Intent intent){
		final List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, 0);
		
		for (final ResolveInfo resolveInfo : list) {
			final String packageName = resolveInfo.activityInfo.packageName;
			
			if (packageName.toLowerCase().startsWith("com.facebook.katana")) {
				DebugLog.v("///info.activityInfo.packageName: " + resolveInfo.activityInfo.packageName);
				return resolveInfo.activityInfo.packageName;
			}
		}
		
		return null;
	}
	
	/**
	 * Dispatches on the banner status: 1 opens the title's article list, 2 opens an episode, 3
	 * opens the authenticated webview, 4 opens an ad link, 5 opens the best-challenge screen and 6
	 * runs a URL scheme. Any other status shows the version-up alert. The launchers' own results
	 * are discarded, so callers receive false in every case.
	 */
	public static boolean startBannerLink(final Context ctx,final BannerVOAware vo){
		switch(vo.getStatus()){
		case 1:
			ActivityUtil.startActivityArticleList(ctx, vo.getTitleNo());
			break;
		case 2:
			ActivityUtil.startActivityDetailMain(ctx, vo.getTitleNo(), vo.getArticleNo());
			break;
		case 3:
			ActivityUtil.startActivityWebview(ctx, vo.getWebUrl(), vo.getTitle());
			break;
		case 4:
			String adURL = vo.getWebUrl();
			// The literal "d_id=na" is replaced with DrasaviaState.advertiginID and the result is
			// opened without the relay. For example, "p?d_id=na" becomes "p?d_id=" followed by
			// that ID. URLs without it are handed to the scheme handler.
			if(adURL.contains("d_id=na")){
				adURL = adURL.replace("d_id=na", "d_id=" + DrasaviaState.advertiginID);
				ActivityUtil.startActivityBrowser(ctx, adURL, false);
			}else{
				ActivityUtil.startUrlScheme(ctx, vo.getWebUrl());
			}
			break;
		case 5:
			ActivityUtil.startActivity(ctx, BestChallengeActivity.class);
			break;
		case 6:
			ActivityUtil.startUrlScheme(ctx, vo.getWebUrl());
			break;
		default:
			showVersionUpAlert(ctx);
			break;
		}
		
		return false;
	}
	
	/**
	 * The only button opens the store listing and then closes the dialog through PopupDialog's
	 * static close.
	 */
	public static void showVersionUpAlert(final Context ctx){
    	PopupDialog.create(ctx)
    			.setTitle(ctx.getString(R.string.old_version_alert_title))
    			.setContent(ctx.getString(R.string.old_version_alert_content))
				.setButton(R.string.old_version_alert_yes, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityUtil.startActivityMarket(ctx);
						PopupDialog.close();
					}
		        })
    			.show();
	}
	
	public static String getConvertHttpUrlToUrlScheme(final Uri uri){
		
		String url = uri.toString();
		if(url.startsWith("http://drasavia.com.tw")){
			final String path = uri.getPath();
			
			if("/".equals(path) || "".equals(path)){
				url = "comicotw://home";
			}else if(path.startsWith("/official")){
				url = "comicotw://titlelist";
			}else if(path.startsWith("/ranking")){
				url = "comicotw://rankinglist";
			}else if(path.startsWith("/articleList")){
				url = "comicotw://articlelist?titleno=" + uri.getQueryParameter("titleNo");
			}else if(path.startsWith("/detail")){
				url = "comicotw://article?titleno=" + uri.getQueryParameter("titleNo") + "&articleno=" + uri.getQueryParameter("articleNo");
			}else if(path.startsWith("/challenge/articleList")){
				url = "comicotw://articlelist?cf=Y&titleno=" + uri.getQueryParameter("titleNo");
			}else if(path.startsWith("/challenge/detail")){
				url = "comicotw://article?cf=Y&titleno=" + uri.getQueryParameter("titleNo") + "&articleno=" + uri.getQueryParameter("articleNo");
			}			
		}

		return url;
		
	}
	
	public static void startUrlScheme(final Context context,final String _url){
		startUrlScheme(context, _url, false);
	}
	
	/**
	 * With media set, the URL is first URL-decoded as UTF-8. Any exception from decoding, parsing
	 * or executing is swallowed, so a bad link does nothing.
	 */
	public static void startUrlScheme(final Context context,String _url, final boolean media){
		try {
			if(media){
				_url = URLDecoder.decode(_url, "UTF-8");				
			}
			UrlSchemeUtil.parse(context, _url).execute();
		} catch (final Exception e) {
			// do nothing
		}
	}
	
	/**
	 * An empty string does nothing. http and https URLs open externally without the relay, and
	 * anything else is treated as an app scheme.
	 */
	public static void startScheme(final Context context,final String _url){
		if(_url.length() > 0){
			if(_url.startsWith("http://") == false && _url.startsWith("https://") == false ){
				ActivityUtil.startUrlScheme(context, _url);
			}else {
				ActivityUtil.startActivityWebviewNoAuthOutBrowser(context, _url);
			}
		}
	}
	
	/**
	 * Removes every query pair whose key equals cutTarget and keeps the rest in order. For example
	 * "p?x=1&y=2&x=3" with "x" gives "p?y=2", and when every pair is removed only "p" is left. The
	 * early return on indexOf matches cutTarget anywhere in the string, so passing that test
	 * doesn't mean the key is present.
	 */
	public static String cutTargetParam(String url,String cutTarget){
		
		final int index = url.indexOf("?");
		if(index == -1){
			return url;
		}
		
		if(url.indexOf(cutTarget) == -1){
			return url;
		}
		
		String replaceUrl = url.substring(0, index);
		final String param = url.substring(index + 1);
		final String[] splitparam = param.split("&");
		
		if(splitparam.length == 0){
			return url;
		}
		
		final StringBuilder sb = new StringBuilder(param.length());
		
		for (String string : splitparam) {
			// A pair without "=", or "k=", splits to one element and is kept whole unless its key
			// is cutTarget; only a bare "=" splits to none and is dropped. "a=b=c" splits to three
			// parts and is kept whole.
			final String[] split = string.split("=");
			
			if(split.length == 0){
				continue;
			}
			
			if(split[0].equals(cutTarget)){
				
			}else{
				sb.append(string).append("&");
			}
		}
		
		if(sb.toString() == null || sb.toString().equals("")){
			return replaceUrl;
		}else{
			// Each kept pair was followed by "&", so the last character is dropped before the
			// query is joined back.
			return replaceUrl += "?" + sb.toString().substring(0, sb.length()-1);
		}
	}

	/**
	 * Downloads imageUrl through ApiUtil. On success the file is handed to the media scanner as
	 * image/jpeg so the gallery can index it, and a success toast is shown. A failure shows the
	 * error toast, while a cancel does nothing.
	 */
	public static void webViewImageSave(final Context ctx, final String imageUrl){
		try {
			ApiUtil.getIns().downloadImage(imageUrl, new Api.IDownloadListener()
			{
				@Override
				public void onProgress(long progress, long all) {}
				
				@Override
				public void onFailure(final ConnectState state, final Header[] headers, final byte[] responseByte, 
						final Throwable error) {
					Toast.makeText(ctx, ctx.getString(R.string.image_doawnload_error), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onComplete(final String filePath) {
					final String path[] = {filePath};
					final String mimeType[] = {"image/jpeg"};
					MediaScannerConnection.scanFile(ctx, path, mimeType, new MediaScannerConnection.OnScanCompletedListener()
					{
						@Override
						public void onScanCompleted(final String path, final Uri uri) { }
					});
					Toast.makeText(ctx, ctx.getResources().getString(R.string.image_doawnload_success), Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Opens the maintenance screen over whichever BaseActivity is currently on top, passing the
	 * message and the COMICOPLUS division's ordinal. Any exception, such as one caused by there
	 * being no top activity, is printed and ignored.
	 */
	public static void startActivityMainteScreen(final String blasphemy)
	{
		try
		{
			final BaseActivity activity = jp.drasavia.plus.ui.common.base.BaseActivity.getTopActivity();
			final MaintenanceFragment maintenance = new MaintenanceFragment();
        	DialogActivity.startActivity(activity,
            		MaintenanceFragment.newInstance(blasphemy, jp.drasavia.ui.common.fragment.MaintenanceFragment.DivisionType.COMICOPLUS.ordinal()), 
            		true, false, true);
		}
		catch(Exception e){ e.printStackTrace(); }
		return;
	}

	/**
	 * Facebookログイン用のActivityを立ち上げる
	 * @param activity
	 */
	public static void startFacbookActivity(final Activity activity, int requestCode){
		// The check targets the ProxyAuth component explicitly, so native login is chosen only if
		// DrasaviaUtil.isIntentRecieve reports that component; otherwise the SNS login screen is
		// used under the same requestCode.
		final Intent checkIntent = new Intent();
		checkIntent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
		
		if (DrasaviaUtil.isIntentRecieve(checkIntent)) {
			final Intent facebook = new Intent(activity, FacebookLoginActivity.class);
			activity.startActivityForResult(facebook,  requestCode);
		}
		else {
			startSNSLoginActivity(activity, requestCode);
		}
	}
	
	/**
	 * Same check as startFacbookActivity, but sends "mapping" true to the native login and uses
	 * the guest SNS variant as the fallback.
	 */
	public static void startFacbookFromGuestActivity(final Activity activity, int requestCode){
		final Intent checkIntent = new Intent();
		checkIntent.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
		
		if (DrasaviaUtil.isIntentRecieve(checkIntent)) {
			final Intent facebook = new Intent(activity, FacebookLoginActivity.class);
			facebook.putExtra("mapping", true);
			activity.startActivityForResult(facebook,  requestCode);
		}
		else {
			startSNSLoginFromGuestActivity(activity, requestCode);
		}
	}
	
	/**
	 * ACTIVITY_TYPE 0 is the regular login entry; the guest variant below sends 2.
	 */
	public static void startSNSLoginActivity(final Activity activity, final int requestCode)
	{
		Intent intent = new Intent(activity, SNSLoginActivity.class);
		intent.putExtra("ACTIVITY_TYPE", 0);
		activity.startActivityForResult(intent,  requestCode);
	}
	
	
	public static void startSNSLoginFromGuestActivity(final Activity activity, int requestCode){
		final Intent intent = new Intent(activity, SNSLoginActivity.class);
		intent.putExtra("ACTIVITY_TYPE", 2);
		activity.startActivityForResult(intent,  requestCode);
	}
	
	/**
	 * Opens the system app-details page for this package. There is no null check or catch here, so
	 * a missing settings screen throws.
	 */
	public static void startAppInfo(final Context context){
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
	}
	
	/**
	 * Same as the number-based article list, but with ViewType.Store, and it always launches
	 * through the new-task helper.
	 */
	public static boolean startActivityStoreArticleList(final Context ctx, final int titleNo){
		boolean result = false;
		if(ctx != null){
			final Intent intent = new Intent(ctx, ArticleListMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
			
			result = startActivity(ctx, intent);
		}
		return result;
	}
	
	public static boolean startActivityStoreDetailMain(final Activity ctx, final int requestCode, final int titleNo, final int articleNo, float position){
		return startActivityStoreDetailMain(ctx, requestCode, titleNo, articleNo, position, false);
	}
	
	/**
	 * startArticleListActivity picks the target: ArticleListMainActivity with ViewType.Store, or
	 * DetailMainActivity without a view type. Both get "isstoredetail" true and a null
	 * "novel_epub_type", and both are launched for a result.
	 */
	public static boolean startActivityStoreDetailMain(final Activity ctx, final int requestCode, final int titleNo, final int articleNo, float position, final boolean startArticleListActivity){
		boolean result = false;
		
		if(ctx != null){
			final Intent intent = new Intent(ctx, startArticleListActivity ? ArticleListMainActivity.class : DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.putExtra("detailpsition", position);
			intent.putExtra("isstoredetail", true);
			intent.putExtra("novel_epub_type", (String)null);
			
			if(startArticleListActivity){
				intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
			}
			
			result = startActivityForResult(ctx, intent, requestCode);
		}
		return result;
	}

	/**
	 * Same as the six-argument overload, except that the caller's novelEpubType is stored instead
	 * of null.
	 */
	public static boolean startActivityStoreDetailMain(final Activity ctx, final int requestCode, final int titleNo, final int articleNo, final float position, final boolean startArticleListActivity, final String novelEpubType){
		boolean result = false;
		
		if(ctx != null){
			final Intent intent = new Intent(ctx, startArticleListActivity ? ArticleListMainActivity.class : DetailMainActivity.class);
			intent.putExtra("titleNo", titleNo);
			intent.putExtra("articleNo", articleNo);
			intent.putExtra("detailpsition", position);
			intent.putExtra("isstoredetail", true);
			intent.putExtra("novel_epub_type", novelEpubType);
			
			if(startArticleListActivity){
				intent.putExtra("viewtype", ArticleListMainActivity.ViewType.Store.toString());
			}
			
			result = startActivityForResult(ctx, intent, requestCode);
		}
		return result;
	}
	
	public static boolean startActivityPuchaseItemList(Activity ctx, int requestcode){
		boolean result = false;
		
		return result;
	}
}
