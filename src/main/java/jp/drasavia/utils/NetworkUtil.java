/*
 * Static helpers that send each app request to the server and turn the reply into listener
 * callbacks. A public method builds its parameters with ConnectManager.createRequestParams, tags
 * the listener with a TYPE_ constant through setType, and optionally calls setHasBaseVO. It then
 * hands everything to one of three bridges: bridgeAsyncHttpPost, bridgeAsyncHttpPostJson or
 * bridgeImageUpload. Each bridge's callback parses the JSON reply, stores any new access token in
 * GlobalInfoUser, and picks the callback by the listener's tag. Login info and version info are
 * also written into the shared GlobalInfoUser and DrasaviaState statics, which other request
 * methods read when they build their parameters.
 */
package jp.drasavia.utils;
import jp.drasavia.plus.utils.DrasaviaUtil;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.veldetix.sdk.VeldeTix;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.core.EventListener.AppItemListListener;
import jp.drasavia.core.EventListener.BaseListener;
import jp.drasavia.core.EventListener.ChangeMailSendListener;
import jp.drasavia.core.EventListener.CustomParameterInfoListener;
import jp.drasavia.core.EventListener.EventBadCommentListener;
import jp.drasavia.core.EventListener.EventCommonListener;
import jp.drasavia.core.EventListener.EventGetArticleListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeCategoryListListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeFeatureListListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeFeatureListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeListListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeNewListener;
import jp.drasavia.core.EventListener.EventGetBestChallengeRankListener;
import jp.drasavia.core.EventListener.EventGetBookShelfListener;
import jp.drasavia.core.EventListener.EventGetBookmarkListener;
import jp.drasavia.core.EventListener.EventGetCategoryListener;
import jp.drasavia.core.EventListener.EventGetCommentListener;
import jp.drasavia.core.EventListener.EventGetContentListener;
import jp.drasavia.core.EventListener.EventGetDrwerBannerListener;
import jp.drasavia.core.EventListener.EventGetEventPageListener;
import jp.drasavia.core.EventListener.EventGetFavoriteListener;
import jp.drasavia.core.EventListener.EventGetHelpPageListener;
import jp.drasavia.core.EventListener.EventGetHistoryListener;
import jp.drasavia.core.EventListener.EventGetHomeRecListener;
import jp.drasavia.core.EventListener.EventGetJSONListener;
import jp.drasavia.core.EventListener.EventGetNoticePageListener;
import jp.drasavia.core.EventListener.EventGetOfficialRankingListener;
import jp.drasavia.core.EventListener.EventGetTitleListener;
import jp.drasavia.core.EventListener.EventGetTitleRankingListener;
import jp.drasavia.core.EventListener.EventGetWishListener;
import jp.drasavia.core.EventListener.EventGoodCommentListener;
import jp.drasavia.core.EventListener.EventSendStarScoreListener;
import jp.drasavia.core.EventListener.MyCommentHistoryInfoListener;
import jp.drasavia.core.EventListener.OfficialInfoListener;
import jp.drasavia.core.EventListener.SettingItemListListener;
import jp.drasavia.core.EventListener.ShopItemListListener;
import jp.drasavia.core.EventListener.TopInfoListener;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.data.BestChallengeCategoryListVO;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeNewListVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.CommentHistoryInfoListVO;
import jp.drasavia.plus.data.CommentListVO;
import jp.drasavia.plus.data.ContentListVO;
import jp.drasavia.data.DrwerBannerVO;
import jp.drasavia.data.EventPageListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.HelpListVO;
import jp.drasavia.plus.data.HistoryListVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.plus.data.NoticeListVO;
import jp.drasavia.data.OfficialInfoListVO;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.data.SettingItemListVO;
import jp.drasavia.plus.data.ShopItemListVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.data.TitleRankingListVO;
import jp.drasavia.data.TopInfoListVO;
import jp.drasavia.data.WishListVO;
import jp.drasavia.manager.ConnectManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.PreferenceManager.PreferenceObject;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.common.dialog.PopupDialog;
import jp.drasavia.ui.common.view.ProgressView;
import jp.drasavia.plus.ui.setting.FacebookLoginActivity;
import jp.drasavia.plus.ui.setting.SNSLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;
import tw.drasavia.data.CustomParameterInfoListVO;

/**
 * Every member is static, and every request method returns as soon as the request is queued;
 * results come back only through the listener.
 */
public class NetworkUtil {
	/**
	 * Each TYPE_ value is only a local tag stored in listener.index and read by the bridge
	 * callbacks to choose a cast and a callback; none of them is put into request parameters.
	 */
	private static final int TYPE_COMMON			= 0;
	private static final int TYPE_APPLICATION_INFO	= 10;
	private static final int TYPE_APPLICATION_INFO_WITH_LOGIN	= 8;
	private static final int TYPE_SERVER_STATE				= 9;
	private static final int TYPE_REGISTER					= 11;
	private static final int TYPE_REGISTER_EMAIL			= 12;
	private static final int TYPE_LOGIN						= 13;
	private static final int TYPE_POPUP_BANNER				= 15;
	private static final int TYPE_PROFILE_IMAGE_ADD			= 15;
	private static final int TYPE_PROFILE_IMAGE_REMOVE		= 16;
	private static final int TYPE_POPUP_UPDATE_NOTICE		= 17;
	private static final int TYPE_MAPPING_FACEBOOK			= 21;
	private static final int TYPE_MAPPING_TWITTER			= 22;
	private static final int TYPE_MAPPING_DELETE			= 32;
	private static final int TYPE_MAPPING_LIST				= 31;
	private static final int TYPE_SET_USER_INFO				= 33;

	private static final int TYPE_MODIFY_EMAIL				= 41;
	private static final int TYPE_MODIFY_NICKNAME			= 43;
	private static final int TYPE_MODIFY_PASSWORD			= 42;
	private static final int TYPE_REMIND_PASSWORD			= 44;

	private static final int TYPE_TITLE_RANKING 		= 51;
	private static final int TYPE_TITLE					= 50;
	private static final int TYPE_EVENT_PAGE			= 52;

	private static final int TYPE_OFFICIAL_RANKING		= 53;

	private static final int TYPE_ACTICLE				= 60;
	private static final int TYPE_CONTENT				= 70;
	private static final int TYPE_VOTEGOOD				= 71;

	private static final int TYPE_COMMENT				= 101;
	private static final int TYPE_FAVORITE				= 102;
	private static final int TYPE_BOOKMARK				= 103;
	private static final int TYPE_BOOKSHELF				= 104;
	private static final int TYPE_WISH					= 105;
	private static final int TYPE_WISH_WRITE_COMMENT			= 106;

	private static final int TYPE_GOOD_COMMENT			= 430;
	private static final int TYPE_BAD_COMMENT			= 431;
	private static final int TYPE_STAMP_RALLY			= 432;
	private static final int TYPE_SEND_SCORE			= 400;

	private static final int TYPE_NOTICE				= 201;
	private static final int TYPE_HELP					= 202;
	private static final int TYPE_HOME_BANNER			= 203;
	private static final int TYPE_HOME_REC				= 204;
	private static final int TYPE_HISTORY				= 205;
	private static final int TYPE_CATEGORY				= 206;

	private static final int TYPE_BEST_CHALLENGE_NEW				= 500;
	private static final int TYPE_BEST_CHALLENGE_RANK			= 501;
	private static final int TYPE_BEST_CHALLENGE_LIST			= 502;
	private static final int TYPE_BEST_CHALLENGE_CATEGORY_LIST	= 503;
	private static final int TYPE_BEST_CHALLENGE_FEATURE		= 504;
	private static final int TYPE_BEST_CHALLENGE_FEATURE_LIST	= 505;

