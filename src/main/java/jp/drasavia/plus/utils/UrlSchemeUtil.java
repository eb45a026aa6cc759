/*
 * Turns a URL string into a command object that opens an app screen, a dialog or an external
 * viewer when executed. parse compares the scheme with TW_DRASAVIA_SCHEME and sends any other
 * scheme to UrlSchemeOther; for matching URLs it picks a nested UrlScheme subclass by host. The
 * UrlScheme constructor copies the query parameters into a map, and each subclass's schemeProcess
 * reads them through getters that either fall back to a default or throw UrlScemeException.
 * Callers call parse and then execute, which runs beforeProcess, schemeProcess and afterProcess
 * and swallows any exception. Many subclasses fill the shared intent field and then call
 * startActivity, which picks between startActivityForResult and a new-task launch.
 */
package jp.drasavia.plus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.applist.AppListActivity;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.article.ArticleListPurchaseActivity;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.billing.common.PurchaseCheckProcess;
import jp.drasavia.plus.ui.challenge.BestChallengeActivity;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.dialog.PurchasePackageFragment;
import jp.drasavia.plus.ui.dialog.WebViewDialogFragment;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.ranking.RankingActivity;
import jp.drasavia.plus.ui.search.ToonGenreResultActivity;
import jp.drasavia.plus.ui.setting.HelpActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.NoticeActivity;
import jp.drasavia.plus.ui.setting.PurchaseWebViewActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.tag.TagActivity;
import jp.drasavia.plus.ui.title.GeneralTitleListActivity;

public class UrlSchemeUtil {

	/**
	 * Compared with TextUtils.equals, which is an exact, case-sensitive match, so a scheme that
	 * differs in letter case is handled by UrlSchemeOther.
	 */
	public static final String TW_DRASAVIA_SCHEME = "comicotw";

	/**
	 * Only builds the handler and does not run it; the caller must call execute on the result.
	 * Every branch assigns an object, so the result is never null. For example, a URL with scheme
	 * comicotw, host article and query titleno=12&articleno=3 yields a UrlSchemeArticle, while an
	 * ordinary http URL yields a UrlSchemeOther.
	 */
	public static UrlScheme parse(Context ctx, String url) {

		Uri uri = Uri.parse(url);
		if(!TextUtils.equals(uri.getScheme(), TW_DRASAVIA_SCHEME)) {
			return new UrlSchemeOther(ctx, uri);
		}

		UrlScheme urlScheme = null;

		// A null host is mapped to the empty string because switching on a null String throws
		// NullPointerException; the empty case then produces a handler that does nothing.
		switch (uri.getHost() == null ? "" : uri.getHost()) {
			case "bestchallenge":
				urlScheme = new UrlSchemeBestChallenge(ctx, uri);
				break;
			case "tagsearch":
				urlScheme = new UrlSchemeTagSearch(ctx, uri);
				break;
			case "rankinglist":
				urlScheme = new UrlSchemeRankingList(ctx, uri);
				break;
			case "titlelist":
				urlScheme = new UrlSchemeTitleList(ctx, uri);
				break;
			case "articlelist":
				urlScheme = new UrlSchemeArticleList(ctx, uri);
				break;
			case "storearticlelist":
				urlScheme = new UrlSchemeStoreArticleList(ctx, uri);
				break;
			case "article":
				urlScheme = new UrlSchemeArticle(ctx, uri);
				break;
			case "purchaselist":
				urlScheme = new UrlSchemePurchaseList(ctx, uri);
				break;
			case "home":
				urlScheme = new UrlSchemeHome(ctx, uri);
				break;
			case "bookshelf":
				urlScheme = new UrlSchemeBookShelf(ctx, uri);
				break;
			case "appslist":
				urlScheme = new UrlSchemeAppsList(ctx, uri);
				break;
			case "help":
				urlScheme = new UrlSchemeHelp(ctx, uri);
				break;
			case "noticelist":
				urlScheme = new UrlSchemeNoticeList(ctx, uri);
				break;
			case "dispShare":
				urlScheme = new UrlSchemeDispShare(ctx, uri);
				break;
			case "webbrowser":
				urlScheme = new UrlSchemeWebbrowser(ctx, uri);
				break;
			case "authorinfo":
				urlScheme = new UrlSchemeAuthorinfo(ctx, uri);
				break;
			case "smarttoonviewer":
				urlScheme = new UrlSchemeSmartToonViewer(ctx, uri);
				break;
			case "purchasebulk":
				urlScheme = new UrlSchemePurchaseBulk(ctx, uri);
				break;
			case "purchase":
				urlScheme = new UrlSchemeDirectPurchase(ctx, uri);
				break;
			case "login":
				urlScheme = new UrlSchemeLogin(ctx, uri);
				break;
			case "postbox":
				urlScheme = new UrlSchemePostBox(ctx, uri);
				break;
			case "shop":
				urlScheme = new UrlSchemeShop(ctx, uri);
				break;
			case "limiteditemlist":
				urlScheme = new UrlSchemeLimitItemsList(ctx, uri);
				break;
			case "genre":
				urlScheme = new UrlSchemeGenre(ctx, uri);
				break;
			case "gacha":
				urlScheme = new UrlSchemeGacha(ctx, uri);
				break;
			case "execute":
				// The execute host and an empty host both get an anonymous handler whose
				// schemeProcess does nothing, so executing it only runs the empty before and after
				// hooks.
				urlScheme = new UrlScheme(ctx, uri) {
					@Override
					public void schemeProcess() throws UrlScemeException {

					}
				};
				break;
			case "collectlist":
				urlScheme = new UrlSchemeGeneralTitleList(ctx, uri);
				break;
			case "purchasepackage":
				urlScheme = new UrlSchemePurchasePackage(ctx, uri);
				break;
			case "":
				urlScheme = new UrlScheme(ctx, uri) {
					@Override
					public void schemeProcess() throws UrlScemeException {

					}
				};
				break;
			// Any host not listed above ends in UrlSchemeNotFound.
			default:
				urlScheme = new UrlSchemeNotFound(ctx, uri);
		}

		return urlScheme;
	}

