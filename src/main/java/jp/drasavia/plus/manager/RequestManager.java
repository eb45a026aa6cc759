/*
 * Throttles the app's content fetches and turns their responses into events. Each request method
 * first asks the private enableRequestCheck whether its slot in map may start a call, then calls
 * an ApiUtil endpoint. The callback builds a value object or compares the raw JSON with the disk
 * cache copy, dispatches a named event through EventManager and clears the slot's in-flight flag.
 * Slot state and mGeneralTitleListKey are shared by every caller of the single instance, and type
 * keys passed to the throttle must be ones registered in the constructor.
 */
package jp.drasavia.plus.manager;

import java.util.HashMap;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.ProgressManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.data.EventPageListVO;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.plus.data.OfficialRankingListVO;
import jp.drasavia.plus.data.StoreRecommendListVO;
import jp.drasavia.plus.data.TitleListVO;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.download.activity.ContentDownLoadManager;
import jp.drasavia.utils.ToastUtil;

/**
 * Singleton holding one RequestObject slot per request type; the only instance is built during
 * class initialisation, while instance is still null, and any later construction throws an Error.
 */
public class RequestManager {
	public static RequestManager instance = new RequestManager();
	public static final String TYPE_HOME = "home";
	public static final String TYPE_STORE = "store";
	public static final String TYPE_RECOMMEND = "recom";
	public static final String TYPE_EVENT = "event";
	public static final String TYPE_DATE = "date";
	public static final String TYPE_RANKING = "ranking";
	public static final String TYPE_BESTCHALLENGE = "bestchallenge";
	public static final String TYPE_OFFICIAL_RANKING = "officialranking";
	public static final String TYPE_FAVORITE = "favo";
	public static final String TYPE_BEST_FAVORITE = "bfavo";
	public static final String TYPE_BOOKMARK = "book";
	public static final String TYPE_BEST_BOOKMARK = "bbook";
	public static final String TYPE_BOOKSHELF = "bookshelf";
	public static final String TYPE_DRAWER_BANNER = "drawerbanner";
	public static final String TYPE_CATEGORY = "category";
	public static final String TYPE_STORE_CATEGORY = "storecategory";
	public static final String TYPE_HISTORY = "history";
	public static final String TYPE_STORE_RANKING = "storeranking";

	public static final String TYPE_NOVEL_BOOKSHELF = "novelbookshelf";
	public static final String TYPE_NOVEL_DATE= "noveldate";
	public static final String TYPE_NOVEL_CATEGORY = "novelcategory";
	public static final String TYPE_NOVEL_BESTCHALLENGE = "novelbestchallenge";
	public static final String TYPE_NOVEL_OFFICIAL_RANKING = "novelofficialranking";
	public static final String TYPE_GENERAL_TITLE_LIST = "generaltitlelist";
	private static final String TYPE_NOVEL_STORE_RANKING = "novelstoreranking";

	/**
	 * Slots keyed by the TYPE_ constants; TYPE_FAVORITE, TYPE_BOOKMARK, TYPE_HISTORY and the other
	 * keys not put in the constructor have no slot.
	 */
	private HashMap<String, RequestObject> map = new HashMap<String, RequestObject>();
	/** the list, category and works of the last general title list request */
	private String mGeneralTitleListKey = null;

	private RequestManager() {
		if(instance != null) {
			throw new Error( "Singleton double-instantiation, should never happen!");
		}
		// The argument is minutes, which RequestObject turns into seconds; for example 10 gives a
		// check of 600, so an unforced home request is refused until 600 seconds after the last
		// start.
		map.put(TYPE_HOME, new RequestObject(10));
		map.put(TYPE_STORE, new RequestObject(10));
		map.put(TYPE_RECOMMEND, new RequestObject(30));
		map.put(TYPE_EVENT, new RequestObject(10));
		map.put(TYPE_DATE, new RequestObject(5));
		map.put(TYPE_RANKING, new RequestObject(10));
		map.put(TYPE_CATEGORY, new RequestObject(5));
		map.put(TYPE_STORE_CATEGORY, new RequestObject(5));
		map.put(TYPE_BESTCHALLENGE, new RequestObject(10));
		map.put(TYPE_OFFICIAL_RANKING, new RequestObject(1));
		map.put(TYPE_OFFICIAL_RANKING, new RequestObject(10));
		map.put(TYPE_STORE_RANKING, new RequestObject(10));
		map.put(TYPE_NOVEL_STORE_RANKING, new RequestObject(10));
		map.put(TYPE_BOOKSHELF, new RequestObject(5));
		map.put(TYPE_DRAWER_BANNER, new RequestObject(5));
		map.put(TYPE_NOVEL_BOOKSHELF, new RequestObject(5));
		map.put(TYPE_NOVEL_DATE, new RequestObject(5));
		map.put(TYPE_NOVEL_BESTCHALLENGE, new RequestObject(10));
		map.put(TYPE_NOVEL_CATEGORY, new RequestObject(5));
		map.put(TYPE_NOVEL_OFFICIAL_RANKING, new RequestObject(10));
		map.put(TYPE_GENERAL_TITLE_LIST, new RequestObject(5));
	}