	private static final int TYPE_BEST_FAVORITE		= 506;
	private static final int TYPE_BEST_BOOKMARK		= 507;

	private static final int TYPE_LOGGIN_USING_FACEBOOK			= 600;

	private static final int TYPE_SETTING			= 602;
	private static final int TYPE_APPLIST			= 603;
	private static final int TYPE_MAPPING_WITH_FACEBOOK		= 601;

	private static final int TYPE_PICKUP_BANNER = 604;
	private static final int TYPE_TOP_INFO				= 700;
	private static final int TYPE_OFFICIAL_INFO			= 701;

	private static final int TYPE_COMMENT_HISTORY_INFO		= 800;

	private static final int TYPE_CHANGE_MAIL_SEND		= 900;

	private static final int TYPE_CUSTOM_PARAMETER_INFO		= 1000;

	private static final int TYPE_SHOP_ITEM			= 300;
	private static final int TYPE_JSON				= 301;

	/**
	 * Shared ConnectManager, used here only to build RequestParams from alternating key and value
	 * arguments, for example ("titleNo", "5", "accessToken", token).
	 */
	private static ConnectManager nm = ConnectManager.instance;

	/**
	 * Trims leading and trailing whitespace from the URL and passes -1 as the request index. The
	 * callbacks dispatch on listener.index, not on this index.
	 */
	private static void bridgeAsyncHttpPost(final String path, RequestParams params, final BaseListener listener){
		bridgeAsyncHttpPost(-1, path.trim(), params, listener);
	}
	/**
	 * Central reply handler for form posts. The order is: parse, token refresh, login-info store,
	 * typed dispatch, generic onComplete(). Non-200 codes go to per-type special cases, or else to
	 * onError plus a popup.
	 */
	private static void bridgeAsyncHttpPost(final int index, final String path, RequestParams params, final BaseListener listener){
		ConnectManager.instance.asyncHttpPostMethod(index, path, params, new ConnectManager.EventListener(){
			@Override
			public boolean onListener(int index, String json) {
				// A body that is not JSON reaches the listener only as onError with the generic
				// response-error string; no other callback runs.
				JSONObject result = null;
				try {
					result = new JSONObject(json);
				} catch (JSONException e) {
					listener.onError(DrasaviaApplication.instance.getString(R.string.popup_response_error));
					e.printStackTrace();
					return super.onListener(index, json);
				}
				DebugUtil.v("bridgeAsyncHttpPost ", path);
				// A reply with no "result" key falls through to the return below, and no listener
				// method is called at all.
				if(result != null && result.has("result")){
					try {
						int code = result.getInt("result");
						if(code == 200){
							// A 200 reply whose "common" object holds "accessToken" replaces the
							// stored token before any listener runs. Code that reads
							// GlobalInfoUser.accessToken inside a callback therefore sees the new
							// value.
							if(result.has("common") && result.getJSONObject("common").has("accessToken"))
								GlobalInfoUser.setAccessToken(result.getJSONObject("common").getString("accessToken"));
							// Success responses of these types carry the signed-in user in "data",
							// so it is stored before any listener runs. A 200 with no "data"
							// object leaves the stored user as it was.
							if( listener.index == TYPE_REGISTER
									|| listener.index == TYPE_LOGIN
									|| listener.index == TYPE_MAPPING_DELETE
									|| listener.index == TYPE_MAPPING_LIST
									|| listener.index == TYPE_MAPPING_FACEBOOK
									|| listener.index == TYPE_MAPPING_TWITTER
									|| listener.index == TYPE_SET_USER_INFO
									|| listener.index == TYPE_REGISTER_EMAIL
									|| listener.index == TYPE_MODIFY_NICKNAME
									|| listener.index == TYPE_MODIFY_EMAIL
									|| listener.index == TYPE_APPLICATION_INFO_WITH_LOGIN
									|| listener.index == TYPE_LOGGIN_USING_FACEBOOK
									|| listener.index == TYPE_MAPPING_WITH_FACEBOOK ){
								GlobalInfoUser.setLoginInfo(result);
							}

							// hasBaseVO selects the switch. When it is true, the tag picks a
							// value-object class built from the full JSON text. When it is false,
							// a few tags read single fields from "data", and all other tags fall
							// straight through to onComplete().
							if(listener.hasBaseVO){
								switch(listener.index){
								case TYPE_EVENT_PAGE: ((EventGetEventPageListener) listener).onComplete(new EventPageListVO(json)); break;
								case TYPE_OFFICIAL_RANKING: ((EventGetOfficialRankingListener) listener).onComplete(new OfficialRankingListVO(json)); break;
								case TYPE_TITLE_RANKING: ((EventGetTitleRankingListener) listener).onComplete(new TitleRankingListVO(json)); break;
								case TYPE_TITLE: ((EventGetTitleListener) listener).onComplete(new TitleListVO(json)); break;
								case TYPE_HOME_REC: ((EventGetHomeRecListener) listener).onComplete(new HomeRecListVO(json)); break;
								// An article reply can carry code 200 and still hold
								// "data.message". In that case onError gets the message, and
								// listener.onComplete() below still runs afterwards.
								case TYPE_ACTICLE:{
									JSONObject dataJson = result.getJSONObject("data");
									if(dataJson.has("message")){
										String message = dataJson.getString("message");
										((EventGetArticleListener) listener).onError(message);
									}
									else
										((EventGetArticleListener) listener).onComplete(new ArticleListVO(json));
									break;
								}
								// Same rule as the article case. A missing "data" object raises
								// JSONException, and that handler sends the CONTENT listener the
								// generic error string.
								case TYPE_CONTENT:{
									JSONObject dataJson = result.getJSONObject("data");
									if(dataJson.has("message")){
										String message = dataJson.getString("message");
										((EventGetContentListener) listener).onError(message);
									}
									else
										((EventGetContentListener) listener).onComplete(new ContentListVO(json));
									break;
								}
									// TYPE_FAVORITE and TYPE_BOOKMARK also tag add and remove
									// calls. If such a listener's hasBaseVO is true, this cast to
									// the list-listener type runs on it.
									case TYPE_FAVORITE: ((EventGetFavoriteListener) listener).onComplete(new FavoriteListVO(json)); break;
									case TYPE_BOOKMARK: ((EventGetBookmarkListener) listener).onComplete(new BookmarkListVO(json)); break;
								case TYPE_BOOKSHELF: ((EventGetBookShelfListener) listener).onComplete(new BookShelfListVO(json)); break;
								case TYPE_COMMENT: ((EventGetCommentListener) listener).onComplete(new CommentListVO(json)); break;
								case TYPE_HISTORY: ((EventGetHistoryListener) listener).onComplete(new HistoryListVO(json)); break;
								case TYPE_NOTICE: ((EventGetNoticePageListener) listener).onComplete(new NoticeListVO(json)); break;
								case TYPE_HELP: ((EventGetHelpPageListener) listener).onComplete(new HelpListVO(json)); break;
								case TYPE_BEST_CHALLENGE_NEW: ((EventGetBestChallengeNewListener) listener).onComplete(new BestChallengeNewListVO(json)); break;
								// Challenge ranks reuse TitleRankingListVO, and challenge lists
								// reuse BestChallengeNewListVO. Their JSON is therefore parsed the
								// same way as those replies.
								case TYPE_BEST_CHALLENGE_RANK: ((EventGetBestChallengeRankListener) listener).onComplete(new TitleRankingListVO(json)); break;
								case TYPE_BEST_CHALLENGE_LIST: ((EventGetBestChallengeListListener) listener).onComplete(new BestChallengeNewListVO(json)); break;
								case TYPE_BEST_CHALLENGE_CATEGORY_LIST: ((EventGetBestChallengeCategoryListListener) listener).onComplete(new BestChallengeCategoryListVO(json));break;
								case TYPE_CATEGORY:	((EventGetCategoryListener) listener).onComplete(new CategoryListVO(json));break;
								case TYPE_WISH: ((EventGetWishListener) listener).onComplete(new WishListVO(json)); break;
								case TYPE_SHOP_ITEM: ((ShopItemListListener) listener).onComplete(new ShopItemListVO(json)); break;
								// TYPE_JSON listeners receive the unparsed reply string, not a
								// value object.
								case TYPE_JSON: ((EventGetJSONListener) listener).onComplete(json); break;
								case TYPE_BEST_CHALLENGE_FEATURE: ((EventGetBestChallengeFeatureListener) listener).onComplete(new BestChallengeFeatureListVO(json)); break;
								case TYPE_BEST_CHALLENGE_FEATURE_LIST: ((EventGetBestChallengeFeatureListListener) listener).onComplete(new BestChallengeFeatureDetailListVO(json)); break;
								case TYPE_BEST_FAVORITE: ((EventGetFavoriteListener) listener).onComplete(new FavoriteListVO(json)); break;
								case TYPE_BEST_BOOKMARK: ((EventGetBookmarkListener) listener).onComplete(new BookmarkListVO(json)); break;
								case TYPE_APPLIST: ((AppItemListListener) listener).onComplete(new AppItemListVO(json)); break;
								case TYPE_SETTING: ((SettingItemListListener) listener).onComplete(new SettingItemListVO(json)); break;
								case TYPE_TOP_INFO: ((TopInfoListener)listener).onComplete(new TopInfoListVO(json)); break;
								case TYPE_PICKUP_BANNER: ((EventGetDrwerBannerListener)listener).onComplete(new DrwerBannerVO(json)); break;
								case TYPE_OFFICIAL_INFO: ((OfficialInfoListener)listener).onComplete(new OfficialInfoListVO(json)); break;
								case TYPE_COMMENT_HISTORY_INFO: ((MyCommentHistoryInfoListener)listener).onComplete(new CommentHistoryInfoListVO(json)); break;
								case TYPE_CUSTOM_PARAMETER_INFO: ((CustomParameterInfoListener)listener).onComplete(new CustomParameterInfoListVO(json)); break;
								}
							}else{
								// Used when hasBaseVO is false. Tags with no case here, such as
								// TYPE_COMMON or TYPE_MODIFY_PASSWORD, only get the generic
								// onComplete() below.
								switch(listener.index){
									case TYPE_APPLICATION_INFO_WITH_LOGIN:
									case TYPE_APPLICATION_INFO:{
										JSONObject data = result.getJSONObject("data");
										// All four fields must be present in "data", or the
										// JSONException handler sends onError, and DrasaviaState may
										// be left partly updated.
										DrasaviaState.appStoreVersion = data.getString("versionText");
										DrasaviaState.appMaxVersionCode = data.getString("maxVersion");
										DrasaviaState.appMinVersionCode = data.getString("minVersion");
										DrasaviaState.appDownloadURL = data.getString("downloadUrl");
										break;
									}
									// The inner has("result") check always passes here, because
									// the outer branch already required it. The listener receives
									// only the "data" object.
									case TYPE_POPUP_BANNER:{
										if(result.has("result")){
											((EventGetJSONListener)listener).onComplete(result.getJSONObject("data"));
										}
										break;
									}
									// The average score arrives as a string. If "data" has no
									// "average" key, only the generic onComplete() runs.
									case TYPE_SEND_SCORE:{
										JSONObject data = result.getJSONObject("data");
										if(data.has("average"))
											((EventSendStarScoreListener) listener).onComplete(data.getString("average"));
										break;
									}
									case TYPE_GOOD_COMMENT:{
										JSONObject data = result.getJSONObject("data");

										if(data.has("goodCnt"))
											((EventGoodCommentListener) listener).onComplete(data.getInt("goodCnt"));
										break;
									}
									// The server's data.result is mapped to a boolean. For
									// example, 0 gives onComplete(true), and any other number
									// gives false.
									case TYPE_BAD_COMMENT:{
										JSONObject data = result.getJSONObject("data");
										if(data.has("result"))
											((EventBadCommentListener) listener).onComplete(data.getInt("result") == 0);
										break;
									}
									// This branch runs only when the code is 200, so the listener
									// always receives true here. Non-200 codes reach the generic
									// error branch instead.
									case TYPE_CHANGE_MAIL_SEND:{
										if(result.has("result"))
											((ChangeMailSendListener) listener).onComplete(result.getInt("result") == 200);
										break;
									}
								}
							}
							// Runs for every 200 reply that raised no JSONException, after any
							// typed callback. A listener can therefore get both a typed callback
							// and this one.
							listener.onComplete();
						}else
						{
							// Non-200 handling: the first matching type and code pair wins, and
							// every code not matched falls into the final else branch.
							if(listener.index == TYPE_JSON){
								((EventGetJSONListener)listener).onError(json);
							}
							else if(code == 403 && listener.index == TYPE_BOOKMARK){
								// For favorite and bookmark requests, a 403 is reported as success
								// through onComplete(), with no popup and no onError.
								listener.onComplete();
							}else if(code == 403 && listener.index == TYPE_FAVORITE){
								listener.onComplete();
							}else if(code == 403 && listener.index == TYPE_SEND_SCORE){
								((EventSendStarScoreListener)listener).onComplete("-1");
							}else if(code == 404 && listener.index == TYPE_BEST_CHALLENGE_LIST){
								((EventGetBestChallengeListListener) listener).onListOver();
							}
							else if(code == 404 && listener.index == TYPE_BEST_CHALLENGE_NEW){
								((EventGetBestChallengeNewListener) listener).onDataEnd();
							}
							else if(code == 404 && listener.index == TYPE_BEST_CHALLENGE_RANK){
								((EventGetBestChallengeRankListener) listener).onDataEnd();
							}
							else if( code == 404 && listener.index == TYPE_ACTICLE){
								// A 404 for an article list reports "data.message" through
								// onError. Without a message, no listener method runs. A missing
								// "data" object goes to the JSONException handler.
								JSONObject dataJson = result.getJSONObject("data");
								if(dataJson.has("message")){
									String message = dataJson.getString("message");
									((EventGetArticleListener) listener).onError(message);
									return super.onListener(index, json);
								}
							}else if(code == 403 && listener.index == TYPE_VOTEGOOD)
							{
								// A 403 on a vote passes the whole raw reply text to onError, not
								// just a message.
								listener.onError(json);
							}else if(code == 404 && listener.index == TYPE_SHOP_ITEM)
							{
								((ShopItemListListener) listener).onComplete(new ShopItemListVO(json));

							}else if(listener.index == TYPE_WISH_WRITE_COMMENT)
							{
								// Here the message is read from the top level of the reply, not
								// from "data". With no message, the listener gets no callback.
								if(result.has("message")){
									String message = result.getString("message");
									((EventCommonListener) listener).onError(message);
									return super.onListener(index, json);
								}
							}
							else{
								// The listener first gets the numeric code as a string; for
								// example, a 500 reply gives onError("500"). The popup below then
								// shows a text message.
								listener.onError(""+code);
								String message = "";
								// Content requests always show the generic error string. Other
								// types show the server's "message", or the generic string when
								// there is none.
								if(listener.index == TYPE_CONTENT){
									message = DrasaviaApplication.instance.getString(R.string.popup_response_error);
								}
								else if( result.has("message") ){
									message = result.getString("message");
								}
								else message = DrasaviaApplication.instance.getString(R.string.popup_response_error);

								try{

									// The popup needs a foreground activity. Without one, the
									// error is reported only through onError.
									if(BaseActivity.hasActivity()){
										PopupDialog.create(BaseActivity.getTopActivity())
										.setEnableCancel(true, true, false)
										.setContent(message)
										.setButton01(R.string.ok)
										.show();
									}

								}catch(WindowManager.BadTokenException e){
									// Catches the exception thrown when the top activity's window
									// can no longer show a dialog. The listener has already been
									// told through onError.
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e) {
						// Any missing or mistyped field during dispatch lands here, possibly after
						// the access token was already updated. Content requests get the generic
						// string, and all other requests get the exception message.
						if(listener.index == TYPE_CONTENT){
							String errorStr = DrasaviaApplication.instance.getString(R.string.popup_response_error);
							listener.onError(errorStr);
						}else{
							listener.onError(e.getMessage());
						}
						e.printStackTrace();
					}
				}
				return super.onListener(index, json);
			}
			@Override
			public boolean onError(int index, String message) {
				// Transport failure without a server reply. The shared progress indicator is
				// hidden first, whatever the request type.
				ProgressView.hide();
				switch(listener.index){
					case TYPE_TITLE:
					case TYPE_HISTORY:
					case TYPE_BEST_CHALLENGE_LIST:
					case TYPE_FAVORITE:
					case TYPE_BOOKMARK:
					case TYPE_ACTICLE:
					case TYPE_TOP_INFO:
						// These list and page types also show the message as a toast. All types
						// then receive it through onError.
						ToastUtil.show(message);
						listener.onError(message);
						break;
						case TYPE_CONTENT:
							listener.onError(message);
							break;
					default: listener.onError(message); break;
				}
				return super.onError(listener.index, message);
			}
		});
	}

	private static void bridgeAsyncHttpPostJson(final String path, RequestParams params, final BaseListener listener){
		bridgeAsyncHttpPostJson(-1, path.trim(), params, listener);
	}

	/**
	 * JSON-method variant of the post bridge. It does not store login info, and it acts on the
	 * reply only for TYPE_JSON, passing the raw text on both success and failure.
	 */
	private static void bridgeAsyncHttpPostJson(final int index, final String path, RequestParams params, final BaseListener listener){
		ConnectManager.instance.asyncHttpJsonMethod(index, path, params, new ConnectManager.EventListener(){
			@Override
			public boolean onListener(int index, String json) {
				JSONObject result = null;
				try {
					result = new JSONObject(json);
				} catch (JSONException e) {
					listener.onError(DrasaviaApplication.instance.getString(R.string.popup_response_error));
					e.printStackTrace();
					return super.onListener(index, json);
				}
				DebugUtil.v("[[[\t", this, " ||| ", path, "\t]]]");
				if(result != null && result.has("result")){
					try {
						int code = result.getInt("result");
						if(code == 200){
							// The token refresh works the same way as in the form-post bridge, so
							// JSON replies can also rotate the stored access token.
							if(result.has("common") && result.getJSONObject("common").has("accessToken"))
								GlobalInfoUser.setAccessToken(result.getJSONObject("common").getString("accessToken"));
							if(listener.hasBaseVO){
								switch(listener.index){
								case TYPE_JSON: ((EventGetJSONListener)listener).onComplete(json); break;
								}
							}
							listener.onComplete();
						}else
						{
							// A non-200 reply for any tag other than TYPE_JSON produces no
							// listener callback and no popup.
							if(listener.index == TYPE_JSON){
								((EventGetJSONListener)listener).onError(json);
							}
						}
					} catch (JSONException e) {
						if(listener.index == TYPE_CONTENT){
							String errorStr = DrasaviaApplication.instance.getString(R.string.popup_response_error);
							listener.onError(errorStr);
						}else{
							listener.onError(e.getMessage());
						}
						e.printStackTrace();
					}
				}
				return super.onListener(index, json);
			}
			@Override
			public boolean onError(int index, String message) {
				// This handler does not call the listener's onError itself; the listed types only
				// see a toast.
				ProgressView.hide();
				switch(listener.index){
					case TYPE_TITLE:
					case TYPE_HISTORY:
					case TYPE_BEST_CHALLENGE_LIST:
					case TYPE_FAVORITE:
					case TYPE_BOOKMARK:
					case TYPE_ACTICLE:
					case TYPE_TOP_INFO:
						ToastUtil.show(message);
						break;
				}
				return super.onError(index, message);
			}

		});
	}

	/**
	 * Uploads a file from filePath to the given URL. Only success or failure is reported to the
	 * listener; the reply body is never given to a value object.
	 */
	private static void bridgeImageUpload(String path, String filePath, final BaseListener listener){
		ConnectManager.instance.imageUpload(path, filePath, new ConnectManager.EventListener() {

			@Override
			public boolean onListener(int index, String json) {
				JSONObject result = null;
				try {
					result = new JSONObject(json);
				} catch (JSONException e) {
					listener.onError(e.getMessage());
					e.printStackTrace();
					return super.onListener(index, json);
				}
				DebugUtil.v("[[[\t", this, " ||| ", path, "\t]]]");
				if(result != null && result.has("result")){
					try {
						int code = result.getInt("result");
						if(code == 200){
							if(result.has("common") && result.getJSONObject("common").has("accessToken"))
								GlobalInfoUser.setAccessToken(result.getJSONObject("common").getString("accessToken"));
							listener.onComplete();
						}else
						{
							// onError gets a marked string with the code. The popup shows the
							// server's "message", or an empty text when the reply has none.
							listener.onError("[[[ SERVER ERROR ]]] " + code);
							String message = "";
							if( result.has("message") ) message = result.getString("message");

							if(BaseActivity.hasActivity()){
								PopupDialog.create(BaseActivity.getTopActivity())
								.setEnableCancel(true, true, false)
								.setContent(message)
								.setButton01(R.string.ok)
								.show();
							}
						}
					} catch (JSONException e) {
						listener.onError(e.getMessage());
						e.printStackTrace();
					}
				}
				return super.onListener(index, json);
			}

			@Override
			public boolean onError(int index, String message) {
				listener.onError(message);
				return super.onError(index, message);
			}

		});
	}

	/**
	 * Registers the push registration id with devicetype "A". The accessToken parameter is added
	 * only when the stored token is not the empty string.
	 */
	public static void setGCMDeviceToken(){
		RequestParams params = new RequestParams();
		if(!"".equals(GlobalInfoUser.accessToken)){
			params = nm.createRequestParams("devicetoken", ""+GlobalInfoUser.registrationId, "devicetype", "A", "accessToken", GlobalInfoUser.accessToken);
		}else params = nm.createRequestParams("devicetoken", ""+GlobalInfoUser.registrationId, "devicetype", "A");
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoGCMDeviceToken(), params, new EventCommonListener(){});
	}

	/**
	 * Sends no parameters; the server call is made with a null RequestParams.
	 */
	public static void removeGCMDeviceToken(String deviceToken){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoGCMDeviceTokenRemove(), null, new EventCommonListener(){});
	}

	/**
	 * TYPE_POPUP_BANNER is handled in the non-value-object switch, which gives the listener the
	 * reply's "data" object.
	 */
	public static void getPopupBanner(EventGetJSONListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoPopupBanner(), null, listener.setType(TYPE_POPUP_BANNER));
	}