	public static class UrlSchemeHelp extends UrlScheme {
		public UrlSchemeHelp(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Hands off to ActivityUtil, so the intent field, requestCode and the NoticeActivity
			// rule in startActivity are not used here.
			ActivityUtil.startActivity(mContext, HelpActivity.class);
		}
	}

	public static class UrlSchemeTagSearch extends UrlScheme {
		public UrlSchemeTagSearch(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// A missing keyword throws and aborts the call, while a keyword that is present but
			// empty returns quietly without opening anything. A missing tab is passed on as the
			// empty string.
			String tag = getMustParamString("keyword");
			String tab = getParamString("tab");

			if(TextUtils.isEmpty(tag)) {
				return;
			}

			intent = new Intent(mContext, TagActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(TagActivity.PARAM_KEY_TAG, tag);
			intent.putExtra(TagActivity.PARAM_KEY_TAB, tab);

			startActivity();
		}
	}

	public static class UrlSchemeBestChallenge extends UrlScheme {

		public UrlSchemeBestChallenge(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, BestChallengeActivity.class);

			String title = getParamString("title");
			// The title extra is added only when it is non-empty, so the activity sees no key at
			// all for a missing title.
			if(title != null && !"".equals(title)){
				intent.putExtra(BestChallengeActivity.PARAM_KEY_TITLE, title);
			}
			startActivity();
		}
	}

	public static class UrlSchemeLogin extends UrlScheme {

		public UrlSchemeLogin(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// With needregist=Y only guest users are sent to registration (request code 30);
			// signed-in users get nothing. Any other value, including a missing one, opens login
			// with request code 1.
			if(TextUtils.equals(getParamString("needregist"), "Y")){
				if (GlobalInfoUser.isGuest) {
					intent = new Intent(mContext, RegistrationActivity.class);
					requestCode = 30;
					startActivity();
				}
			}else{
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("ACTIVATE_MODE", 1);
				requestCode = 1;
				startActivity();
			}
		}
	}

	public static class UrlSchemeArticle extends UrlScheme {

