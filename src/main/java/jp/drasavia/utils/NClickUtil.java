/*
 * Sends two kinds of analytics logs as background HTTP GETs: screen-view logs (LCS), from
 * DetailViewLcs and both lcs overloads, and click logs (NClick), from nclick. Each builder appends
 * key=value& pairs with createPath, closes the string with a fixed tail and passes it to request.
 * The LCS builders read the shared static referer as the previous screen (sent as e) and then
 * overwrite it with the current screen; nclick sends that same value as a Referer header. request
 * starts one thread per call, sends the User-Agent and the cookie kept in bcookie, and reads the
 * reply. On an LCS reply it stores the cookie from Set-Cookie when none is known yet.
 */
package jp.drasavia.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.drasavia.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.core.GlobalInfoUser;
import jp.drasavia.database.dao.ItemDAO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;

/**
 * NClick, LSC Utility
 *
 */
public class NClickUtil {
	/* HOME */
	public static final String HOME_MAINBANNER 				= "tw.Home.MainBanner";
	/**
	 * Area codes passed as the area argument of nclick; each is the prefix tw, then a page name,
	 * then an element name, joined by dots.
	 */
	public static final String DRAWER_APPS					= "tw.Other.App";
	public static final String HOME_EVENT					= "tw.Home.Event";
	public static final String HOME_EVENTMORE				= "tw.Home.EventMore";
	public static final String HOME_FEATURE					= "tw.Home.Special";
	public static final String HOME_FEATUREMORE				= "tw.Home.SpecialMore";
	public static final String HOME_OFFICIAL				= "tw.Home.Official";
	public static final String HOME_OFFICIALMORE			= "tw.Home.OfficialMore";
	public static final String HOME_RANK					= "tw.Home.Rank";
	public static final String HOME_RANKMORE				= "tw.Home.RankMore";
	public static final String HOME_SEARCHBUTTON			= "tw.Home.SearchButton";
	public static final String HOME_SHRBUTTON	    		= "tw.Home.shrButton";
	public static final String HOME_SHRCANCELL	    		= "tw.Home.shrCancell";
	public static final String HOME_OTWBUTTON      			= "tw.Home.otwButton";
	public static final String HOME_OFBBUTTON      			= "tw.Home.ofbButton";
	public static final String HOME_OGPBUTTON      			= "tw.Home.ogpButton";

	/**
	 * HOME_SHOP_BUTTON and DRAWER_SHOP below log shop taps from the home screen and from the
	 * drawer under different codes.
	 */
	public static final String HOME_RECOMMEND				= "tw.Home.Recommend";
	public static final String HOME_RECOMMENDMORE			= "tw.Home.RecommendMore";
	public static final String HOME_SHOP_BUTTON   			= "tw.Home.shpButton";
    public static final String DRAWER_SHOP   				= "tw.Other.Shop";

