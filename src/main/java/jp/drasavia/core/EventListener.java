/*
 * Defines callback types that request code receives results through. BaseListener carries two tag
 * fields and fluent setters. Each concrete listener adds empty default bodies for
 * onComplete()/onError(String) plus typed onComplete overloads, so a caller overrides only the
 * callbacks it needs, usually in an anonymous subclass. FileDownLoadResponseListener stands apart:
 * it implements the private IResponseListener, has no tag fields, and reports failure through
 * onFailure rather than onError.
 */
package jp.drasavia.core;

import android.graphics.Bitmap;

import java.io.File;

import jp.drasavia.plus.data.AppItemListVO;
import jp.drasavia.plus.data.ArticleListVO;
import jp.drasavia.plus.data.BannershareVO;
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

import org.json.JSONObject;

import tw.drasavia.data.CustomParameterInfoListVO;

public class EventListener{

	/**
	 * String-based success/failure contract; only FileDownLoadResponseListener implements it, and
	 * being private it cannot be named as a type outside EventListener.
	 */
	private interface IResponseListener {
        public void onComplete(String responseImpl);
        public void onFailure(String errorImpl);
    }

	/**
	 * Contract that BaseListener takes on while leaving both methods abstract, so every concrete
	 * subclass below must supply bodies (all of them use empty ones).
	 */
	private interface IBaseListener {
		public void onComplete();
        public void onError( String error );
    }
	/** Base Listener */
	public abstract static class BaseListener implements IBaseListener{
		/**
		 * Plain public flag with no logic here; it stays false unless setHasBaseVO is called, and
		 * whatever reads it lives with the code that invokes the listener.
		 */
		public boolean hasBaseVO = false;
		/**
		 * Caller-chosen tag, -1 until setType runs; any meaning of its values comes from the code
		 * that reads it.
		 */
		public int index = -1;
		/**
		 * Returns this as BaseListener, so chaining new EventGetTitleListener().setType(2) yields
		 * a value whose static type is BaseListener; a cast back is needed before the typed
		 * onComplete overloads can be called on it.
		 */
		public BaseListener setType(int ind){
			index = ind;
			return this;
		}
		/**
		 * Fluent like setType, with the same consequence for the static type of the chained
		 * result.
		 */
		public BaseListener setHasBaseVO(boolean hasVo){
			hasBaseVO = hasVo;
			return this;
		}
	}
	/**
	 * Listener with no payload: only the inherited no-argument onComplete and onError are
	 * available.
	 */
	public static class EventCommonListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
    }

	/** トップ用リスナ */
	public static class TopInfoListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * A separate overload, not an override of onComplete(); both stay empty, so overriding the
         * wrong one means the callback the producer actually calls does nothing.
         */
        public void onComplete( TopInfoListVO vo ) { }
    }

	/** ドロワーメニューバナー用リスナ */
	public static class EventGetDrwerBannerListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( DrwerBannerVO vo ) { }
    }



	public static class EventGetHomeRecListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( HomeRecListVO vo ) { }
    }


	public static class EventGetContentListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( ContentListVO vo ) { }
    }

	public static class EventGetCategoryListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( CategoryListVO vo ) { }
    }

	public static class EventGetTitleListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( TitleListVO vo ) { }
    }

	public static class EventGetTitleRankingListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( TitleRankingListVO vo ) { }
    }


	public static class EventGetArticleListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( ArticleListVO vo ) { }
    }


	/**  Challenge リスナ */
	public static class EventGetBestChallengeNewListener extends BaseListener {
        public void onComplete() { }
        /**
         * Extra end-of-data signal beside onComplete, empty by default.
         */
        public void onDataEnd() { }
        public void onError( String error ) { }
        public void onComplete( BestChallengeNewListVO vo ) { }
    }

	/**  Challenge リスナ */
	public static class EventGetBestChallengeRankListener extends BaseListener {
        public void onComplete() { }
        public void onDataEnd() { }
        public void onError( String error ) { }
        /**
         * Takes TitleRankingListVO, the same payload type as EventGetTitleRankingListener, though
         * this class is not a subclass of that one.
         */
        public void onComplete( TitleRankingListVO vo ) { }
    }

	/**  Challenge リスナ */
	public static class EventGetBestChallengeListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * Extra signal for running past the end of the list; the default ignores it.
         */
        public void onListOver() { }
        /**
         * Same payload type as EventGetBestChallengeNewListener, but no onDataEnd, so the two are
         * not interchangeable.
         */
        public void onComplete( BestChallengeNewListVO vo ) { }
    }

	/**  Challenge リスナ */
	public static class EventGetBestChallengeCategoryListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( BestChallengeCategoryListVO vo ) { }
    }

	/**  Challenge リスナ */
	public static class EventGetBestChallengeFeatureListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( BestChallengeFeatureListVO vo ) { }
    }
	/**  Challenge リスナ */
	public static class EventGetBestChallengeFeatureListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( BestChallengeFeatureDetailListVO vo ) { }
    }

	/**  Wishリスト リスナ */
	public static class EventGetWishListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( WishListVO vo ) { }
        /**
         * Three overloads plus onComplete(): which one runs is chosen at compile time by the
         * argument type the producer passes, e.g. an int literal selects this one and true selects
         * onComplete(boolean).
         */
        public void onComplete( int okSt ) { }
        public void onComplete( boolean isReport ) { }
    }


	/**  Bookshelfリスト リスナ */
	public static class EventGetBookShelfListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( BookShelfListVO vo ) { }
    }

	/** スター評価 送信レスポンスリスナ */
	public static class EventSendStarScoreListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * The overload with a String argument differs from onComplete() only by parameter, so a
         * producer passing the score calls this one and the no-argument body is left untouched.
         */
        public void onComplete( String score ) { }
    }

	/** Wish コメントListener */
	public static class EventGetCommentListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( CommentListVO vo ) { }
    }
	/** Wish コメント 送信リスナ */
	public static class EventBadCommentListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * Boolean result variant; unlike EventGetWishListener it offers no list payload.
         */
        public void onComplete( boolean isReport ) { }
    }
	/** Wish コメント 送信リスナ */
	public static class EventGoodCommentListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * int status variant only, mirroring the int overload on EventGetWishListener.
         */
        public void onComplete( int okSt ) { }
    }
	/** コメント履歴 リスナ */
	public static class MyCommentHistoryInfoListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( CommentHistoryInfoListVO vo ) { }
    }

	/**  ブックマークリストInfo リスナ */
	public static class EventGetBookmarkListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( BookmarkListVO vo ) { }
    }
	/**  履歴リスト リスナ */
	public static class EventGetHistoryListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( HistoryListVO vo ) { }
    }

	/**  お気に入りリスト リスナ */
	public static class EventGetFavoriteListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( FavoriteListVO vo ) { }
    }

	/**  ヘルプ リスナ */
	public static class EventGetHelpPageListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( HelpListVO vo ) { }
    }
	/**  会員情報変更のメール送信 リスナ */
	public static class ChangeMailSendListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * Boolean variant for the send result, separate from the no-argument onComplete.
         */
        public void onComplete( boolean isSend ) { }
    }

	/**  イベント一覧 リスナ */
	public static class EventGetEventPageListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( EventPageListVO vo ) { }
    }

	/**  お知らせ一覧 リスナ */
	public static class EventGetNoticePageListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( NoticeListVO vo ) { }
    }

	/**  オフィシャルランキング リスナ */
	public static class EventGetOfficialRankingListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( OfficialRankingListVO vo ) { }
    }

	/**  オフィシャル Info リスナ */
	public static class OfficialInfoListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( OfficialInfoListVO vo ) { }
    }
	/**  その他メニュー リスナ */
	public static class SettingItemListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( SettingItemListVO vo ) { }
    }
	/**  ショップリスト リスナ */
	public static class ShopItemListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( ShopItemListVO vo ) { }
    }

	/**  App アイテムリスト リスナ */
	public static class AppItemListListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        public void onComplete( AppItemListVO vo ) { }
    }

	/**  ファイルダウンロード リスナ */
	public static class FileDownLoadResponseListener implements IResponseListener {
        /**
         * Three onComplete overloads sit beside the interface's onComplete(String); a producer
         * picks one by argument types, file only, string plus file, or string only.
         */
        public void onComplete( File responseImpl ) { }
        public void onComplete( String responseImpl, File responseFile ) { }
        public void onComplete( String responseImpl ) { }
        /**
         * Implements IResponseListener.onFailure; this class has no onError, so errors reach it
         * only under this name.
         */
        public void onFailure( String errorImpl ) { }
    }

	/**  JSONのソースだけを返す　リスナ */
	public static class EventGetJSONListener extends BaseListener {
        public void onComplete() { }
        /**
         * Parameter is named responseImpl but it fills the onError(String) slot of IBaseListener.
         */
        public void onError( String responseImpl ) { }
        public void onComplete( JSONObject json ) { }
        /**
         * JSONObject and String overloads both accept a reference, so a producer calling
         * onComplete(null) with a bare null literal would not compile without a cast choosing one
         * of them.
         */
        public void onComplete( String json ) { }
    }

	/** Bitmap リスナー */
	public static class EventGetBitmapListener extends BaseListener {
    	public void onComplete() { }
        public void onError( String error ) { }
        /**
         * The int overloads carry a caller-supplied _type back with each result, letting one
         * listener serve several parallel requests and tell them apart.
         */
        public void onError( int _type, String error ) { }
        public void onComplete( int _type, String path ) { }
        /**
         * Delivers a decoded android.graphics.Bitmap rather than a file path, unlike
         * onComplete(int, String).
         */
        public void onBitmapLoadComplete( int _type, Bitmap dat ) { }
    }

	/**  バナーシェア リスナ */
	public static class BannershareListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * Typed payload overload; the no-argument onComplete stays an empty default.
         */
        public void onComplete( BannershareVO vo ) { }
    }

	/**  カスタムパラメーター リスナ */
	public static class CustomParameterInfoListener extends BaseListener {
        public void onComplete() { }
        public void onError( String error ) { }
        /**
         * CustomParameterInfoListVO is imported from the tw package, unlike the other payload
         * types.
         */
        public void onComplete( CustomParameterInfoListVO vo ) { }
    }
}