	/**
	 * With checkLoginInfo false the request is anonymous even for a stored login. Version info is
	 * still copied into DrasaviaState, but the login info is not refreshed.
	 */
	public static void getApplicationInfo(EventCommonListener listener, boolean checkLoginInfo){
		// Login state is kept in the "login.dat" preference file under the keys "islogin", "neoid"
		// and "token".
		PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
		RequestParams params;

		// When a login is stored and checking is wanted, the id and token are copied into
		// GlobalInfoUser before sending. The WITH_LOGIN tag then makes a success both refresh
		// login info and set the version fields in DrasaviaState.
		if(pref.getBoolean("islogin") && checkLoginInfo){
			GlobalInfoUser.userNeoID = pref.getString("neoid");
			GlobalInfoUser.setAccessToken(pref.getString("token"));
			params = nm.createRequestParams("appid", "10021", "accessToken", GlobalInfoUser.accessToken);
			bridgeAsyncHttpPost(GlobalInfoPath.getURLtoApplicationInfo(), params, listener.setType(TYPE_APPLICATION_INFO_WITH_LOGIN));
		}else{
			params = nm.createRequestParams("appid", "10021");
			bridgeAsyncHttpPost(GlobalInfoPath.getURLtoApplicationInfo(), params, listener.setType(TYPE_APPLICATION_INFO));
		}
	}