	/* DETAIL PAGE */
	public static final String DETAIL_OSUSUME				= "tw.Detail.OsusumeBT";
	public static final String DETAIL_FORWARD				= "tw.Detail.ForwardBT";
	public static final String DETAIL_REVIOUS				= "tw.Detail.ReviousBT";
	public static final String DETAIL_COMMENT				= "tw.Detail.CommentBT";
	public static final String DETAIL_SHARE					= "tw.Detail.ShareBT";
	public static final String DETAIL_SHARETW				= "tw.Detail.ShareTwitter";
	public static final String DETAIL_SHAREFB				= "tw.Detail.ShareFacebook";
	public static final String DETAIL_SHARECANCEL			= "tw.Detail.ShareCancell";
	public static final String DETAIL_SHARELINE   			= "tw.Detail.ShareLINE";
	public static final String DETAIL_SHAREURL    			= "tw.Detail.ShareURL";
	/**
	 * DETAIL_TIEUP, DETAIL_TIEUP_SCROLL and DETAIL_TIEUP_SHOW carry distinct values, so a banner
	 * tap, a banner scrolled into view and a banner shown each log separately.
	 */
	public static final String DETAIL_TIEUP		    			= "tw.Detail.Banner";
	public static final String DETAIL_TIEUP_SCROLL  			= "tw.Detail.TieupBannerShow";
	public static final String DETAIL_TIEUP_SHOW  			= "tw.Detail.Show";
	public static final String DETAIL_RECOMMEND   			= "tw.Detail.Recommend";
	public static final String DETAIL_SHOP_MORE     			= "tw.Detail.ShopBanner";
	public static final String DETAIL_SHOPITEM 			= "tw.Detail.ShopItem";
	/* Detail Header */
	public static final String DETAIL_HEADER_SCROLLON 		= "tw.Detail.Header.ScrollON";
	public static final String DETAIL_HEADER_SCROLLOFF 		= "tw.Detail.Header.ScrollOFF";
	public static final String DETAIL_HEADER_ROTATEON 		= "tw.Detail.Header.RotateON";
	public static final String DETAIL_HEADER_ROTATEOFF 		= "tw.Detail.Header.RotateOFF";
	public static final String DETAIL_HEADER_LMODEON 		= "tw.Detail.Header.LowModeON";
	public static final String DETAIL_HEADER_LMODEOFF 		= "tw.Detail.Header.LowModeOFF";
	public static final String DETAIL_HEADER_FAVON 			= "tw.Detail.Header.FavoriteON";
	public static final String DETAIL_HEADER_FAVOFF 		= "tw.Detail.Header.FavoriteOFF";
	public static final String DETAIL_HEADER_BKMKON 		= "tw.Detail.Header.BookmarkON";
	public static final String DETAIL_HEADER_BKMKOFF 		= "tw.Detail.Header.BookmarkOFF";
	public static final String DETAIL_HEADER_EPLIST    		= "tw.Detail.Header.EPListBT";
	public static final String DETAIL_HEADER_RELOADBT  		= "tw.Detail.Header.ReloadBT";
	// Footer
	public static final String DETAIL_FOOTER_COMMENTBT 		= "tw.Detail.Footer.CommentBT";
	public static final String DETAIL_FOOTER_SHAREBT 		= "tw.Detail.Footer.ShareBT";
	public static final String DETAIL_FOOTER_SHARETW 		= "tw.Detail.Footer.ShareTwitter";
	public static final String DETAIL_FOOTER_SHAREFB 		= "tw.Detail.Footer.ShareFacebook";
	public static final String DETAIL_FOOTER_SHARELINE 		= "tw.Detail.Footer.ShareLINE";
	public static final String DETAIL_FOOTER_SHAREURL 		= "tw.Detail.Footer.ShareURL";
	public static final String DETAIL_FOOTER_IMAGECUTBT 	= "tw.Detail.Footer.ImageCutBT";
	public static final String DETAIL_FOOTER_FORWARDBT 		= "tw.Detail.Footer.ForwardBT";
	public static final String DETAIL_FOOTER_PREVIOUSBT 	= "tw.Detail.Footer.ReviousBT";
	/* CONFIG PAGE */
	public static final String CONFIG_SHARETW				= "tw.Config.ShareTwitter";
	public static final String CONFIG_SHAREFB				= "tw.Config.ShareFacebook";
	public static final String CONFIG_SHARECANCEL			= "tw.Config.ShareCancell";
	public static final String CONFIG_SHARELINE   			= "tw.Config.ShareLINE";
	public static final String CONFIG_SHAREURL    			= "tw.Config.ShareURL";
	public static final String CONFIG_SHARE					= "tw.Config.ShareBT";
	/* EPLIST PAGE */
	public static final String EPLIST_SHARETW				= "tw.EPList.ShareTwitter";
	public static final String EPLIST_SHAREFB				= "tw.EPList.ShareFacebook";
	public static final String EPLIST_SHARECANCEL			= "tw.EPList.ShareCancell";
	public static final String EPLIST_SHARELINE   			= "tw.EPList.ShareLINE";
	public static final String EPLIST_SHAREURL    			= "tw.EPList.ShareURL";
	public static final String EPLIST_SHAREBT    			= "tw.EPList.ShareBT";
	public static final String EPLIST_DOWNLOADBT    		= "tw.EPList.DownloadBT";
	/* ASK PAGE */
	public static final String WISH_SHARETW					= "tw.AskEvent.ShareTwitter";
	public static final String WISH_SHAREFB					= "tw.AskEvent.ShareFacebook";
	public static final String WISH_SHARECANCEL				= "tw.AskEvent.ShareCancell";
	public static final String WISH_SHARELINE   			= "tw.AskEvent.ShareLINE";
	public static final String WISH_SHAREURL    			= "tw.AskEvent.ShareURL";
	public static final String WISH_SHARE					= "tw.AskEvent.ShareBT";
	/* DIRECT SHARE */
	public static final String DETAIL_DIRECT_SHARETW		= "tw.Detail.ShareTwitter2";
	public static final String DETAIL_DIRECT_SHAREFB		= "tw.Detail.ShareFacebook2";
	public static final String DETAIL_DIRECT_SHARELINE   	= "tw.Detail.ShareLINE2";
	public static final String DETAIL_DIRECT_SHAREURL    	= "tw.Detail.ShareURL2";
	//DRAWER
	public static final String DRAWER_SETTING	    		= "tw.Other.Setting";
	public static final String DRAWER_COMMENT	    		= "tw.Other.comment";
	public static final String DRAWER_LOGIN		    		= "tw.Other.Login";
	public static final String DRAWER_JOIN 		    		= "tw.Other.Join";
    public static final String DRAWER_PROFILE	    		= "tw.Other.Profile";
    public static final String DRAWER_INFO 		    		= "tw.Other.Info";
	public static final String DRAWER_DOWNLOAD_LIST 		= "tw.Other.DLlist";
	public static final String DRAWER_ABOUT 				= "tw.Other.About";
	/**
	 * This value is the same string as HOME_SEARCHBUTTON, so a search tap from the drawer and one
	 * from the home screen log under one area code.
	 */
	public static final String DRAWER_SEARCH 				= "tw.Home.SearchButton";
	public static final String DRAWER_DRASAVIA_APPS 			= "tw.Other.cApps";

