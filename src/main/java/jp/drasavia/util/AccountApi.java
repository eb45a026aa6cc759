/*
 * Sends the older account, profile, notice, comment and favourite requests and turns their answers
 * into the callers' data objects. post builds the header, sends the name-value parameters and
 * passes each answer through an Answer. plain serves requests whose data is not needed.
 * requestUserInfo stores the answer in GlobalInfoUser, and logout clears it on success. Most
 * requests read GlobalInfoUser.accessToken when they are called, so they need a signed-in user
 * first. register does not go through post; it calls the plus ApiUtil.
 */
package jp.drasavia.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.GlobalInfoPath;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.data.ArtistInfo;
import jp.drasavia.data.CommentInfo;
import jp.drasavia.data.FavouriteList;
import jp.drasavia.data.NoticeCountInfo;
import jp.drasavia.data.NoticePage;
import jp.drasavia.data.PageData;
import jp.drasavia.data.RecommendList;
import jp.drasavia.data.ReplyListData;
import jp.drasavia.data.ShareListData;
import jp.drasavia.data.UserProfile;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.account.DrasaviaAccountManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;

/**
 * The older screens' requests to the older server. Each posts its parameters with the signed
 * cheader, reads the answer's envelope (result 200 = success) and hands the "data" object,
 * parsed, to the caller's callback; another result, or no answer, goes to the error answer that
 * each request names (onError or onFailure) with the server's message.
 */
public class AccountApi {

	/** what a request does with a successful answer's data */
	private interface Answer {
		/**
		 * ok may throw, for example when a parser fails. post then reports the exception's message
		 * through error.
		 */
		void ok(JSONObject data) throws Exception;
		/**
		 * The message can be "" when the server sent none, or null when an exception carried none.
		 */
		void error(String message);
	}