		public UrlSchemeArticle(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Both numbers are required and must be digits only, or the call stops before any
			// screen opens.
			int titleno = getMustParamInt("titleno");
			int articleno = getMustParamInt("articleno");
			// getParamInt falls back to 0 for a missing, empty or non-digit value, so a value such
			// as -1 also gives 0 and selects the detail screen.
			int stack = getParamInt("stack", 0);
			String pushFlag = getParamString("cf");

			intent = new Intent();
			// Example: stack=2&cf=Y opens ArticleListMainActivity with the BestChallenge view
			// type, stack=2 alone opens it with Official, and no stack opens DetailMainActivity.
			if (stack > 0) {
				intent.setClass(mContext, ArticleListMainActivity.class);
				ArticleListMainActivity.ViewType type = ArticleListMainActivity.ViewType.Official;
				if(pushFlag != null && TextUtils.equals(pushFlag, "Y")){
					type = ArticleListMainActivity.ViewType.BestChallenge;
				}

				intent.putExtra("viewtype", type.toString());
			} else {
				intent.setClass(mContext, DetailMainActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleno);
			intent.putExtra("articleNo", articleno);

			startActivity();
		}
	}

	public static class UrlSchemePurchaseList extends UrlScheme {

		public UrlSchemePurchaseList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// The URL is decoded before use; when it is missing or decodes to empty, the coin
			// items page from GlobalInfoPath is loaded instead.
			String currentUrl = getParamStringDecode("url");
			if(TextUtils.isEmpty(currentUrl)) {
				currentUrl = GlobalInfoPath.getCoinItems();
			}
			intent = new Intent(mContext, PurchaseWebViewActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TITLE", mContext.getResources().getString(R.string.drawer_menu_purchase));
			intent.putExtra("WEB_URL", currentUrl);
			startActivity();
		}
	}

	public static class UrlSchemePostBox extends UrlScheme {

		public UrlSchemePostBox(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, InboxActivity.class);
			startActivity();
		}
	}


	public static class UrlSchemeTitleList extends UrlScheme {

		public UrlSchemeTitleList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			// Page index 1 of MainActivity, where home uses 0 and bookshelf uses 4.
			intent.putExtra("maincurrentpage", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}

	public static class UrlSchemeArticleList extends UrlScheme {

		public UrlSchemeArticleList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			int titleno = getMustParamInt("titleno");
			String pushFlag = getParamString("cf");

			intent = new Intent(mContext, ArticleListMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleno);

			ArticleListMainActivity.ViewType type = ArticleListMainActivity.ViewType.Official;
			// cf=Y selects the BestChallenge view; any other or missing value leaves Official.
			if(pushFlag != null && TextUtils.equals(pushFlag, "Y")){
				type = ArticleListMainActivity.ViewType.BestChallenge;
			}

			intent.putExtra("viewtype", type.toString());

			startActivity();
		}
	}

	public static class UrlSchemeStoreArticleList extends UrlScheme {