	public static final String DRAWER_PICK_BANNER 			= "tw.Drawer.EventBanner";
	public static final String POPUP 						= "tw.Launch.PopupBanner";
	//Applist
	public static final String APPLIST_DRASAVIA_APPS 			= "tw.Other.drasaviaApps";

	//LCS / NCLICK request paths
	private static final String URL_LCS    = GlobalInfoPath.getURLofLSC();
	/**
	 * Both base URLs are read once, when the class is initialized; the builders append ?query to
	 * them and request passes the whole path through Api.toServer.
	 */
	private static final String URL_NCLICK = GlobalInfoPath.getURLofNClick();

	//LCS referer url
	private static String REFERER_LCS = "client://drasaviaTwApp/";

	public static String SHARE_TAG_PREFIX_HOME = "home";
	public static String SHARE_TAG_PREFIX_HOME_BUNNER = "homebunner";
	public static String SHARE_TAG_PREFIX_SETTING = "setting";
	public static String SHARE_TAG_PREFIX_ARTICLE = "articleList";
	public static String SHARE_TAG_PREFIX_DETAILMENU = "detailmenu";
	public static String SHARE_TAG_PREFIX_DETAILBUTTON = "detailbutton";
	public static String SHARE_TAG_PREFIX_DETAILPOPUP = "detailpopup";

	public static String SHARE_TAG_PREFIX_WEBVIEW = "webview";
	//global cookie
	public static String bcookie = "";
	/**
	 * The last screen URL set by an LCS builder. Each LCS log sends the old value as e and then
	 * replaces it, and nclick sends it as the Referer header. It starts empty, so the first LCS
	 * log of a process carries an empty e.
	 */
	private static String referer = "";
	/**
	 * Filled on first use by getUserAgent and reused after that.
	 */
	private static String userAgent = "";
	public static String NCLICK_NATION_PREFIX = "tw";