	/**
	 * タイムアウトによるリクエストチェック
	 */
	public long enableRequestCheck(long inTemp, int inCheck){
		// Works in whole seconds so inTemp must be a seconds value, such as one this method
		// returned earlier.
		long now = (long)(System.currentTimeMillis() / 1000);
		// A negative inTemp means never requested; with inTemp 1000, inCheck 300 and now 1400 the
		// gap 400 exceeds 300, so 1400 is returned for the caller to store, otherwise -1 means
		// refuse.
		if(inTemp < 0 || now - inTemp > inCheck){
			return now;
		}
		return -1;
	}
	/**
	 * 結果データ返信判定
	 * @param inData 現在保持しているデータ
	 * @param inData1 新規返却データ
	 */
	public boolean enableDispatcher(BaseVO inData, BaseVO inData1){
		// Nothing held yet counts as changed; inData1 must be non-null or getJSON throws.
		if(inData == null){
			return true;
		}
		String curJson = inData.getJSON();
		String reqJson = inData1.getJSON();
		// Normalises both sides alike: trims, removes each whitespace character followed by a
		// space, and strips every "vc" number so a change only in that field does not count.
		curJson = curJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "");
		reqJson = reqJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "");
		// Equal normalised text means no change, so the caller should not dispatch again.
		if(curJson.equals(reqJson)){
			return false;
		}
		return true;
	}

	/**
	 * リクエストチェック
	 */
	private boolean enableRequestCheck(boolean inForce, String inType){
		// An unregistered type gives a null slot and this throws a NullPointerException.
		RequestObject obj = map.get(inType);
		int now = (int) (System.currentTimeMillis() / 1000);
		// A slot started more than 2 seconds ago is marked available again, so a callback that
		// never clears enable holds the slot for only about 2 seconds.
		if(obj.startTime < 0 || (obj.startTime > 0 && now - obj.startTime > 2)){
			map.get(inType).enable = true;
		}
		// Still in flight within those 2 seconds: refused even when forced.
		if(!obj.enable){
			return false;
		}
		// Forced requests skip the interval; otherwise, with check 600, startTime 1000 and now
		// 1500, the gap 500 is not over 600 and the request is refused.
		if(inForce || obj.startTime < 0 || (now - obj.startTime  > obj.check)){
			// Records the start and marks the slot busy; the response callbacks set enable back to
			// true.
			map.get(inType).startTime = now;
			map.get(inType).enable = false;

			return true;
		}
		return false;
	}
	/**
	 * データ返信判定
	 */
	public boolean enableDispatcher(String curJson, String reqJson, String type){
		try{
			// A missing cache counts as changed; an empty string that is not the literal passes on
			// but still compares unequal to any non-empty response.
			if(curJson == null || curJson == "") return true;
			// Besides "vc", strips each "lbd" timestamp of the form yyyy-mm-dd hh:mm:ss so that
			// field alone never makes the data look changed.
			curJson = curJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "").
									replaceAll("\"lbd\":\"\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\"", "");
			reqJson = reqJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "").
									replaceAll("\"lbd\":\"\\d{4}-\\d{2}-\\d{2}\\s\\d{2}:\\d{2}:\\d{2}\"", "");
			// Compared by reference, so the "gc" numbers are kept only when the caller passes the
			// TYPE_DATE or TYPE_NOVEL_DATE constant or an equal interned literal.
			if(type != TYPE_DATE && type != TYPE_NOVEL_DATE){
				//日付順以外は gc を比較対象から外す
				curJson = curJson.replaceAll("\"gc\":\\d*", "");
				reqJson = reqJson.replaceAll("\"gc\":\\d*", "");
			}
			if(curJson.equals(reqJson)) return false;
		}catch(Exception e){
			// Any exception, such as a null reqJson, is printed and the method falls through to
			// true, treating the data as changed.
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * データ返信判定
	 */
	public boolean enableDispatcher(BaseVO inData, BaseVO inData1, String type){
		try{
			// Same comparison as the string version but without "lbd" stripping, and exceptions
			// are swallowed silently, again yielding true.
			if(inData == null) return true;
			String curJson = inData.getJSON();
			String reqJson = inData1.getJSON();
			curJson = curJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "");
			reqJson = reqJson.trim().replaceAll("\\p{Space} ", "").replaceAll("\"vc\":\\d*", "");
			if(type != TYPE_DATE && type != TYPE_NOVEL_DATE){
				curJson = curJson.replaceAll("\"gc\":\\d*", "");
				reqJson = reqJson.replaceAll("\"gc\":\\d*", "");
			}
			if(curJson.equals(reqJson)) return false;
		}catch(Exception e){}
		return true;
	}
	/**
	 * ホーム画面コンテンツ取得
	 */
	public void requestHome(boolean isForce){
		// Refused requests return without calling back, so listeners get no event for them.
		if(!enableRequestCheck(isForce, TYPE_HOME)) return;
		ApiUtil.getIns().getHomeCardInfo(false, new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				// Last cached raw home JSON, written below only when a response is forced or
				// differs.
				String curJson = ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_HOME);
				// Both branches dispatch the same event; the comparison only decides whether the
				// disk cache is rewritten.
				if(isForce || enableDispatcher(curJson, result, TYPE_HOME)){
					EventManager.instance.dispatcher("responsehome", result);
					ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, RequestManager.TYPE_HOME, result);
				}else{
					EventManager.instance.dispatcher("responsehome", result);
				}
				// Cleared on both success and error so the next unforced call is limited only by
				// the interval.
				map.get(TYPE_HOME).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_HOME).enable = true;
			}
		});
	}
	/**
	 * 書店画面コンテンツリスト取得
	 */
	public void requestStore(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_STORE)) return;
		// The true flag selects the store variant of the same card endpoint used by requestHome.
		ApiUtil.getIns().getHomeCardInfo(true, new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				String curJson = ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_STORE);
				if(inForce || enableDispatcher(curJson, result, TYPE_STORE)){
					EventManager.instance.dispatcher("responsestore", result);
					ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, RequestManager.TYPE_STORE, result);
				}else{
					EventManager.instance.dispatcher("responsestore", result);
				}
				map.get(TYPE_STORE).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_STORE).enable = true;
			}
		});
	}
	/**
	 * おすすめリスト取得
	 */
	public void requestRecommend(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_RECOMMEND)) return;
		ApiUtil.getIns().getHomeRecList(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				// If parsing throws, enable stays false and the slot is only freed by the 2-second
				// rule in enableRequestCheck.
				HomeRecListVO data = new HomeRecListVO(result);
				// Published as shared static state before dispatch, so listeners and later readers
				// see the same object.
				BaseVO.mHomeRecListVO = data;
				EventManager.instance.dispatcher("responserecommend", data);
				map.get(TYPE_RECOMMEND).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_RECOMMEND).enable = true;
			}
		});
	}
	/**
	 * イベントリスト取得
	 */
	public void requestEvent(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_EVENT)) return;
		ApiUtil.getIns().getEventPageList(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				// Stored in the static field first and the same object is dispatched.
				BaseVO.mEventPageListVO = new EventPageListVO(result);
				EventManager.instance.dispatcher("responseevent", BaseVO.mEventPageListVO);
				map.get(TYPE_EVENT).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_EVENT).enable = true;
			}
		});
	}
	/**
	 * 日付順コンテンツリスト取得
	 */
	public void requestDate(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_DATE)) return;
		ApiUtil.getIns().getTitleList(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				try{
					// Parsing sits inside the try so a bad response yields the error event instead
					// of escaping the callback.
					TitleListVO data = new TitleListVO(result);
					BaseVO.mTitleListVO = data;
					String curJson = ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_DATE);
					if(inForce || enableDispatcher(curJson, result, TYPE_DATE)){
						EventManager.instance.dispatcher("responsedate", data);
						ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, RequestManager.TYPE_DATE, result);
					}else{
						EventManager.instance.dispatcher("responsedate", data);
					}
				}catch (Exception e){
					// Listeners receive null for both parse failures and network errors.
					EventManager.instance.dispatcher("responsedateerror", null);
				}
				// This is reached even when parsing throws.
				map.get(TYPE_DATE).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_DATE).enable = true;
				EventManager.instance.dispatcher("responsedateerror", null);
			}
		});
	}
	/**
	 * ランキング取得
	 */
	public void requestOfficialRanking(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_OFFICIAL_RANKING)) return;
		ApiUtil.getIns().getOfficialRanking(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				// The cache comparison below uses the re-serialised data.getJSON() rather than the
				// raw result, and inForce does not take part in it.
				OfficialRankingListVO data = new OfficialRankingListVO(result);
				String curJson = ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_OFFICIAL_RANKING);
				// Changed or not, the ranking event is dispatched; only the cache write depends on
				// the comparison.
				if(enableDispatcher(curJson, data.getJSON(), TYPE_OFFICIAL_RANKING)){
					EventManager.instance.dispatcher("responseranking", data);
					ContentDownLoadManager.instance.put(ContentDownLoadManager.defaultCacheName, RequestManager.TYPE_OFFICIAL_RANKING, data.getJSON());
				}else{
					EventManager.instance.dispatcher("responseranking", data);
				}
				map.get(TYPE_OFFICIAL_RANKING).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_OFFICIAL_RANKING).enable = true;
			}
		});
	}
	/**
	 * ストアランキング取得
	 */
	public void requestStoreRanking(boolean inForce, boolean isNovel){
		// Novel and non-novel store rankings use separate slots, so fetching one does not
		// block an unforced fetch of the other.
		if(!enableRequestCheck(inForce, isNovel ? TYPE_NOVEL_STORE_RANKING : TYPE_STORE_RANKING)) return;
		// isNovel picks the endpoint, the event name and the slot flag to clear.
		if(isNovel){
			ApiUtil.getIns().getStoreNovelRanking(new Api.IResponseListener(){
				public void onComplete(String result, Object param){
					OfficialRankingListVO data = new OfficialRankingListVO(result);
					// loadGenreGroup runs before dispatch so listeners receive the object after
					// that call.
					data.loadGenreGroup();
					ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_STORE_RANKING);
					EventManager.instance.dispatcher("responsestorenovelranking", data);
					map.get(TYPE_NOVEL_STORE_RANKING).enable = true;
				}
				public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
					map.get(TYPE_NOVEL_STORE_RANKING).enable = true;
					// Errors dispatch null on the same event name, so listeners must handle a null
					// payload.
					EventManager.instance.dispatcher("responsestorenovelranking", null);
				}
			});
		}else{
			ApiUtil.getIns().getStoreRanking(new Api.IResponseListener(){
				public void onComplete(String result, Object param){
					OfficialRankingListVO data = new OfficialRankingListVO(result);
					data.loadGenreGroup();
					ContentDownLoadManager.getInstance().getDiskCacheData(RequestManager.TYPE_STORE_RANKING);
					EventManager.instance.dispatcher("responsestoreranking", data);
					map.get(TYPE_STORE_RANKING).enable = true;
				}
				public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
					map.get(TYPE_STORE_RANKING).enable = true;
					EventManager.instance.dispatcher("responsestoreranking", null);
				}
			});
		}
	}
	/**
	 * 本棚の取得
	 */
	public void requestBookShelf(){
		// No throttle check: every call goes out, and completion marks the shared bookshelf slot
		// available.
		ApiUtil.getIns().getBookShelfList(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				EventManager.instance.dispatcher("responsebookshelf", new BookShelfListVO(result));
				map.get(TYPE_BOOKSHELF).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_BOOKSHELF).enable = true;
			}
		});
	}
	/**
	 * 本棚の取得
	 * @param sortType 0: お気に入り, 2: しおり
	 */
	public void requestStoreBookShelf(int sortType){
		// 0 fetches favorites and 2 fetches bookmarks; any other value sends nothing.
		switch (sortType) {
		case 0:
			//お気に入り
			ApiUtil.getIns().getStoreFavoriteList(new Api.IResponseListener() {
				@Override
				public void onError(ConnectState state, String errorCode,String errorMessage, Object param) {
				}
				@Override
				public void onComplete(String result, Object param) {
					EventManager.instance.dispatcher(
							"responsebookshelfstorefav",
							new FavoriteListVO(result));
					// Shares the TYPE_BOOKSHELF slot with requestBookShelf and the bookmark case.
					map.get(TYPE_BOOKSHELF).enable = true;
				}
			});
			break;
		case 2:
			//しおり
			ApiUtil.getIns().getStoreBookmarkList(new Api.IResponseListener(){
				public void onComplete(String result, Object param){
					EventManager.instance.dispatcher("responsebookshelfstorebook", new BookmarkListVO(result));
					map.get(TYPE_BOOKSHELF).enable = true;
				}
				public void onError(ConnectState state, String errorCode, String errorMessage, Object param){}
			});
			break;
		}
	}
	/**
	 * ジャンルリスト取得
	 */
	public void requestCategory(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_CATEGORY)) return;
		ApiUtil.getIns().getCategory(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				CategoryListVO data = new CategoryListVO(result);
				// Kept in the static field so other code can read the last category list.
				BaseVO.mCategory = data;
				EventManager.instance.dispatcher("responsecategory", data);
				map.get(TYPE_CATEGORY).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_CATEGORY).enable = true;
			}
		});
	}
	/**
	 * 作品リスト取得
	 */
	public void requestGeneralTitleList(String listType, String category, String works, boolean inForce){
		// Every listType, category and works combination shares one slot. A different list from the
		// last one goes out as if forced; the same list requested within 5 minutes is dropped unless
		// inForce is set.
		String listKey = listType + "/" + category + "/" + works;
		if(!enableRequestCheck(inForce || !listKey.equals(mGeneralTitleListKey), TYPE_GENERAL_TITLE_LIST)) return;
		// Remembered only after the check passes, so a refused request leaves the previous key in
		// place; a null argument appears as "null" in the key.
		mGeneralTitleListKey = listKey;
		// Offset-like 0 and 100 and the trailing false are passed to ApiUtil as they stand.
		ApiUtil.getIns().getGeneralTitleList(listType, category, works, 0, 100, new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				StoreRecommendListVO data = new StoreRecommendListVO(result);
				EventManager.instance.dispatcher("responsegeneraltitlelist", data);
				map.get(TYPE_GENERAL_TITLE_LIST).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_GENERAL_TITLE_LIST).enable = true;
			}
		}, false);
	}
	/**
	 * ストアジャンルリスト取得
	 */
	public void requestStoreCategory(boolean inForce){
		if(!enableRequestCheck(inForce, TYPE_STORE_CATEGORY)) return;
		ApiUtil.getIns().getStoreCategory(new Api.IResponseListener(){
			public void onComplete(String result, Object param){
				CategoryListVO data = new CategoryListVO(result);
				EventManager.instance.dispatcher("responsestorecategory", data);
				map.get(TYPE_STORE_CATEGORY).enable = true;
			}
			public void onError(ConnectState state, String errorCode, String errorMessage, Object param){
				map.get(TYPE_STORE_CATEGORY).enable = true;
				// Unlike other requests, a store category error shows the error code as a toast
				// and hides the progress indicator.
				ToastUtil.show(errorCode);
				ProgressManager.getIns().hideProgress();
			}
		});
	}

	/**
	 * Throttle state for one request type; startTime -1 means never started and enable false means
	 * a call is in flight.
	 */
	class RequestObject{
		/** リクエスト制限秒 */
		public int check = 300;
		/** リクエストを開始した時間 */
		public long startTime  = -1;
		/** リクエスト可否フラグ */
		public boolean enable = true;

		/**
		 * in is minutes, converted to whole seconds; 5 gives 300 and 30 gives 1800, replacing the
		 * field default.
		 */
		public RequestObject(float in){
			check = (int) (60 * in);
		}
	}
}
