/*
 * Static nested callback base classes whose methods default to doing nothing, so a caller
 * overrides only what it uses. The forwarding defaults let one onError(String) override receive
 * several kinds of failure.
 */
package jp.drasavia.core;

import jp.drasavia.data.ArticleList;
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

/**
 * The answers of the older screens' requests (AccountApi). Each callback overrides the answers it
 * needs: a success with the parsed data, and an error answer with the server's message (the
 * onFailure of ApiCallback, TitleInfoCallback and FavoriteCallback passes it on to onError).
 */
public class ApiCallbacks {

	public static abstract class ApiCallback {
		public void onSuccess() {}
		public void onError(String message) {}
		/**
		 * The coded error drops the code and passes only the message on, so overriding
		 * onError(String) also catches coded errors.
		 */
		public void onError(int code, String message) { onError(message); }
		public void onFailure(String message) { onError(message); }
		/**
		 * onComplete defaults to nothing and is not called by any of the other defaults.
		 */
		public void onComplete() {}
	}

	public static abstract class TitleInfoCallback {
		public void onSuccess(ArticleList list) {}
		public void onError(String message) {}
		public void onFailure(String message) { onError(message); }
	}

	public static abstract class FavoriteCallback {
		public void onSuccess(String response) {}
		public void onError(String message) {}
		public void onFailure(String message) { onError(message); }
	}

	/**
	 * ArtistInfoCallback has no onError, so its errors arrive only through onFailure.
	 */
	public static abstract class ArtistInfoCallback {
		public void onSuccess(ArtistInfo artist) {}
		public void onFailure(String message) {}
	}

	public static abstract class FavouriteListCallback {
		/**
		 * This success hook is named onFavouriteListLoaded, so an override of onSuccess would not
		 * match.
		 */
		public void onFavouriteListLoaded(FavouriteList result) {}
		public void onError(String message) {}
	}

	public static abstract class RecommendListCallback {
		public void onRecommendListLoaded(RecommendList result) {}
		public void onError(String message) {}
	}

	public static abstract class ReplyListCallback {
		public void onSuccess(ReplyListData data) {}
		public void onError(String message) {}
	}

	public static abstract class ShareListCallback {
		public void onSuccess(ShareListData data) {}
		public void onError(String message) {}
	}

	public static abstract class UserProfileCallback {
		/**
		 * Success here arrives through onProfileLoaded, not onSuccess.
		 */
		public void onProfileLoaded(UserProfile profile) {}
		public void onError(String message) {}
	}

	public static abstract class NoticeCountCallback {
		public void onSuccess(NoticeCountInfo info) {}
		public void onError(String message) {}
	}

	public static abstract class NoticePageCallback {
		public void onSuccess(NoticePage page) {}
		public void onError(String message) {}
	}

	public static abstract class PageCallback {
		public void onSuccess(PageData page) {}
		public void onError(String message) {}
	}

	public static abstract class NoticeDetailCallback {
		public void onSuccess(CommentInfo comment) {}
		/**
		 * onAlert is separate from onError, and neither default forwards to the other.
		 */
		public void onAlert(String message) {}
		public void onError(String message) {}
	}
}