	/**
	 * Maps the tabs of a pager to LCS screen suffixes; lcs(int, PagerLcsType) uses the tab
	 * position as an index into the chosen array.
	 */
	public enum PagerLcsType {
		Main,
		BestChallenge,
		Ranking,
		Comment,
		Contest,
		;

		/**
		 * All five constants have a case, so the result is non-null for any non-null type; a null
		 * type makes the switch throw NullPointerException. The shared array itself is returned,
		 * so callers must not write to it.
		 */
		public static String[] getFragmentsNames(PagerLcsType type) {
			String[] names = null;
			switch(type) {
				case Main:
					names = MAIN_FRAGMENTS;
					break;
				case BestChallenge:
					names = CHALLENGE_FRAGMENTS;
					break;
				case Ranking:
					names = RANKING_FRAGMENTS;
					break;
				case Comment:
					names = COMMENT_FRAGMENTS;
					break;
				case Contest:
					names = CONTEST_FRAGMENTS;
					break;
			}
			return names;
		}

		private static final String[] MAIN_FRAGMENTS  = new String[]{
				"home", "", "weekList", "", "my_bookshelf", "", "", "",
				"bhome"
		};

		/**
		 * Indexed by tab position in the contest pager, from 0 to 3.
		 */
		private static final String[] CONTEST_FRAGMENTS  = new String[] {
			"outline", "modidt", "firstdt", "goodcnt"
		};

		/**
		 * Order here must follow the order of the tabs in the challenge pager, because the
		 * position alone selects the suffix.
		 */
		private static final String[] CHALLENGE_FRAGMENTS = new String[]{
				"brank_popular"
				, "brank_new"
				, "brank_total"
				, "brank_newarrived"
				, "brank_update"
				, "brank_comment"
				, "brank_heart"
		};

		/**
		 * Indexed by ranking tab position, from 0 to 5; any position of 6 or more sends nothing.
		 */
		private static final String[] RANKING_FRAGMENTS = new String[] {
				"rank_viewrank"
				, "rank_viewboom"
				, "rank_male"
				, "rank_female"
				, "rank_recommend"
				, "rank_comment"
		};

		/**
		 * Two positions only: 0 sorts by update and 1 sorts by recommendation.
		 */
		private static final String[] COMMENT_FRAGMENTS = new String[] {
			"comment_updatesort"
			, "comment_recommendsort"
		};
	};

	/**
	 * Builds the User-Agent
	 * drasaviaTwApps/(version) (Android (OS version):(model))
	 * @return UA
	 */
	private static String getUserAgent(){
		// This compares references, not contents; it is true only while the field still holds the
		// empty literal from its declaration, so the string is built once per process.
		if(userAgent == ""){
			userAgent = "drasaviaTwApps/" + DrasaviaState.appVersion + " (Android " + Build.VERSION.RELEASE + ":" + Build.MODEL + ")";
		}
		return userAgent;
	}

