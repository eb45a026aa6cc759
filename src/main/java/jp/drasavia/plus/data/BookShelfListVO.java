/*
 * Builds the bookshelf's sub-lists from one response. The data object carries bookmarks,
 * favourites and history as JSON strings, each handed to its own list VO's constructor; the store
 * shelves and best challenge history are not touched by parse. Getters and setters let callers
 * read or replace each shelf.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfListVO extends BaseVO{

	/**
	 * Holds the data object once parse has read it; null before that or when data is absent.
	 */
	public JSONObject jsonobjectVo = null;

	public BookShelfListVO(){
	}

	public BookShelfListVO(String json){
		super.setJSON(json);
	}

	public BookmarkListVO bookmarkListVO;
	public FavoriteListVO favoriteListVO;
	public BookmarkListVO bestBookmarkListVO;
	public FavoriteListVO bestFavoriteListVO;
	/**
	 * Starts as an empty list, so it is not null even without a response; parse replaces it from
	 * hislit.
	 */
	public HistoryListVO historyListVO = new HistoryListVO();
	/** Store shelves, loaded by their own requests. */
	public FavoriteListVO storeFavoriteListVO;
	public BookmarkListVO storeBookmarkListVO;
	/** Best challenge reading history, filled from the local table. */
	public HistoryListVO bestHistoryListVO = new HistoryListVO();

	protected void parse(){
		DebugUtil.v("BookShelfListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonobjectVo = jsonobject.getJSONObject("data");
				// blitp and flitp fill the main shelves, and blitc and flitc fill the best
				// challenge shelves; a missing key passes the empty default to the constructor.
				bookmarkListVO = new BookmarkListVO(this.getString(jsonobjectVo, "blitp", ""));
				favoriteListVO = new FavoriteListVO(this.getString(jsonobjectVo, "flitp", ""));

				bestBookmarkListVO = new BookmarkListVO(this.getString(jsonobjectVo, "blitc", ""));
				bestFavoriteListVO = new FavoriteListVO(this.getString(jsonobjectVo, "flitc", ""));

				historyListVO = new HistoryListVO(this.getString(jsonobjectVo, "hislit", ""));

			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		// The parent's parse runs after this one, whether or not data was present.
		super.parse();
	}

	public BookmarkListVO getBookmarkListVO() {
		return bookmarkListVO;
	}

	public void setBookmarkListVO(BookmarkListVO bookmarkListVO) {
		this.bookmarkListVO = bookmarkListVO;
	}

	public FavoriteListVO getFavoriteListVO() {
		return favoriteListVO;
	}

	public void setFavoriteListVO(FavoriteListVO favoriteListVO) {
		this.favoriteListVO = favoriteListVO;
	}

	public BookmarkListVO getBestBookmarkListVO() {
		return bestBookmarkListVO;
	}

	public void setBestBookmarkListVO(BookmarkListVO bestBookmarkListVO) {
		this.bestBookmarkListVO = bestBookmarkListVO;
	}

	public FavoriteListVO getBestFavoriteListVO() {
		return bestFavoriteListVO;
	}

	public void setBestFavoriteListVO(FavoriteListVO bestFavoriteListVO) {
		this.bestFavoriteListVO = bestFavoriteListVO;
	}

	public HistoryListVO getHistoryListVO() {
		return historyListVO;
	}

	public void setHistoryListVO(HistoryListVO historyListVO) {
		this.historyListVO = historyListVO;
	}
}