	/**
	 * params alternate name, value, name, value. uploadProfileImage passes a File as the value.
	 */
	private static void post(String url, final Answer answer, Object... params) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("content-type", "application/x-www-form-urlencoded");
		// The certification header is fetched again for every request.
		header.put("cheader", DrasaviaUtil.getCertification());
		Api.create(header, null, url).addParams(params).addListener(new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				try {
					JSONObject json = new JSONObject(response);
					// optInt gives 0 when "result" is missing, so such an answer counts as an
					// error.
					if (json.optInt("result") == 200) {
						JSONObject data = json.optJSONObject("data");
						// A success without "data" hands over an empty object, so ok never gets
						// null.
						answer.ok(data == null ? new JSONObject() : data);
					} else {
						answer.error(json.optString("message", ""));
					}
				} catch (Exception e) {
					// Covers an answer that is not JSON and any exception thrown by ok.
					answer.error(e.getMessage());
				}
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
				// A failed connection reports the transport's message, not a server message.
				answer.error(errMsg);
			}
		}).post(false);
	}

	/**
	 * Returns an Answer that ignores the data. A null callback is allowed, and errors go to
	 * onFailure.
	 */
	private static Answer plain(final ApiCallbacks.ApiCallback callback) {
		return new Answer() {
			public void ok(JSONObject data) { if (callback != null) callback.onSuccess(); }
			public void error(String message) { if (callback != null) callback.onFailure(message); }
		};
	}

	/** the screen has shown its answer; the requests keep nothing to end */
	public static void finishRequest() {
	}

	public static void finishRegistration() {
	}

	/** reloads the signed-in user's account info into GlobalInfoUser, whose setLoginInfo takes an answer with its "data" */
	public static void requestUserInfo(final ApiCallbacks.ApiCallback callback) {
		// The token is read when the call is made, not when the answer comes back.
		post(GlobalInfoPath.getURLtoApplicationInfo(), new Answer() {
			public void ok(JSONObject data) throws Exception {
				// The data is wrapped back under "data" because setLoginInfo expects the full
				// answer shape.
				GlobalInfoUser.setLoginInfo(new JSONObject().put("data", data));
				if (callback != null) callback.onSuccess();
			}
			public void error(String message) { if (callback != null) callback.onError(message); }
		}, "accessToken", GlobalInfoUser.accessToken);
	}

	/**
	 * Passes no callback, so the result is only what gets stored in GlobalInfoUser.
	 */
	public static void refreshUserInfo() {
		requestUserInfo(null);
	}

	/**
	 * Sends the same request as requestUserInfo, which the current token authorises.
	 */
	public static void autoLogin(ApiCallbacks.ApiCallback callback) {
		requestUserInfo(callback);
	}

	public static void logout(final ApiCallbacks.ApiCallback callback) {
		post(GlobalInfoPath.getURLtoLogout(), new Answer() {
			public void ok(JSONObject data) {
				// The local user state is cleared only on success; a failed logout leaves it as it
				// was.
				GlobalInfoUser.reset();
				if (callback != null) callback.onSuccess();
			}
			public void error(String message) { if (callback != null) callback.onError(message); }
		}, "accessToken", GlobalInfoUser.accessToken);
	}

	/** the plus registration's request, which stores the answer's login data and token (a refusal's message in a popup) */
	public static void register(String email, String password, String sex, String birth, String nickname, final ApiCallbacks.ApiCallback callback) {
		// The result is not checked for 200 here: every completed answer registers the account and
		// reports success. The callback must not be null.
		ApiUtil.getIns().setRegister(email, password, sex, birth, nickname, "N", new Api.IResponseListener() {
			@Override
			public void onComplete(String response, Object delivery) {
				DrasaviaAccountManager.getInstance(DrasaviaApplication.getIns()).registAccount();
				callback.onSuccess();
			}

			@Override
			public void onError(ConnectState errorType, String errMsg, String response, Object delivery) {
				callback.onFailure(errMsg);
			}
		});
	}

	/**
	 * Uses the token passed in, not GlobalInfoUser's, because registration comes before that token
	 * is stored.
	 */
	public static void registerProfile(String accessToken, String sex, String birth, String nickname, ApiCallbacks.ApiCallback callback) {
		post(GlobalInfoPath.getURLtoSetUserInfo(), plain(callback), "accessToken", accessToken, "gender", sex, "birthday", birth, "nickname", nickname);
	}

	public static void uploadProfileImage(String path, ApiCallbacks.ApiCallback callback) {
		// The file at path is sent as the profilePhoto parameter.
		post(GlobalInfoPath.getURLtoAddProfileImage(), plain(callback), "accessToken", GlobalInfoUser.accessToken, "profilePhoto", new File(path));
	}

	/**
	 * This and the requests below it call their callback without a null check, so a callback is
	 * required.
	 */
	public static void requestArtistInfo(int artistId, final ApiCallbacks.ArtistInfoCallback callback) {
		post(ServerUrls.api("/artist/get.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new ArtistInfo(data)); }
			public void error(String message) { callback.onFailure(message); }
		}, "artistId", artistId);
	}

	public static void requestUserProfile(int userId, final ApiCallbacks.UserProfileCallback callback) {
		post(ServerUrls.api("/user/profile.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onProfileLoaded(new UserProfile(data)); }
			public void error(String message) { callback.onError(message); }
		}, "userNo", userId);
	}

	public static void requestFavouriteList(int userId, final ApiCallbacks.FavouriteListCallback callback) {
		post(GlobalInfoPath.getURLtoFavoriteList(), new Answer() {
			public void ok(JSONObject data) { callback.onFavouriteListLoaded(new FavouriteList(data)); }
			public void error(String message) { callback.onError(message); }
		}, "userNo", userId);
	}

	public static void requestRecommendList(int userId, String cursor, final ApiCallbacks.RecommendListCallback callback) {
		post(ServerUrls.api("/user/recommend.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onRecommendListLoaded(new RecommendList(data)); }
			public void error(String message) { callback.onError(message); }
		}, "userNo", userId, "cursor", cursor);
	}

	public static void fetchReplies(int userId, String cursor, final ApiCallbacks.ReplyListCallback callback) {
		post(ServerUrls.api("/user/reply.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new ReplyListData(data)); }
			public void error(String message) { callback.onError(message); }
		}, "userNo", userId, "cursor", cursor);
	}

	public static void fetchShares(int userId, String cursor, final ApiCallbacks.ShareListCallback callback) {
		post(ServerUrls.api("/user/share.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new ShareListData(data)); }
			public void error(String message) { callback.onError(message); }
		}, "userNo", userId, "cursor", cursor);
	}

	public static void fetchCommentReplies(int commentNo, int sort, final ApiCallbacks.ReplyListCallback callback) {
		post(ServerUrls.api("/comment/reply.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new ReplyListData(data)); }
			public void error(String message) { callback.onError(message); }
		}, "commentNo", commentNo, "sort", sort);
	}

	public static void requestNoticeCount(final ApiCallbacks.NoticeCountCallback callback) {
		post(ServerUrls.api("/notice/count.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new NoticeCountInfo(data)); }
			public void error(String message) { callback.onError(message); }
		}, "accessToken", GlobalInfoUser.accessToken);
	}

	public static void getNoticeCenterList(String nextKey, final ApiCallbacks.NoticePageCallback callback) {
		post(ServerUrls.api("/notice/center.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new NoticePage(data)); }
			public void error(String message) { callback.onError(message); }
		}, "accessToken", GlobalInfoUser.accessToken, "nextKey", nextKey);
	}

	public static void getComment(int commentNo, final ApiCallbacks.NoticeDetailCallback callback) {
		post(GlobalInfoPath.getURLtoCommentList(), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new CommentInfo(data)); }
			public void error(String message) { callback.onError(message); }
		}, "commentNo", commentNo);
	}

	public static void checkCommentGroup(int groupNo, final ApiCallbacks.ApiCallback callback) {
		post(ServerUrls.api("/comment/group.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(); }
			// The error is reported with code 0 together with the server's message.
			public void error(String message) { callback.onError(0, message); }
		}, "groupNo", groupNo);
	}

	/**
	 * Sends no parameters, only the certification header.
	 */
	public static void fetchOfficialPages(final ApiCallbacks.PageCallback callback) {
		post(ServerUrls.api("/official/page.nhn"), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new PageData(data)); }
			public void error(String message) { callback.onError(message); }
		});
	}

	public static void addFavorite(int titleNo, ApiCallbacks.ApiCallback callback) {
		post(GlobalInfoPath.getURLtoAddFavorite(), plain(callback), "titleNo", titleNo);
	}

	public static void removeFavorites(int[] titleNos, ApiCallbacks.ApiCallback callback) {
		// All the numbers are joined into a single titleNo value by getArrIntToString.
		post(GlobalInfoPath.getURLtoRemoveFavorite(), plain(callback), "titleNo", DrasaviaUtil.getArrIntToString(titleNos));
	}

	/** the wish event's title and episodes (WishEventActivity) */
	public static void requestWishEvent(int titleNo, final ApiCallbacks.TitleInfoCallback callback) {
		// The login state picks the URL. startedNo 0 with count 1000 asks for up to the first 1000
		// episodes in one request.
		post(jp.drasavia.core.GlobalInfoPath.getURLtoArticleList(jp.drasavia.plus.core.DrasaviaState.isLogin), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(new jp.drasavia.data.ArticleList(data)); }
			public void error(String message) { callback.onFailure(message); }
		}, "titleNo", titleNo, "startedNo", 0, "count", 1000);
	}

	/** posts a wish comment on the title (WishCommentInputActivity) */
	public static void postWishComment(int titleNo, String comment, final ApiCallbacks.ApiCallback callback) {
		// Posts the text as "wish", along with the current token.
		post(jp.drasavia.core.GlobalInfoPath.addWishWriteComment(), new Answer() {
			public void ok(JSONObject data) { callback.onSuccess(); }
			public void error(String message) { callback.onFailure(message); }
		}, "titleNo", titleNo, "wish", comment, "accessToken", GlobalInfoUser.accessToken);
	}
}