	/**
	 * Fires one log request without blocking the caller. isNclick picks the NClick behaviour
	 * (Referer header sent) or the LCS behaviour (debug log, cookie capture). No result is
	 * returned and failures are only printed.
	 */
	private static void request(final String path, final boolean isNclick){
		if(!isNclick){
			DebugUtil.v("NCLICK Request isReferer ", path);
		}
		// When offline the log is dropped rather than queued.
		if(DrasaviaState.isNetworkConnected()){
			// The referer is copied now, because the next LCS call may overwrite the static field
			// before the thread runs.
			final String nclickReferer = referer;
			Thread t = new Thread(new Runnable() {
				String temp = "";
				@Override
				public void run() {
					HttpURLConnection http = null;
					try {
						temp = "";
						// path already holds the full query string built by the caller.
						URL url = new URL(Api.toServer(path));
						http = (HttpURLConnection)url.openConnection();
						http.setRequestMethod("GET");
						if(isNclick){
							http.setRequestProperty("Referer",  nclickReferer);
						}
						http.setRequestProperty("User-Agent",  getUserAgent());
						http.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=UTF-8");
						// After a process restart the in-memory cookie is empty, so it is reloaded
						// from the setting.dat preferences before the header is set.
						if(bcookie == null || bcookie.equals("")){
							PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
							bcookie = pref.getString("bcookie", bcookie);
						}
						DebugUtil.v("bcookie: " + bcookie);
						// The Cookie header is sent even when no cookie has been stored yet, in
						// which case it is empty.
						http.setRequestProperty("Cookie", bcookie);
						// Asking for the input stream is what sends the request and waits for the
						// reply; the body is read to the end before the connection is closed.
						InputStreamReader inputReader = new InputStreamReader(http.getInputStream(), "UTF-8");
						BufferedReader reader = new BufferedReader(inputReader);
						StringBuilder builder = new StringBuilder();
						for (; ; ) {
							String str = reader.readLine();
							if(str == null){
								break;
							}
							builder.append(str + "\n");
						}
						reader.close();
						temp = builder.toString();
						// store the cookie from the LCS response when none is known yet
						if ((bcookie == null || bcookie.equals("")) && !isNclick) {
							// If the reply has no Set-Cookie header, getHeaderField returns null
							// and the NullPointerException is caught below, leaving bcookie empty
							// until a later LCS reply.
							String[] strs = http.getHeaderField("Set-Cookie").split(";");
							// split always returns at least one element, so the first part is
							// kept. For example, k=v; Path=/ gives k=v.
							if(strs.length > 0){
								bcookie = strs[0];
								// The cookie is written both to preferences and, through ItemDAO,
								// to the database.
								PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("setting.dat");
								pref.setString("bcookie", bcookie).save();
								ItemDAO.saveBcookei(DrasaviaApplication.instance.getApplicationContext(), bcookie);
							}
						}
					} catch (MalformedURLException e) {
						// Malformed URLs, I/O errors and null values are only printed; the log is
						// not retried.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch(NullPointerException e){
						e.printStackTrace();
					} finally {
						// The connection is released on success and on every caught failure.
						if(http != null){
							http.disconnect();
						}
					}
				}
			});
			t.start();
		}
	}

	/**
	 * Appends key=value&. Values are inserted as given, without URL encoding. For example,
	 * createPath("", "TID", "12") gives TID=12&. Callers close the trailing & with EOU or a fixed
	 * tail.
	 */
	private static String createPath(String url, String key, String value){
		return url + key + "=" + value + "&";
	}

	/**
	 * Maps the main pager position to a screen name. Positions 0, 2 and 4 match home, weekList and
	 * my_bookshelf in MAIN_FRAGMENTS; any other position falls back to the home page.
	 */
	public static String getOfficialScreenName() {
		String screenName;
		switch(Constant.currentPosition) {
			case 0:
				screenName  = "jp.drasavia.ui.main.HomePageFragment";
				break;
			case 2:
				screenName  = "jp.drasavia.ui.main.MainListFragment";
				break;
			case 4:
				screenName  = "jp.drasavia.ui.main.BookShelfPageFragment";
				break;
			default:
				screenName  = "jp.drasavia.ui.main.HomePageFragment";
				break;
		}
		return screenName;
	}

	/**
	 * Maps Constant.challengeCurrentPosition from 0 to 6 to a ranking variant; anything else falls
	 * back to POPULAR.
	 */
	public static String getChallengeScreenName() {
		String screenName;
		switch(Constant.challengeCurrentPosition) {
			case 0:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.POPULAR";
				break;
			case 1:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.TOTAL";
				break;
			case 2:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.NEW";
				break;
			case 3:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.UPDATE";
				break;
			case 4:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.HEART";
				break;
			case 5:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.VIEW";
				break;
			case 6:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.COMMENT";
				break;
			default:
				screenName  = "jp.drasavia.ui.challenge.BestChallengeRankFragment.POPULAR";
				break;
		}
		return screenName;
	}

