package jp.drasavia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.drasavia.data.TitleInfo;
import jp.drasavia.plus.ui.main.MainActivity;
import jp.drasavia.plus.utils.ActivityUtil;

/**
 * Where the older screens lead: web pages, the browser, the login, the market, titles and
 * episodes, through the plus ActivityUtil.
 */
public class Navigator {
	/** a page in the app's web view; type is the web view kind (0 terms, 1 privacy, 4 event) */
	public static boolean openWebView(Context context, String url, int type) {
		return ActivityUtil.startActivityWebview(context, url, "", type);
	}

	public static boolean openWebView(Context context, String url, String title, int type) {
		return ActivityUtil.startActivityWebview(context, url, title, type);
	}

	public static boolean openWebPage(Context context, String url, int type) {
		return openWebView(context, url, type);
	}

	public static boolean openUrl(Context context, String url) {
		return ActivityUtil.startActivityBrowser(context, url);
	}

	public static boolean openUrl(Context context, String url, boolean auth) {
		return ActivityUtil.startActivityBrowser(context, url, auth);
	}

	public static boolean openBrowser(Context context, String url) {
		return ActivityUtil.startActivityBrowser(context, url);
	}

	public static boolean startLogin(Activity activity, int requestCode) {
		return ActivityUtil.startActivityLoginForResult(activity, requestCode);
	}

	/** opens the app's market page; false when no market app took it */
	public static boolean canOpenMarket(Context context) {
		return context != null && ActivityUtil.startActivityMarket(context);
	}

	public static boolean openArticle(Context context, int titleNo, int articleNo) {
		return ActivityUtil.startActivityDetailMain(context, titleNo, articleNo);
	}

	public static boolean openTitle(Context context, int titleNo, String titleName) {
		return ActivityUtil.startActivityArticleList(context, titleNo);
	}

	/** a title's episode list */
	public static boolean openPage(Context context, TitleInfo title) {
		return ActivityUtil.startActivityArticleList(context, title.titleNo);
	}

	public static boolean startActivity(Context context, Class<?> screen) {
		return ActivityUtil.startActivity(context, screen);
	}

	/** the main screen at a page */
	public static boolean open(Context context, int page) {
		return ActivityUtil.startActivityMain(context, page);
	}

	/** the main screen's bookshelf tab (page 4) at one of its pages */
	public static boolean openShelf(Context context, int pageIndex) {
		return ActivityUtil.startActivity(context, new Intent(context, MainActivity.class).putExtra("maincurrentpage", 4).putExtra("bookshelf_page_index", pageIndex));
	}
}