	/**
	 * Sends the device UUID and devicetype "A" with the profile. The TYPE_REGISTER tag makes a
	 * success store the returned login info.
	 */
	public static void setRegister(String email, String password, String sex, String birthday, String userName, EventCommonListener listener){
		RequestParams params = nm.createRequestParams(
				"email", email,
				"password", password,
				"gender", sex,
				"birthday", birthday,
				"nickname", userName,
				"uuid", nm.deviceUUID
				,"devicetype","A"
			);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRegister(), params, listener.setType(TYPE_REGISTER));
	}

	public static void setRegisterEmail(String email, String password, EventCommonListener listener){
		RequestParams params = nm.createRequestParams(
				"email", email,
				"password", password,
				"accessToken", GlobalInfoUser.accessToken);
		// Tagged TYPE_REGISTER, which is one of the tags whose 200 reply is stored through
		// GlobalInfoUser.setLoginInfo.
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRegisterEmail(), params, listener.setType(TYPE_REGISTER));
	}

	/**
	 * 저장된 로그인 정보로 진행되는 자동로그인 핸들러
	 */
	public static void setLogin(EventCommonListener listener){
		// If "islogin" is false, nothing is sent and the listener is never called, so callers must
		// not wait on it in that case.
		PreferenceObject pref = PreferenceManager.instance.pref("login.dat");
		if(pref.getBoolean("islogin")){
			GlobalInfoUser.accessToken = pref.getString("token");
			GlobalInfoUser.userNeoID = pref.getString("neoid");

			RequestParams params = nm.createRequestParams("accessToken", GlobalInfoUser.accessToken);

			// Auto-login is done by requesting the mapping list with the stored token. Its
			// TYPE_MAPPING_LIST tag refreshes login info on success.
			bridgeAsyncHttpPost(GlobalInfoPath.getURLtoMappingList(), params, listener.setType(TYPE_MAPPING_LIST));

		}
	}

	public static void setLogin(String email, String password, EventCommonListener listener){

		// Explicit login sends the email as "loginid", together with the device UUID and type "A".
		// On success the reply's login info is stored.
		RequestParams params = nm.createRequestParams("loginid",email, "password", password, "uuid", nm.deviceUUID, "deviceType", "A");
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoLogin(), params, listener.setType(TYPE_LOGIN));
	}

	public static void setLoginFacebook(Activity activity, int requestCode){
		// SNSLoginActivity chooses its flow from ACTIVITY_TYPE: 0 and 1 are used for login, 2 and
		// 3 for mapping. The result returns to the caller's onActivityResult under requestCode.
		Intent intent = new Intent(activity, SNSLoginActivity.class);
		intent.putExtra("ACTIVITY_TYPE", 0);
		activity.startActivityForResult(intent, requestCode);
	}
	public static void setLoginTwitter(Activity activity, int requestCode){
		Intent intent = new Intent(activity, SNSLoginActivity.class);
			intent.putExtra("ACTIVITY_TYPE", 1);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void setMappingFacebook(Activity activity,int requestCode){

		Intent shareFacebook = new Intent();
		// This explicit intent targets a class in the Facebook app, and it is used only to test
		// whether that app can take it.
		shareFacebook.setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");

		boolean isFacebookNativeActive = false;

		if(DrasaviaUtil.isIntentRecieve(shareFacebook)){
			isFacebookNativeActive = true;
		}


		// If the Facebook app can handle the intent, FacebookLoginActivity runs in mapping mode.
		// Otherwise SNSLoginActivity runs with ACTIVITY_TYPE 2.
		if(isFacebookNativeActive){
			Intent intent = new Intent(activity, FacebookLoginActivity.class);
			intent.putExtra("mapping", true);
			activity.startActivityForResult(intent, 1);
		}else{

			Intent intent = new Intent(activity, SNSLoginActivity.class);
			intent.putExtra("ACTIVITY_TYPE", 2);
			activity.startActivityForResult(intent, requestCode);}
	}
	public static void setMappingTwitter(Activity activity,int requestCode){
		Intent intent = new Intent(activity, SNSLoginActivity.class);
			intent.putExtra("ACTIVITY_TYPE", 3);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * @param isFacebook true = facebook
	 */
	public static void setMappingDelete(boolean isFacebook, EventCommonListener listener){
		// The boolean picks the provider value sent to the server: true gives "facebook" and false
		// gives "twitter".
		String provider = "";
		if(isFacebook) provider = "facebook";
		else provider = "twitter";
		RequestParams params = nm.createRequestParams("provider", provider, "accessToken", GlobalInfoUser.accessToken);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoMappingDelete(), params, listener.setType(TYPE_MAPPING_DELETE));

	}

	/**
	 * Unlike the other account calls, this one sends the token passed in by the caller, not
	 * GlobalInfoUser.accessToken.
	 */
	public static void setUserInfo(String accessToken, String sex, String birthday, String userName, EventCommonListener listener){
		RequestParams params = nm.createRequestParams(
				"gender", sex
				,"birthday", birthday
				,"nickname", userName
				, "accessToken",  accessToken
			);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoSetUserInfo(), params, listener.setType(TYPE_SET_USER_INFO));
	}

	public static void setLogout(EventCommonListener listener){
		// Logout is local only: the user state is reset and the listener is completed at once, on
		// the calling thread, with no request.
		GlobalInfoUser.reset();
		listener.onComplete();
	}

	public static void setModifyEmail(String password, String newEmail, EventCommonListener listener){

		RequestParams params = nm.createRequestParams(
				"password", password
				,"newEmail", newEmail
				,"accessToken", GlobalInfoUser.accessToken
			);

		// TYPE_MODIFY_EMAIL and TYPE_MODIFY_NICKNAME refresh the stored login info on success.
		// TYPE_MODIFY_PASSWORD and TYPE_REMIND_PASSWORD do not.
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoModifyEmail(), params, listener.setType(TYPE_MODIFY_EMAIL));
	}

	public static void setModifyPassword(String oldPasswrod, String newPassword, EventCommonListener listener){
		RequestParams params = nm.createRequestParams(
				"oldPassword", oldPasswrod
				,"newPassword", newPassword
				,"accessToken", GlobalInfoUser.accessToken
			);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoModifyPassword(), params, listener.setType(TYPE_MODIFY_PASSWORD));
	}

	public static void setModifyNickname(String oldNickName, String newNickName, EventCommonListener listener){

		RequestParams params = nm.createRequestParams(
				"oldNickName" 	, oldNickName,
				"newNickName" 	, newNickName,
				"accessToken" 	, GlobalInfoUser.accessToken);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoModifyNickname(), params, listener.setType(TYPE_MODIFY_NICKNAME));
	}

	public static void setRemindPassword(String email, EventCommonListener listener){
		RequestParams params = nm.createRequestParams("email", email, "accessToken", GlobalInfoUser.accessToken);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRemindPassword(), params, listener.setType(TYPE_REMIND_PASSWORD));
	}


	public static void getTitleList(EventGetTitleListener listener){
		// These list fetches send no parameters. The value object is built from the whole reply.
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoTitleList(), null, listener.setType(TYPE_TITLE).setHasBaseVO(true));
	}

	public static void getTitleRankingList(EventGetTitleRankingListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoTitleRankingList(), null, listener.setType(TYPE_TITLE_RANKING).setHasBaseVO(true));
	}

	public static void getOfficialRanking(EventGetOfficialRankingListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoOfficialRanking(),null,listener.setType(TYPE_OFFICIAL_RANKING).setHasBaseVO(true));
	}

	public static void getHomeRecList(EventGetHomeRecListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoHomeRec(), null, listener.setType(TYPE_HOME_REC).setHasBaseVO(true));
	}

	public static void getEventPageList(EventGetEventPageListener listener)
	{
		// The version parameter sent here is a fixed string: "1" for event pages, "2" for
		// challenge features and top info.
		RequestParams params = nm.createRequestParams("version","1");
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoEventPageList(), params, listener.setType(TYPE_EVENT_PAGE).setHasBaseVO(true));
	}

	public static void getArticleList(int nTitleNo, EventGetArticleListener listener){
		// Requests the title's articles from number 0 with a count of 1000, all in one call. The
		// URL depends on whether the user is logged in.
		RequestParams params = nm.createRequestParams("titleNo", ""+nTitleNo, "startedNo", "0", "count", "1000");
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoArticleList(DrasaviaState.isLogin), params, listener.setType(TYPE_ACTICLE).setHasBaseVO(true));
	}
	public static void getContentList(int nTitleNo, int nArticleNo, EventGetContentListener listener){
		// mode is "L" when low-quality images are enabled, and an empty string otherwise.
		RequestParams params = nm.createRequestParams(
				"titleNo","" + nTitleNo,
				"articleNo", ""+nArticleNo,
				"mode", DrasaviaState.isEnableLowQualityImage?"L":""
				);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoContentList(DrasaviaState.isLogin), params, listener.setType(TYPE_CONTENT).setHasBaseVO(true));
	}

	public static void getContentListDownLoad(int nTitleNo, int nArticleNo, EventGetContentListener listener){
		// The download variant always sends an empty mode, whatever the low-quality setting, and
		// adds rankingIgnore "1".
		RequestParams params = nm.createRequestParams(
				"titleNo","" + nTitleNo,
				"articleNo", ""+nArticleNo,
				"rankingIgnore","1",
				"mode", ""
				);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoContentList(DrasaviaState.isLogin), params, listener.setType(TYPE_CONTENT).setHasBaseVO(true));
	}

	public static void getContentAnimaitonList(int titleNo, int articleNo, EventGetJSONListener listener){
		// The title and article numbers are part of the URL, so no parameters are sent. The JSON
		// bridge delivers the raw reply string.
		bridgeAsyncHttpPostJson(GlobalInfoPath.getURLtoContentAnimationList(DrasaviaState.isLogin, titleNo, articleNo), null, listener.setType(TYPE_JSON).setHasBaseVO(true));
	}

	public static void addFavorite(int titleNo, EventCommonListener listener){
		// hasBaseVO is not set here, so it stays as the listener already holds it; a 403 reply is
		// reported as onComplete().
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "accessToken",GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoAddFavorite(), params, listener.setType(TYPE_FAVORITE));
	}
	public static void getFavoriteList(EventGetFavoriteListener listener){
		RequestParams params = nm.createRequestParams("accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoFavoriteList(), params, listener.setType(TYPE_FAVORITE).setHasBaseVO(true));
	}
	public static void removeFavorite(int[] titleNoList, EventCommonListener listener){
		// Builds a comma-separated list and skips zero entries. For example, {0, 7, 9} gives
		// "7,9", and an empty array sends "".
		String titleNoStr = "";
		boolean isFirst = true;
		for(int i = 0; i < titleNoList.length; i++){
			if(titleNoList[i] == 0)continue;
			if(isFirst){
				titleNoStr+= titleNoList[i];
				isFirst = false;
			}else{
				titleNoStr+=",";
				titleNoStr+= titleNoList[i];
			}
		}
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNoStr, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRemoveFavorite(), params, listener.setType(TYPE_FAVORITE));
	}

	public static void setFavoriteBell(int titleNo,String switches, EventCommonListener listener)
	{
		RequestParams params = null;
		params = nm.createRequestParams("titleNo","" + titleNo,"notice","" + switches, "accessToken", "" + GlobalInfoUser.accessToken);
		// TYPE_COMMON with hasBaseVO false, so a 200 reply only triggers onComplete().
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoFavoritePush(), params, listener.setType(TYPE_COMMON).setHasBaseVO(false));
	}


	public static void addBookmark(int titleNo, int articleNo, float position, EventCommonListener listener){
		// position is sent as the float's decimal text; for example, 0.5f becomes "0.5".
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+(articleNo), "position", ""+position, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoAddBookmark(), params, listener.setType(TYPE_BOOKMARK));
	}

	public static void getBookmarkList(EventGetBookmarkListener listener){
		RequestParams params = nm.createRequestParams("accessToken", ""+GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBookmarkList(), params, listener.setType(TYPE_BOOKMARK).setHasBaseVO(true));
	}

	public static void removeBookmark(int[] titleNoList, int[] articleList, EventCommonListener listener){
		// Each pair is written as "title,article", and pairs are joined with "#". For example,
		// titles {3, 5} and articles {10, 12} give "3,10#5,12". articleList must be at least as
		// long as titleNoList.
		String removeStr = "";
		for(int i = 0; i < titleNoList.length; i++){

			if(i > 0){
				removeStr += "#";
			}
			if(titleNoList[i] == 0) continue;

			removeStr += titleNoList[i];
			removeStr += ",";
			removeStr += articleList[i];
		}
		RequestParams params = nm.createRequestParams("targetStr", ""+removeStr, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRemoveBookmark(), params, listener.setType(TYPE_BOOKMARK));
	}

	public static void addComment(int titleNo, int articleNo, String comment, EventCommonListener listener){

		// add and remove comment calls keep TYPE_COMMENT without setting hasBaseVO. Their outcome
		// comes only through onComplete() or onError.
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+articleNo, "comment", ""+comment, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoAddComment(), params, listener.setType(TYPE_COMMENT));
	}

	public static void getCommentList(int titleNo, int articleNo, int page, EventGetCommentListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+articleNo, "page", ""+page, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoCommentList(), params, listener.setType(TYPE_COMMENT).setHasBaseVO(true));
	}
	/**
	 * Fetches comments by commentNo, not by page.
	 */
	public static void getCommentListNewGet(int titleNo, int articleNo, int commentNo, EventGetCommentListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+articleNo, "commentNo", ""+commentNo, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoCommentListNewGet(), params, listener.setType(TYPE_COMMENT).setHasBaseVO(true));
	}

	public static void getCommentGoodCntSortList(int titleNo, int articleNo, int page, EventGetCommentListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+articleNo, "page", ""+page, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoCommentGoodCntSortList(), params, listener.setType(TYPE_COMMENT).setHasBaseVO(true));
	}

	public static void removeComment(int commentNo, EventCommonListener listener){

		RequestParams params = nm.createRequestParams("commentNo", ""+commentNo, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRemoveComment(), params, listener.setType(TYPE_COMMENT));
	}

	/**
	 * On success the listener gets the integer "goodCnt" from "data". addWishGoodComment uses the
	 * same tag and handling.
	 */
	public static void goodComment(int commentNo, EventGoodCommentListener listener){
		RequestParams params = nm.createRequestParams("commentNo", ""+commentNo, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoGoodComment(), params, listener.setType(TYPE_GOOD_COMMENT));
	}
	/**
	 * On success the listener gets true when the server's data.result is 0.
	 */
	public static void badComment(int commentNo, EventBadCommentListener listener){
		RequestParams params = nm.createRequestParams("commentNo", ""+commentNo, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBadComment(), params, listener.setType(TYPE_BAD_COMMENT));
	}

	/**
	 * A 403 reply is turned into onComplete("-1"), not into an error.
	 */
	public static void sendStarScor(int titleNo, int articleNo, float score, EventSendStarScoreListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "articleNo", ""+articleNo, "score", ""+score, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoSendScore(), params, listener.setType(TYPE_SEND_SCORE));
	}
	public static void sendReportTweet(int titleNo, EventCommonListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoReportTweet(), params, listener.setType(TYPE_COMMON));
	}

	public static void getNoticePageList(int type, int lastDocNo, EventGetNoticePageListener listener){
		// type indexes this array and must be from 0 to 5; type 0 sends an empty category.
		String[] cateType = new String[]{
				"",
				"important",
				"news",
				"maintenance",
				"event",
				"introduce"
		};

		RequestParams params = null;
		// docno is sent only for a positive lastDocNo, so 0 or less asks for the first page.
		if(lastDocNo > 0)
			params = nm.createRequestParams("cate", ""+cateType[type], "docno", ""+lastDocNo);
		else
			params = nm.createRequestParams("cate", ""+cateType[type]);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoNoticePageList(), params, listener.setType(TYPE_NOTICE).setHasBaseVO(true));
	}

	public static void getHelpPageList(EventGetHelpPageListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoHelpPageList(), null, listener.setType(TYPE_HELP).setHasBaseVO(true));
	}

	public static void addProfileImage(String path, EventCommonListener listener){
		// Uses the image-upload bridge, which reports only success or failure and does not act on
		// the tag.
		bridgeImageUpload(GlobalInfoPath.getURLtoAddProfileImage(), path, listener.setType(TYPE_PROFILE_IMAGE_ADD));
	}

	public static void removeProfileImage(EventCommonListener listener){
		RequestParams params = nm.createRequestParams("accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoRemoveProfileImage(), params, listener.setType(TYPE_PROFILE_IMAGE_REMOVE));
	}

	public static void getHistoryList(EventGetHistoryListener listener){
		RequestParams params = nm.createRequestParams("accessToken", ""+GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoHistoryList(), params, listener.setType(TYPE_HISTORY).setHasBaseVO(true));
	}

	/**
	 * startedNo and count page through the results. A 404 reply is reported through onDataEnd, not
	 * onError. getChallengeRank works the same way.
	 */
	public static void getChallengeNew(EventGetBestChallengeNewListener listener, int startNo, int count){
		RequestParams params = nm.createRequestParams("startedNo", ""+startNo, "count", ""+count);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeNew(), params, listener.setType(TYPE_BEST_CHALLENGE_NEW).setHasBaseVO(true));
	}

	public static void getChallengeRank(EventGetBestChallengeRankListener listener, int startNo, int count){
		RequestParams params = nm.createRequestParams("startedNo", ""+startNo, "count", ""+count);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeRank(), params, listener.setType(TYPE_BEST_CHALLENGE_RANK).setHasBaseVO(true));
	}

	/**
	 * Every TYPE_BEST_CHALLENGE_LIST request, including search and category lists, turns a 404
	 * into onListOver.
	 */
	public static void getChallengeList(EventGetBestChallengeListListener listener, int startNo, int genreNo){
		RequestParams params = nm.createRequestParams("startedNo", ""+startNo, "genreNo", ""+genreNo);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeList(), params, listener.setType(TYPE_BEST_CHALLENGE_LIST).setHasBaseVO(true));
	}

	public static void getCategory(EventGetCategoryListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoCategory(), null, listener.setType(TYPE_CATEGORY).setHasBaseVO(true));
	}

	public static void getChallengeCategory(EventGetBestChallengeCategoryListListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeCategory(), null, listener.setType(TYPE_BEST_CHALLENGE_CATEGORY_LIST).setHasBaseVO(true));
	}

	public static void sendCommnetBlock(int commentNo, EventCommonListener listener){
		RequestParams params = nm.createRequestParams("commentNo", ""+commentNo,"accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoCommentBlock(), params, listener.setType(TYPE_COMMON));
	}

	/**
	 * A 403 reply sends the raw reply text to onError, and no popup is shown.
	 */
	public static void voteGood(int titleNo,int articleNo,EventCommonListener listener){
		RequestParams params = nm.createRequestParams("titleNo", String.valueOf(titleNo),
														"articleNo", String.valueOf(articleNo),
														"accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoVoteGood(), params, listener.setType(TYPE_VOTEGOOD));
	}

	/**
	 * The best-challenge favorite and bookmark tags use the same value objects as the regular
	 * ones. They have no 403 special case, so a 403 here gets the generic popup.
	 */
	public static void getBestFavoriteList(EventGetFavoriteListener listener){
		RequestParams params = nm.createRequestParams("accessToken", GlobalInfoUser.accessToken);

		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeFavoriteList(), params, listener.setType(TYPE_BEST_FAVORITE).setHasBaseVO(true));
	}

	public static void getBestBookmarkList(EventGetBookmarkListener listener){
		RequestParams params = nm.createRequestParams("accessToken", ""+GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestBookmarkList(), params, listener.setType(TYPE_BEST_BOOKMARK).setHasBaseVO(true));
	}

	public static void getBookShelfList(EventGetBookShelfListener listener){
		RequestParams params = nm.createRequestParams("accessToken", ""+GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBookshelfList(), params, listener.setType(TYPE_BOOKSHELF).setHasBaseVO(true));
	}

	public static void loginUsingFacebook(String token, EventCommonListener listener){

		// The SNS token logs in directly, and a success stores the returned login info.
		RequestParams params = nm.createRequestParams("snsToken", token, "provider", "facebook");
		bridgeAsyncHttpPost(GlobalInfoPath.loginUsingFacebook(), params, listener.setType(TYPE_LOGGIN_USING_FACEBOOK).setHasBaseVO(true));
	}

	public static void mappingWithFacebook(String token, EventCommonListener listener){
		// Links the SNS account to the current user with the stored access token, and a success
		// refreshes login info.
		RequestParams params = nm.createRequestParams("snsToken", token, "provider", "facebook", "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.mappingWithFacebook(), params, listener.setType(TYPE_MAPPING_WITH_FACEBOOK).setHasBaseVO(true));
	}

	public static void getSettingItemList(SettingItemListListener listener)
	{
		bridgeAsyncHttpPost( GlobalInfoPath.getURLtoSettingItemList(), null, listener.setType(TYPE_SETTING).setHasBaseVO(true) );
	}

	public static void getPickUpBanner(EventGetDrwerBannerListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoDrwerBanner(), null, listener.setType(TYPE_PICKUP_BANNER).setHasBaseVO(true));
	}

	public static void getAppItemList(AppItemListListener listener)
	{
		bridgeAsyncHttpPost( GlobalInfoPath.getURLtoAppItemList(), null, listener.setType(TYPE_APPLIST).setHasBaseVO(true) );
	}

	public static void getChallengeFeature(EventGetBestChallengeFeatureListener listener){
		RequestParams params = nm.createRequestParams("version", "2");
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeFeature(), params, listener.setType(TYPE_BEST_CHALLENGE_FEATURE).setHasBaseVO(true));

	}
	public static void getChallengeFeatureList(int featureNo, EventGetBestChallengeFeatureListListener listener){
		// Any exception here is only printed, and the listener then gets no callback.
		try{

			RequestParams params = nm.createRequestParams("featureNo", ""+featureNo, "version", "2");
			bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeFeatureList(), params, listener.setType(TYPE_BEST_CHALLENGE_FEATURE_LIST).setHasBaseVO(true));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void getChallengeSearch(String searchText,EventGetBestChallengeListListener listener){
		try {
			// The search text is URL-encoded as UTF-8 before it goes into the parameters. A null
			// text or any other exception is caught and printed, and the listener gets no
			// callback.
			RequestParams params = nm.createRequestParams("searchTxt", URLEncoder.encode(searchText, "UTF-8"));
			bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeSearch(), params, listener.setType(TYPE_BEST_CHALLENGE_LIST).setHasBaseVO(true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getChallengeCategoryList(int genreNo, int order, int startedNo, int count, EventGetBestChallengeListListener listener)
	{
		// genreNo, order, startedNo and count are all sent as decimal strings.
		RequestParams params = nm.createRequestParams("genreNo", ""+genreNo, "order", ""+order,"startedNo", ""+startedNo, "count", ""+count);
		bridgeAsyncHttpPost(GlobalInfoPath.getURLtoBestChallengeCategoryList(), params, listener.setType(TYPE_BEST_CHALLENGE_LIST).setHasBaseVO(true));
	}

	public static void getTopInfo(TopInfoListener listener){
		RequestParams params = nm.createRequestParams("version", "2");
		bridgeAsyncHttpPost(GlobalInfoPath.getTopInfo(), params, listener.setType(TYPE_TOP_INFO).setHasBaseVO(true));
	}

	public static void getOfficialInfo(OfficialInfoListener listener){
		bridgeAsyncHttpPost(GlobalInfoPath.getOfficialInfo(), null, listener.setType(TYPE_OFFICIAL_INFO).setHasBaseVO(true));
	}

	/**
	 * Both comment-history calls use the same URL. This one identifies the user with the access
	 * token, and getUserCommentHistory sends a userNo and no token.
	 */
	public static void getMyCommentHistory(int page,MyCommentHistoryInfoListener listener){
		RequestParams params = nm.createRequestParams("page", ""+page, "accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getMyCommentHistoryInfo(), params, listener.setType(TYPE_COMMENT_HISTORY_INFO).setHasBaseVO(true));
	}

	public static void getUserCommentHistory(int page, int userNo,MyCommentHistoryInfoListener listener){
		RequestParams params = nm.createRequestParams("page", ""+page, "userNo", userNo+"");
		bridgeAsyncHttpPost(GlobalInfoPath.getMyCommentHistoryInfo(), params, listener.setType(TYPE_COMMENT_HISTORY_INFO).setHasBaseVO(true));
	}

	public static void changeMailSend(String mail, ChangeMailSendListener listener){
		RequestParams params = nm.createRequestParams("mailsend", mail, "accessToken", GlobalInfoUser.accessToken);
		// hasBaseVO false routes a 200 reply to the change-mail case, which calls onComplete(true)
		// before the generic onComplete().
		bridgeAsyncHttpPost(GlobalInfoPath.changeMailSend(), params, listener.setType(TYPE_CHANGE_MAIL_SEND).setHasBaseVO(false));
	}

	public static void getshopItemList(int titleNo,ShopItemListListener listener){
		// A 404 reply for shop items still builds a ShopItemListVO from the error reply and passes
		// it to onComplete.
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo );
		bridgeAsyncHttpPost(GlobalInfoPath.getshopItemList(), params, listener.setType(TYPE_SHOP_ITEM).setHasBaseVO(true));
	}

	/**
	 * The wish list, latest, best, delete and check calls all share TYPE_WISH, so each success is
	 * parsed as a WishListVO.
	 */
	public static void getWishOfficalCommentList(int titleNo,int wishNo,EventGetWishListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo ,"wishNo",""+wishNo,"accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getWishOfficalComment(), params, listener.setType(TYPE_WISH).setHasBaseVO(true));
	}
	public static void getWishLastesCommentList(int titleNo,int laseWishNo,EventGetWishListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo ,"wishNo", ""+laseWishNo,"accessToken", GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.getWishLastesComment(), params, listener.setType(TYPE_WISH).setHasBaseVO(true));
	}
	public static void getWishBestCommentList(int titleNo,int pageNo,EventGetWishListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo,"page", ""+pageNo,"accessToken", GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.getWishBestComment(), params, listener.setType(TYPE_WISH).setHasBaseVO(true));
	}
	public static void addWishWriteComment(int titleNo,String wishComment, EventCommonListener listener){
		RequestParams params = nm.createRequestParams("titleNo", ""+titleNo ,"wish",wishComment,"accessToken", GlobalInfoUser.accessToken );
		// No value-object case exists for this tag, so a 200 reply only triggers onComplete(). A
		// failure that carries a top-level "message" is passed to onError.
		bridgeAsyncHttpPost(GlobalInfoPath.addWishWriteComment(), params, listener.setType(TYPE_WISH_WRITE_COMMENT).setHasBaseVO(true));
	}
	public static void getWishDeleteComment(int wishNo,EventGetWishListener listener){
		RequestParams params = nm.createRequestParams("wishNo", ""+wishNo , "accessToken",GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.getWishDeleteComment(), params, listener.setType(TYPE_WISH).setHasBaseVO(true));
	}
	public static void addWishGoodComment(int wishNo, EventGoodCommentListener listener) {
		RequestParams params = nm.createRequestParams("wishNo", ""+wishNo , "accessToken",GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.addWishGoodComment(), params, listener.setType(TYPE_GOOD_COMMENT).setHasBaseVO(false));

	}
	public static void getWishCheckComment(int wishNo, EventGetWishListener listener) {

		RequestParams params = nm.createRequestParams("wishNo", ""+wishNo , "accessToken",GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.getWishCheckComment(), params, listener.setType(TYPE_WISH).setHasBaseVO(true));

	}
	public static void badWishComment(int wishNo, EventBadCommentListener listener) {
		RequestParams params = nm.createRequestParams("wishNo", ""+wishNo , "accessToken",GlobalInfoUser.accessToken );
		bridgeAsyncHttpPost(GlobalInfoPath.getWishCheckComment(), params, listener.setType(TYPE_BAD_COMMENT));
	}

	public static void getServiceStatusInfo(EventGetJSONListener listener){
		// Uses the JSON bridge with no parameters. The listener gets the raw reply text on success
		// and on non-200 codes.
		bridgeAsyncHttpPostJson(GlobalInfoPath.getServiceStatusInfo(), null, listener.setType(TYPE_JSON).setHasBaseVO(true));
	}

	public static void getCustomParameter(CustomParameterInfoListener listener){
		RequestParams params = nm.createRequestParams("accessToken", GlobalInfoUser.accessToken);
		bridgeAsyncHttpPost(GlobalInfoPath.getMyCustomParameter(), params, listener.setType(TYPE_CUSTOM_PARAMETER_INFO).setHasBaseVO(true));
	}

	public static void updateCustomParameter() {
		// Nothing is requested unless DrasaviaState.isLogin is true.
		if(DrasaviaState.isLogin) {
			getCustomParameter(new EventListener.CustomParameterInfoListener() {

				// Errors are ignored, so a failed fetch leaves the earlier custom values in place.
				@Override
				public void onError(String err) {
				}

				@Override
				public void onComplete(CustomParameterInfoListVO vo) {
					DebugUtil.v("updateCustomParameter comment = " + vo.getCommentCnt() + " fav = " + vo.getFavoriteCnt());

					// The top activity is the context for the VeldeTix instance. Slots 2 and 3
					// receive the comment count and the favorite count.
					VeldeTix veldeTix = VeldeTix.getInstance(BaseActivity.getTopActivity());
					veldeTix.setCustomParameterValue(2, vo.getCommentCnt());
					veldeTix.setCustomParameterValue(3, vo.getFavoriteCnt());
				}
			});
		}
	}
}