	/**
	 * Sends the LCS log for a detail page view
	 */
	public static void DetailViewLcs(final Activity activity, int titleNo, int artileNo){
		// The previous screen is kept so it can be sent as e before referer is replaced.
		String temp = referer;
		DebugUtil.e("LCS DETAIL titleNo artileNo", titleNo, artileNo);
		referer = REFERER_LCS;
		String TID = String.valueOf(titleNo);
		String ArID = String.valueOf(artileNo);
		referer += "pdtil";
		String param = "";
		param = createPath(param, "u", referer);
		param = createPath(param, "e", temp);
		param = createPath(param, "TID", TID);
		param = createPath(param, "ArID", ArID);
		param = createPath(param, "AtID", "na");
		param = createPath(param, "DID", "app");
		// UID is the user number only when logged in; otherwise it is na.
		if(DrasaviaState.isLogin){
			param = createPath(param, "UID", GlobalInfoUser.userNo + "");
		}else{
			param = createPath(param, "UID", "na");
		}
		param = createPath(param, "UUID", ConnectManager.instance.deviceUUID);
		param = createPath(param, "os", "Android");
		param = createPath(param, "DL", Constant.isDownLoadDetail ? "Y" : "N");
		request(URL_LCS + "?" + param + "EOU", false);
	}