		public UrlSchemeStoreArticleList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// titleno is read before the helper is called, so a missing or non-digit value throws
			// and nothing opens.
			ActivityUtil.startActivityStoreArticleList(mContext, getMustParamInt("titleno"));
		}
	}

	public static class UrlSchemeRankingList extends UrlScheme {

		public UrlSchemeRankingList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, RankingActivity.class);
			// Decoded title is forwarded only when non-empty.
			String title = getParamStringDecode("title");
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra(RankingActivity.PARAM_KEY_TITLE, title);
			}
			startActivity();
		}
	}

	public static class UrlSchemeHome extends UrlScheme {

		public UrlSchemeHome(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity();
		}
	}

	public static class UrlSchemeBookShelf extends UrlScheme {

		public UrlSchemeBookShelf(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {

			intent = new Intent(mContext, MainActivity.class);
			intent.putExtra("maincurrentpage", 4);

			String type = getParamString("type");
			// A missing or non-digit page gives 0, and the page index extra is always sent.
			int pageIndex = getParamInt("page", 0);

			intent.putExtra("bookshelf_page_index", pageIndex);

			// Example: type=purchased&page=1 gives bookshelf_index 0, and type=purchased with no
			// page gives 1; favorite is always 0 whatever the page. An unknown or missing type
			// sends no bookshelf_index extra.
			if(TextUtils.equals(type, "favorite")){
				intent.putExtra("bookshelf_index", 0);

			} else if(TextUtils.equals(type, "purchased")){
				intent.putExtra("bookshelf_index", pageIndex == 1 ? 0 : 1);
			} else if(TextUtils.equals(type, "bookmark")){
				intent.putExtra("bookshelf_index", pageIndex == 1 ? 1 : 2);
			} else if(TextUtils.equals(type, "history")){
				intent.putExtra("bookshelf_index", pageIndex == 1 ? 2	: 3);
			}
			startActivity();
		}
	}

	public static class UrlSchemeAppsList extends UrlScheme {

		public UrlSchemeAppsList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, AppListActivity.class);
			startActivity();
		}
	}

	public static class UrlSchemeNoticeList extends UrlScheme {

		public UrlSchemeNoticeList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, DashboardActivity.class);
			startActivity();
		}
	}

	public static class UrlSchemeWebbrowser extends UrlScheme {

		public UrlSchemeWebbrowser(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// The scheme is optional, but url is required and throws when absent; both are decoded
			// before use.
			String scheme = getParamStringDecode("scheme");
			String url = getMustParamStringDecode("url");
			String outbrowser = getParamString("outbrowser");
			String apptoweblogin = getParamString("apptoweblogin");
			String popup = getParamString("popup");

			// Without a scheme, popup=Y shows the URL in a web view dialog over the top activity.
			// Otherwise outbrowser=true opens it in an external viewer, and any other value opens
			// it inside NoticeActivity.
			if (TextUtils.isEmpty(scheme)) {
				if(TextUtils.equals("Y", popup)){
					DialogActivity.startActivity(BaseActivity.getTopActivity(),
							WebViewDialogFragment.newInstance(url, true), false, true);
				}else{
					if (!TextUtils.isEmpty(outbrowser) && TextUtils.equals(outbrowser, "true")) {
						if (!TextUtils.isEmpty(apptoweblogin) && TextUtils.equals(apptoweblogin, "Y")) {
							// With apptoweblogin=Y the external URL is first wrapped by the
							// app-to-web relay address from GlobalInfoPath.
							url = GlobalInfoPath.getURLtoRelayAppToWeb(url);
						}
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					} else {
						intent = new Intent(mContext, NoticeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("WEB_TYPE", 0);
						intent.putExtra("WEB_URL", url);
						// The web screen receives the certification value from DrasaviaUtil along
						// with the URL.
						intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
					}
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
				// The given scheme is opened only if some activity can receive it; otherwise the
				// intent is replaced by a plain view of the url parameter.
				if (ActivityUtil.isIntentRecieve(intent)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				}
			}
			startActivity();
		}
	}

	public static class UrlSchemeOther extends UrlScheme {

		public UrlSchemeOther(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// outbrowser=true is checked before shoplogin=true, so a URL with both takes the
			// outbrowser path. In both of those cases the flag parameter is cut from the URL
			// before it is opened; otherwise the original URI is opened unchanged in a new task.
			if (TextUtils.equals(getParamString("outbrowser"), "true")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityUtil.cutTargetParam(url, "outbrowser")));
			} else if (TextUtils.equals(getParamString("shoplogin"), "true")) {
				Uri relayUrl = Uri.parse(GlobalInfoPath.getURLtoRelayAppToWeb(ActivityUtil.cutTargetParam(url, "shoplogin")));
				intent = new Intent(Intent.ACTION_VIEW, relayUrl);
			} else {
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity();
		}
	}

	public static class UrlSchemeNotFound extends UrlScheme {

		public UrlSchemeNotFound(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Unknown hosts under the app scheme do not navigate; they only show the version-up
			// alert.
			ActivityUtil.showVersionUpAlert(mContext);
		}
	}

	public static class UrlSchemeDispShare extends UrlScheme {

		public UrlSchemeDispShare(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			String type = getParamString("type");
			// The raw values are decoded here, on top of the decoding Uri.getQueryParameter
			// already did when the map was filled.
			String rawUrl = getParamString("url");
			String rawText = getParamString("text");
			String location = getParamString("location");

			String urlStr = "";
			String textStr = "";
			try {
				if (rawUrl != null && !"".equals(rawUrl)) {
					urlStr = URLDecoder.decode(rawUrl, "UTF-8");
				}
				if (rawText != null && !"".equals(rawText)) {
					textStr = URLDecoder.decode(rawText, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The click is logged with location before the type is checked, so it is recorded even
			// for an unknown type, which otherwise does nothing.
			NClickUtil.nclick(location, "", "", "");

			if ("0".equals(type)) {
				// 共有ダイアログの表示
				String url = urlStr;
				// The share parameter is appended only when the URL already contains a query mark.
				if (urlStr.contains("?")) {
					url = urlStr + GlobalInfoPath.APP_SHARE_PARAM;
				}
				DrasaviaUtil.showSimpleShareDialogFragment(mContext, url, textStr);
			} else if ("1".equals(type)) {
				// FBアプリを経由のページ遷移
				String url = urlStr;
				if (urlStr.contains("?")) {
					url = urlStr + GlobalInfoPath.APP_SHARE_PARAM;
				}
				// The share paths start activities from the application object rather than through
				// startActivity, so requestCode and the context type do not apply.
				ActivityUtil.startActivityFacebook(DrasaviaApplication.getIns(), url, false);
			} else if ("2".equals(type)) {
				// ツイッターアプリを経由のページ遷移
				Intent shareIntent = DrasaviaUtil.makeTwitterIntent(
						textStr,
						DrasaviaApplication.getIns(),
						urlStr, "",
						DrasaviaUtil.ShareType.WEBVIEW);
				DrasaviaApplication.getIns().startActivity(shareIntent);
			} else if ("3".equals(type)) {
				// LINEアプリを経由のページ遷移
				DrasaviaApplication.getIns().startActivity(DrasaviaUtil.makeLineShareIntent(
						DrasaviaApplication.getIns(),
						textStr,
						urlStr,
						DrasaviaUtil.ShareType.WEBVIEW));
			} else if ("4".equals(type)) {
				// クリップボードにURLコピー
				DrasaviaUtil.setClipBoardURL(DrasaviaApplication.getIns(), urlStr);
			}
		}
	}

	public static class UrlSchemeShop extends UrlScheme {
		public UrlSchemeShop(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Ignores every query parameter and always opens the shop address from GlobalInfoPath
			// in an external viewer.
			Uri url = Uri.parse(GlobalInfoPath.getURLDrasaviaShop());
			intent = new Intent(Intent.ACTION_VIEW, url);
			startActivity();
		}
	}

	public static class UrlSchemeLimitItemsList extends UrlScheme {
		public UrlSchemeLimitItemsList(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			intent = new Intent(mContext, PurchaseHistActivity.class);
			// Opens the purchase history screen with the boolean viewtype extra set to true.
			intent.putExtra("viewtype", true);
			startActivity();
		}
	}

	public static class UrlSchemeAuthorinfo extends UrlScheme {
		public UrlSchemeAuthorinfo(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// userno is required and must be digits only; it is turned into the artist page URL,
			// which opens in NoticeActivity.
			int userNo = getMustParamInt("userno");
			intent = new Intent(mContext, NoticeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("WEB_TYPE", 0);
			intent.putExtra("WEB_TITLE", mContext.getString(R.string.author_page_title));
			intent.putExtra("WEB_URL", GlobalInfoPath.getURLtoArtistPage(userNo));
			intent.putExtra("WEB_HEADER", DrasaviaUtil.getCertification());
			startActivity();
		}
	}

	public static class UrlSchemeSmartToonViewer extends UrlScheme {
		public UrlSchemeSmartToonViewer(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// Same target as the article host without the stack option, and with no NEW_TASK flag
			// unless startActivity adds it for a non-Activity context.
			int titleno = getMustParamInt("titleno");
			int articleno = getMustParamInt("articleno");
			intent = new Intent(mContext, DetailMainActivity.class);
			intent.putExtra("titleNo", titleno);
			intent.putExtra("articleNo", articleno);
			startActivity();
		}
	}

	public static class UrlSchemePurchaseBulk extends UrlScheme {

		public UrlSchemePurchaseBulk(Context mContext, Uri uri) {
			super(mContext, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			int titleno = getMustParamInt("titleno");
			// A missing articleno is sent as -1.
			int articleno = getParamInt("articleno", -1);
			// getParamString returns the empty string for a missing key, so the equals call never
			// runs on null here. nf=Y makes this true, and the extra below carries the negation:
			// nf=Y sends false, anything else sends true.
			boolean isFromComicList = getParamString("nf").equals("Y") ? true : false;
			this.intent = new Intent(mContext, ArticleListPurchaseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("titleNo", titleno);
			intent.putExtra("articleNo", articleno);
			intent.putExtra("is_form_comic_list", !isFromComicList);
			requestCode = 72;
			startActivity();
		}
	}

	public static class UrlSchemeDirectPurchase extends UrlScheme {

		Activity currentActivity;

		public UrlSchemeDirectPurchase(Context ctx, Uri uri) {
			super(ctx, uri);
			// The context must be an Activity; otherwise the cast throws ClassCastException inside
			// parse, before execute's catch is in reach.
			currentActivity = (Activity) ctx;
		}

		@Override
		public void schemeProcess() throws UrlScemeException {

			// This catch also takes UrlScemeException from a missing or non-digit item, so a bad
			// link only prints a stack trace. When item is valid, the click is logged with the
			// item id before the purchase check runs.
			try {
				Long item = getMustParamLong("item");
				String isNotAdultCheck = getParamString("isNotAdultCheck");

				NClickUtil.nclick("tw.Purchase.slcPoint", "", "", item + "");

				PurchaseCheckProcess.checkProcess(currentActivity, isNotAdultCheck, item);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class UrlSchemeGacha extends UrlScheme {

		public UrlSchemeGacha(Context ctx, Uri uri) {
			super(ctx, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// The dialog opens over BaseActivity's top activity rather than mContext, and no
			// parameter is read.
			DialogActivity.startActivity(BaseActivity.getTopActivity(),
					new GachaEventFragment(),
					true, false);
		}
	}

	public static class UrlSchemeGenre extends UrlScheme {
		public UrlSchemeGenre(Context ctx, Uri uri) {
			super(ctx, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			String genrename = getParamString("genrename");
			String genreno = getParamString("genreno");
			intent = new Intent(mContext, ToonGenreResultActivity.class);
			if(!TextUtils.isEmpty(genrename)){
				intent.putExtra("genrename", genrename);
			}
			if(!TextUtils.isEmpty(genreno)){
				// A genreno that is not a number makes Integer.valueOf throw
				// NumberFormatException; execute catches it and nothing opens.
				intent.putExtra("genreno", Integer.valueOf(genreno));
			}
			startActivity();
		}
	}

	public static class UrlSchemeGeneralTitleList extends UrlScheme {
		public UrlSchemeGeneralTitleList(Context ctx, Uri uri) {
			super(ctx, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			// listid and type are required, while kw is optional and is sent as the empty string
			// when absent.
			String listId = getMustParamString("listid");
			String type = getMustParamString("type");
			String keyword = getParamString("kw");

			intent = new Intent(mContext, GeneralTitleListActivity.class);
			intent.putExtra(GeneralTitleListActivity.PARAM_LIST_ID, listId);
			intent.putExtra(GeneralTitleListActivity.PARAM_TYPE, type);
			intent.putExtra(GeneralTitleListActivity.PARAM_KW, keyword);
			startActivity();
		}
	}

	public static class UrlSchemePurchasePackage extends UrlScheme {

		public UrlSchemePurchasePackage(Context ctx, Uri uri) {
			super(ctx, uri);
		}

		@Override
		public void schemeProcess() throws UrlScemeException {
			int titleno = getMustParamInt("titleno");
			// Only these two context types open the package dialog, each passing its own isStore
			// value. From DetailMainActivity the dialog is started with request code 70. Any other
			// context reads titleno and then does nothing.
			if(mContext instanceof ArticleListMainActivity) {
				ArticleListMainActivity ctx = (ArticleListMainActivity) mContext;
				DialogActivity.startActivity(BaseActivity.getTopActivity(),
						PurchasePackageFragment.newInstance(titleno, true, ctx.isStore()),
						false, false);

			} else if(mContext instanceof DetailMainActivity) {
				DetailMainActivity ctx = (DetailMainActivity) mContext;
				DialogActivity.startActivity((DetailMainActivity)mContext,
						PurchasePackageFragment.newInstance(titleno, true, ctx.isStore()),
						false,
						false,
						70);
			}
		}
	}

	/**
	 * Base for all handlers. The fields are filled once in the constructor, and requestCode stays
	 * 0 unless a subclass or startActivity changes it.
	 */
	public static abstract class UrlScheme {

		Context mContext;
		Uri uri;
		String url;
		String scheme;
		String host;
		String path;
		Intent intent;
		Map<String, Object> params;
		int requestCode = 0;

		public UrlScheme(Context mContext, Uri uri) {
			this.mContext = mContext;
			this.uri = uri;

			url = uri.toString();
			scheme = uri.getScheme();
			host = uri.getHost();
			path = uri.getPath();

			params = new HashMap<>();
			// Uri.getQueryParameter returns the first decoded value, so with a repeated key only
			// the first value is kept.
			for(String key : uri.getQueryParameterNames()) {
				params.put(key, uri.getQueryParameter(key));
			}
		}

		public abstract void schemeProcess() throws UrlScemeException;

		/**
		 * Get: String
		 */
		public String getParamString(String key) {
			// An absent key and an empty value both give the empty string; containsKey tells them
			// apart.
			if (!params.containsKey(key)) {
				return "";
			}
			return (String) params.get(key);
		}

		/**
		 * Get: String , decode(utf-8)
		 */
		public String getParamStringDecode(String key) {
			try {
				// Because the map values are already decoded once, this decodes a second time, so
				// a value must be encoded twice in the link to come out intact.
				return URLDecoder.decode(getParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Get: int
		 */
		public int getParamInt(String key, int orData) {
			// Example: a missing key, "", "abc" or "-5" returns orData, while "007" returns 7. A
			// digit string beyond the int range passes the check, and Integer.valueOf then throws
			// NumberFormatException.
			if (!params.containsKey(key) || TextUtils.isEmpty((String) params.get(key)) || !TextUtils.isDigitsOnly((String) params.get(key))) {
				return orData;
			}
			return Integer.valueOf((String) params.get(key));
		}

		/**
		 * Get: String
		 */
		public String getMustParamString(String key) throws UrlScemeException {
			if (!params.containsKey(key)) {
				throw new UrlScemeException();
			}
			return (String) params.get(key);
		}

		/**
		 * Get: String , decode(utf-8)
		 */
		public String getMustParamStringDecode(String key) throws UrlScemeException {
			try {
				return URLDecoder.decode(getMustParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Get:int
		 */
		public int getMustParamInt(String key) throws UrlScemeException {
			// Throws UrlScemeException when the key is absent or has a non-digit character.
			// TextUtils.isDigitsOnly returns true for an empty string, so an empty value passes
			// this check, and Integer.valueOf then throws NumberFormatException, which execute
			// also catches.
			if (!params.containsKey(key) || !TextUtils.isDigitsOnly((String) params.get(key))) {
				throw new UrlScemeException();
			}
			return Integer.valueOf((String) params.get(key));
		}

		/**
		 * Get:long
		 */
		public Long getMustParamLong(String key) throws UrlScemeException {
			// Same checks as getMustParamInt, parsed as a boxed Long.
			if (!params.containsKey(key) || !TextUtils.isDigitsOnly((String) params.get(key))) {
				throw new UrlScemeException();
			}
			return Long.valueOf((String) params.get(key));
		}

		/**
		 * Get String , decode(utf-8)
		 */
		public String getDecodeParamString(String key) {
			// Same result as getParamStringDecode.
			try {
				return URLDecoder.decode(getParamString(key), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return "";
		}

		public boolean containsKey(String key) {
			return params.containsKey(key);
		}

		public void execute() {

			try {
				// Any exception stops the remaining steps, so afterProcess does not run when
				// schemeProcess throws, and the error is only printed.
				beforeProcess();
				schemeProcess();
				afterProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void startActivity() {
			// When the handler runs from inside NoticeActivity, the request code is forced to 9
			// unless push=Y, which overrides codes set by subclasses.
			if(this.mContext instanceof NoticeActivity){
				//app内からWEBVIEWへの遷移の場合の処理
				String isPush = getParamString("push");
				if(isPush == null || !"Y".equals(isPush)){
					requestCode = 9;
				}
			}
			// An Activity context starts the intent for a result with the current requestCode. Any
			// other context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so it is added
			// here.
			if (mContext instanceof Activity) {
				((Activity) mContext).startActivityForResult(intent, requestCode);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}

		/**
		 * Empty hook that execute calls after a successful schemeProcess; subclasses may override
		 * it.
		 */
		public void afterProcess() {
		}

		/**
		 * Empty hook that execute calls before schemeProcess; subclasses may override it.
		 */
		public void beforeProcess() {
		}
	}

	/**
	 * Thrown by the getMust getters when a required key is missing or, for the number getters, is
	 * not all digits.
	 */
	public static class UrlScemeException extends Exception {
	}
}