	/**
	 * Sends the LCS log for the given screen
	 * @param activity the screen being shown
	 */
	public static void lcs(final Activity activity){
		// The previous screen is saved first, because referer is reset to the bare prefix before
		// the activity is matched.
		String temp = referer;
		referer = REFERER_LCS;
		DebugUtil.e("LCS DETAIL Activity", activity == null ? "" : activity.getClass().getSimpleName());
		String TID = "na";
		String ArID = "na";
		String name = "";
		if(activity != null){
			name = activity.getClass().getSimpleName();
		}
		// Screens are matched by simple class name, so renaming one of these activity classes
		// stops its log without any error.
		if (name.equals("SplashActivity")) {
			referer += "splash";
		} else if (name.equals("TutorialActivity")) {
			referer += "slidr";
		} else if (name.equals("ArticleListActivity")) {
			referer += "plst";
			// TID and ArID come from the Constant.indexTitle and Constant.indexArticle globals, so
			// they must be set before this call; screens that set neither send na.
			TID = Constant.indexTitle + "";
		} else if (name.equals("DetailMainActivity")) {
			referer += "pdtil";
			TID = Constant.indexTitle + "";
			ArID = Constant.indexArticle + "";
		} else if (name.equals("CommentActivity")) {
			referer += "pdtil_Cmnt";
			TID = Constant.indexTitle + "";
			ArID = Constant.indexArticle + "";
		} else if (name.equals("RankingActivity")) {
			referer += "rank";
		} else if (name.equals("EventPageActivity")) {
			referer += "event";
		} else if (name.equals("RecommendPageActivity")) {
			referer += "feature";
		}else if (name.equals("MainSearchActivity")) {
			referer += "search";
		} else if (name.equals("BestChallengeSearchActivity")) {
			referer += "bsearch";
		} else if (name.equals("BestChallengeFeatureActivity")) {
			referer += "bfeature";
		} else if (name.equals("BestChallengeFeatureListActivity")) {
			referer += "bfeature_lst";
		} else if (name.equals("OfficialPageActivity")) {
			referer += "archive";
		} else if (name.equals("SettingActivity")) {
			referer += "Settings";
		} else if (name.equals("LoginActivity")) {
			referer += "Login";
		} else if (name.equals("RegistrationMailActivity")) {
			referer += "Regist_m";
		} else if (name.equals("RegistrationActivity")) {
			referer += "Regist_s";
		} else if (name.equals("AccountSettingActivity")) {
			referer += "account";
		} else if (name.equals("RegisterMailPasswordActivity")) {
			referer += "account_m";
		} else if (name.equals("PasswordSettingActivity")) {
			referer += "account_pw";
		} else if (name.equals("PasswordConfirmActivity")) {
			referer += "account_pwr";
		} else if (name.equals("PersonalInfoActivity")) {
			referer += "profile";
		} else if (name.equals("DashboardActivity")) {
			referer += "notice_lst";
		} else if (name.equals("NoticeActivity")) {
			referer += "webview";
		} else if (name.equals("HelpActivity")) {
			referer += "help_lst";
		} else if (name.equals("ArticleListDownLoadSelectActivity")) {
			referer += "dl_title";
			TID = Constant.indexTitle + "";
		} else if (name.equals("ArticleListDowndingActivity")) {
			referer += "downloaded";
			TID = Constant.indexTitle + "";
			ArID = Constant.indexArticle + "";
		} else if (name.equals("")) {
			referer += "";
		} else {
			// Any other activity sends nothing. referer has already been reset to the bare prefix,
			// so the next log sends that prefix as e.
			return;
		}
		String param = "";
		param = createPath(param, "u", referer);
		param = createPath(param, "e", temp);
		param = createPath(param, "TID", TID);
		param = createPath(param, "ArID", ArID);
		param = createPath(param, "AtID", "na");
		param = createPath(param, "DID", "app");
		if(DrasaviaState.isLogin){
			param = createPath(param, "UID", GlobalInfoUser.userNo + "");
		}else{
			param = createPath(param, "UID", "na");
		}
		param = createPath(param, "UUID", ConnectManager.instance.deviceUUID);
		// This overload sends os as A, while the other two LCS builders send Android.
		param = createPath(param, "os", "A");
		// The download flag is added only for the detail screen.
		if(name.equals("DetailMainActivity")){
			param = createPath(param, "DL", Constant.isDownLoadDetail ? "Y" : "N");
		}
		// PUSHID carries the device's Settings.Secure.ANDROID_ID.
		param = createPath(param, "PUSHID", Settings.Secure.getString(DrasaviaApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
		request(URL_LCS + "?" + param + "EOU", false);
	}

	public static void lcs(int position, PagerLcsType type){
		String temp = referer;
		String[] fragments = PagerLcsType.getFragmentsNames(type);
		// A position at or beyond the array length sends nothing and leaves referer unchanged.
		if(fragments != null && position < fragments.length) {
			DebugUtil.e("LCS MAIN", position, fragments[position]);
			referer = REFERER_LCS + fragments[position];
			String TID = "na";
			String ArID = "na";
			String param = "";
			param = createPath(param, "u", referer);
			param = createPath(param, "e", temp);
			param = createPath(param, "TID", TID);
			param = createPath(param, "ArID", ArID);
			param = createPath(param, "AtID", "na");
			param = createPath(param, "DID", "app");
			if(DrasaviaState.isLogin){
				param = createPath(param, "UID", GlobalInfoUser.userNo + "");
			}else{
				param = createPath(param, "UID", "na");
			}
			param = createPath(param, "UUID", ConnectManager.instance.deviceUUID);
			// Unlike lcs(Activity), no DL parameter is added here.
			param = createPath(param, "os", "Android");
			param = createPath(param, "PUSHID", Settings.Secure.getString(DrasaviaApplication.instance.getContentResolver(), Settings.Secure.ANDROID_ID));
			request(URL_LCS + "?" + param + "EOU", false);
		}
	}
	/**
	 * NCLICK
	 * @param area area
	 * @param rank rank value
	 * @param gdid item id
	 * @param keyword keyword
	 */
	public static void nclick(String area, String rank, String gdid, String keyword){
		// A logged-out user sends an empty uid, not the na used by the LCS logs.
		String uid = "";
		if(DrasaviaState.isLogin){
			uid = GlobalInfoUser.userNo + "";
		}
		String param = "";
		param = createPath(param, "a", area);
		param = createPath(param, "r", rank);
		param = createPath(param, "i",  gdid);
		param = createPath(param, "k", keyword);
		param = createPath(param, "uid", uid);
		// The fixed tail adds m=0 and u set to about:blank in URL-encoded form.
		DebugUtil.v("!! nclick BANNER ", URL_NCLICK + "?" + param + "m=0&u=about%3Ablank");
		// With isNclick true the current referer goes in the Referer header, and no cookie is
		// stored from the reply.
		request(URL_NCLICK + "?" + param + "m=0&u=about%3Ablank", true);
	}

}
