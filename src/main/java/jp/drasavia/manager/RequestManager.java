/*
 * Throttles network fetches for the app's list screens and drops results that did not change, then
 * publishes the rest through EventManager. Each public requestX method first asks the private
 * enableRequestCheck whether that type's RequestObject allows a call. It then starts a NetworkUtil
 * fetch whose listener usually compares the result with the matching static BaseVO field via
 * enableDispatcher, stores it, dispatches a named event and may write its JSON to CacheManager.
 * Most listeners then set the type's enable flag back to true. The singleton constructor seeds
 * BaseVO fields from CacheManager on large-heap devices and registers the RequestObject for each
 * type.
 */
package jp.drasavia.manager;

import java.util.HashMap;

import jp.drasavia.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.core.EventListener;
import jp.drasavia.core.GlobalInfoUser;
import jp.drasavia.plus.data.BookShelfListVO;
import jp.drasavia.plus.data.BookmarkListVO;
import jp.drasavia.plus.data.CategoryListVO;
import jp.drasavia.data.DrwerBannerVO;
import jp.drasavia.data.EventPageListVO;
import jp.drasavia.plus.data.FavoriteListVO;
import jp.drasavia.plus.data.HistoryListVO;
import jp.drasavia.plus.data.HomeRecListVO;
import jp.drasavia.data.OfficialRankingListVO;
import jp.drasavia.data.TitleListVO;
import jp.drasavia.data.TitleRankingListVO;
import jp.drasavia.data.TopInfoListVO;
import jp.drasavia.utils.NetworkUtil;

public class RequestManager {

    /**
     * These strings are the keys of the throttle map and, for home, event, date, ranking and
     * official ranking, also the CacheManager keys read in the constructor and written by the
     * listeners.
     */
    public static final String TYPE_BEST_BOOKMARK = "bbook";
    public static final String TYPE_BOOKMARK = "book";
    public static final String TYPE_BOOKSHELF = "bookshelf";
    public static final String TYPE_BESTCHALLENGE = "bestchallenge";
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_BEST_FAVORITE = "bfavo";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_FAVORITE = "favo";
    public static final String TYPE_HISTORY = "history";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_RANKING = "ranking";
    public static final String TYPE_RECOMMEND = "recom";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_OFFICIAL_RANKING = "officialranking";
    public static final String TYPE_DRAWER_BANNER = "drawerbanner";

    /**
     * Assigned once by the static block below; the constructor uses it still being null to tell a
     * first construction from a second one.
     */
    public static RequestManager instance = null;
    /**
     * Holds one throttle record per request type, read and mutated both by enableRequestCheck and
     * by the network listeners; looking up a type that was never put here yields null and the
     * checker then throws.
     */
    private HashMap<String, RequestObject> map = new HashMap<String, RequestObject>();

    static {
        instance = new RequestManager();
    }

    /**
     * Runs inside the static initializer, so instance is still null here; any later construction,
     * for example by reflection, hits the Error.
     */
    private RequestManager(){
        if( instance != null ){
            throw new Error("Singleton double-instantiation, should never happen!");
        }

        // On large-heap devices, each cached JSON string is turned back into its list VO so
        // screens have data before the first network reply; a field that is already set is left
        // alone.
        if(DrasaviaState.isLargeHeap){
            CacheManager.FileEntry entry;
            String str;

            entry = jp.drasavia.manager.CacheManager.instance.get(TYPE_HOME);
            if(entry != null){
                if(BaseVO.mTopInfoListVO == null){
                    str = entry.getString();
                    // An empty cached string is skipped, so no VO is built from it and the BaseVO
                    // field stays null.
                    if(!"".equals(str)){
                        BaseVO.mTopInfoListVO = new TopInfoListVO(str);
                    }
                }
            }

            entry = jp.drasavia.manager.CacheManager.instance.get(TYPE_EVENT);
            if(entry != null){
                if(BaseVO.mEventPageListVO == null){
                    str = entry.getString();
                    if(!"".equals(str)){
                        BaseVO.mEventPageListVO = new EventPageListVO(str);
                    }
                }
            }

            entry = jp.drasavia.manager.CacheManager.instance.get(TYPE_DATE);
            if(entry != null){
                if(BaseVO.mTitleListVO == null){
                    str = entry.getString();
                    if(!"".equals(str)){
                        BaseVO.mTitleListVO = new TitleListVO(str);
                    }
                }
            }

            entry = jp.drasavia.manager.CacheManager.instance.get(TYPE_RANKING);
            if(entry != null){
                if(BaseVO.mTitleRankingListVO == null){
                    str = entry.getString();
                    if(!"".equals(str)){
                        BaseVO.mTitleRankingListVO = new TitleRankingListVO(str);
                    }
                }
            }

            entry = jp.drasavia.manager.CacheManager.instance.get(TYPE_OFFICIAL_RANKING);
            if(entry != null){
                if(BaseVO.mOfficialRankingListVO == null){
                    str = entry.getString();
                    if(!"".equals(str)){
                        BaseVO.mOfficialRankingListVO = new OfficialRankingListVO(str);
                    }
                }
            }

        }

        // Arguments are minutes that RequestObject turns into seconds, so home may refetch at most
        // once every 600 seconds and date every 180 seconds unless forced.
        map.put(TYPE_HOME, new RequestObject(10));
        map.put(TYPE_RECOMMEND, new RequestObject(30));
        map.put(TYPE_EVENT, new RequestObject(10));
        map.put(TYPE_DATE, new RequestObject(3));
        map.put(TYPE_RANKING, new RequestObject(10));
        map.put(TYPE_CATEGORY, new RequestObject(5));
        map.put(TYPE_BESTCHALLENGE, new RequestObject(10));
        map.put(TYPE_OFFICIAL_RANKING, new RequestObject(1));
        // This put replaces the one just above for the same key, so official ranking ends up with
        // a 10-minute (600 second) interval.
        map.put(TYPE_OFFICIAL_RANKING, new RequestObject(10));
        map.put(TYPE_BOOKSHELF, new RequestObject(5));
        map.put(TYPE_DRAWER_BANNER, new RequestObject(5));
        map.put(TYPE_FAVORITE, new RequestObject(5));
        map.put(TYPE_BEST_FAVORITE, new RequestObject(5));
        map.put(TYPE_BOOKMARK, new RequestObject(5));
        map.put(TYPE_BEST_BOOKMARK, new RequestObject(5));
        map.put(TYPE_HISTORY, new RequestObject(5));

    }

    // Returns -1 while still within checkTime seconds of temp, otherwise the current time in seconds.
    public long enableRequestCheck(long temp, int checkTime){
        // Example: temp 1000 and checkTime 60 give -1 at now 1050 and 1061 at now 1061; a negative
        // temp always returns the current time.
        long now = System.currentTimeMillis() / 1000;
        if ( (temp >= 0) && ( (now - temp) <= checkTime) ) {
            return -1;
        }
        return now;
    }

    /**
     * Returns false only when both VOs serialize to the same JSON after normalizing, meaning the
     * new result need not be dispatched; a null temp, such as on first load, always returns true.
     */
    public boolean enableDispatcher(BaseVO temp, BaseVO vo) {
        if (temp != null) {
            String tempJson;
            String reqJson;
            tempJson = temp.getJSON();
            reqJson = vo.getJSON();
            // The pattern matches a whitespace character followed by a literal space and removes
            // both, so runs of indentation collapse but single spaces stay.
            tempJson = tempJson.trim().replaceAll("\\p{Space} ", "");
            // Removes the "vc" key and its digits, leaving any comma behind, so {"a":1,"vc":5}
            // becomes {"a":1,}; both sides get the same treatment, so a change in vc alone does
            // not count as new data.
            tempJson = tempJson.replaceAll("\"vc\":\\d*", "");
            reqJson = reqJson.trim().replaceAll("\\p{Space} ", "");
            reqJson = reqJson.replaceAll("\"vc\":\\d*", "");
            if(tempJson.equals(reqJson)) {
                return false;
            }
        }
        return true;
    }



    /**
     * Decides whether a fetch for type may start now and, when it may, marks the slot in flight by
     * stamping temp with the current second and clearing enable. Example with check 600 and a
     * start at 1000: a call at 1001 finds enable false within 2 seconds and returns false; at 1100
     * enable is reset but 100 is not over 600, so false; at 1601, or at 1100 with isForce, it
     * returns true.
     */
    private boolean enableRequestCheck(boolean isForce, String type){
        RequestObject obj = map.get(type);
        // Seconds are cast to int, while temp is a long, so the subtraction below happens in long
        // arithmetic.
        int now = (int)(System.currentTimeMillis() / 1000);
        // a pending request is considered stale after 2 seconds
        if( (obj.temp < 0) || ((obj.temp > 0)&&(now - obj.temp)>2) ){
            map.get(type).enable = true;
        }else if( obj.enable == false ){
            return false;
        }

        // A temp of -1 means the type was never requested, so the first call always passes
        // regardless of isForce.
        if( isForce || (obj.temp < 0) || ((now - obj.temp) > obj.check) ){
            map.get(type).temp = now;
            map.get(type).enable = false;
            return true;
        }

        return false;
    }


    /**
     * Same normalization as the public overload, plus removal of the "gc" key for every type
     * except date, so for date a change in gc alone still counts as new data and gets dispatched.
     */
    private boolean enableDispatcher(BaseVO temp, BaseVO vo, String type) {
        if (temp != null) {
            String tempJson;
            String reqJson;
            tempJson = temp.getJSON();
            reqJson = vo.getJSON();
            tempJson = tempJson.trim().replaceAll("\\p{Space} ", "");
            tempJson = tempJson.replaceAll("\"vc\":\\d*", "");
            reqJson = reqJson.trim().replaceAll("\\p{Space} ", "");
            reqJson = reqJson.replaceAll("\"vc\":\\d*", "");
            // The comparison is by reference; callers pass the TYPE_ constants themselves, so
            // TYPE_DATE matches only the date call.
            if (type != TYPE_DATE) {
                tempJson = tempJson.replaceAll("\"gc\":\\d*", "");
                reqJson = reqJson.replaceAll("\"gc\":\\d*", "");
            }
            if (tempJson.equals(reqJson)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches top info; the listener dispatches "responsehome" and refreshes the cache only when
     * the JSON differs, and it re-enables the slot in both outcomes.
     */
    public void requestHome(boolean isForce){
        if( this.enableRequestCheck(isForce, TYPE_HOME) ){
            NetworkUtil.getTopInfo(new EventListener.TopInfoListener(){
                public void onComplete(TopInfoListVO vo){
                    if(enableDispatcher(BaseVO.mTopInfoListVO, vo, TYPE_HOME)) {
                        BaseVO.mTopInfoListVO = vo;
                        EventManager.instance.dispatcher("responsehome", vo);
                        CacheManager.instance.put(TYPE_HOME, vo.getJSON());
                    }
                    map.get(TYPE_HOME).enable = true;
                }

                // Re-enables the slot before delegating, so the next call is not held by the
                // in-flight flag after a failure.
                public void onError(String msg) {
                    map.get(TYPE_HOME).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Recommendations are stored and dispatched on every reply without comparison and are never
     * written to the cache.
     */
    public void requestRecommend(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_RECOMMEND) ){
            NetworkUtil.getHomeRecList(new EventListener.EventGetHomeRecListener(){
                public void onComplete(HomeRecListVO vo){
                    BaseVO.mHomeRecListVO = vo;
                    EventManager.instance.dispatcher("responserecommend", vo);
                    map.get(TYPE_RECOMMEND).enable = true;
                }

                public void onError(String msg) {
                    map.get(TYPE_RECOMMEND).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Follows the same compare, store, dispatch and cache path as requestHome under the
     * "responseevent" name.
     */
    public void requestEvent(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_EVENT) ){
            NetworkUtil.getEventPageList(new EventListener.EventGetEventPageListener() {
                @Override
                public void onComplete(EventPageListVO vo) {
                    if(enableDispatcher(BaseVO.mEventPageListVO, vo, TYPE_EVENT)){
                        BaseVO.mEventPageListVO = vo;
                        EventManager.instance.dispatcher("responseevent", vo);
                        CacheManager.instance.put(TYPE_EVENT, vo.getJSON());
                    }
                    map.get(TYPE_EVENT).enable = true;
                }

                @Override
                public void onError(String msg){
                    map.get(TYPE_EVENT).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Follows the same path under "responsedate"; gc differences here still count as changes
     * because of the date exception in enableDispatcher.
     */
    public void requestDate(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_DATE) ){
            NetworkUtil.getTitleList(new EventListener.EventGetTitleListener(){
                public void onComplete(TitleListVO vo){
                    if(enableDispatcher(BaseVO.mTitleListVO, vo, TYPE_DATE)) {
                        BaseVO.mTitleListVO = vo;
                        EventManager.instance.dispatcher("responsedate", vo);
                        CacheManager.instance.put(TYPE_DATE, vo.getJSON());
                    }
                    map.get(TYPE_DATE).enable = true;
                }

                public void onError(String msg) {
                    map.get(TYPE_DATE).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Follows the same path under "responseranking" with the ranking cache key.
     */
    public void requestRanking(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_RANKING) ){
            NetworkUtil.getTitleRankingList(new EventListener.EventGetTitleRankingListener(){
                public void onComplete(TitleRankingListVO vo){
                    if(enableDispatcher(BaseVO.mTitleRankingListVO, vo, TYPE_RANKING)) {
                        BaseVO.mTitleRankingListVO = vo;
                        EventManager.instance.dispatcher("responseranking", vo);
                        CacheManager.instance.put(TYPE_RANKING, vo.getJSON());
                    }
                    map.get(TYPE_RANKING).enable = true;
                }

                public void onError(String msg) {
                    map.get(TYPE_RANKING).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Dispatches under the same "responseranking" name as requestRanking, so listeners of that
     * name receive both TitleRankingListVO and OfficialRankingListVO objects.
     */
    public void requestOfficialRanking(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_OFFICIAL_RANKING) ){
            NetworkUtil.getOfficialRanking(new EventListener.EventGetOfficialRankingListener(){
                public void onComplete(OfficialRankingListVO vo){
                    if(enableDispatcher(BaseVO.mOfficialRankingListVO, vo, TYPE_OFFICIAL_RANKING)) {
                        BaseVO.mOfficialRankingListVO = vo;
                        EventManager.instance.dispatcher("responseranking", vo);
                        CacheManager.instance.put(TYPE_OFFICIAL_RANKING, vo.getJSON());
                    }
                    map.get(TYPE_OFFICIAL_RANKING).enable = true;
                }

                public void onError(String msg){
                    map.get(TYPE_OFFICIAL_RANKING).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Issues the fetch on every call without consulting enableRequestCheck or isForce. On success
     * it splits the bookshelf into the favorite, best favorite, bookmark, best bookmark and
     * history fields and dispatches under the caller's event name.
     */
    public void requestBookShelf(boolean isForce, final String eventType){
            NetworkUtil.getBookShelfList(new EventListener.EventGetBookShelfListener() {
                @Override
                public void onComplete(BookShelfListVO vo) {
                    BaseVO.mBookShelf = vo;
                    BaseVO.mFavorite = vo.getFavoriteListVO();
                    BaseVO.mBestFavorite = vo.getBestFavoriteListVO();
                    BaseVO.mBookMark = vo.getBookmarkListVO();
                    BaseVO.mBestBookMark = vo.getBestBookmarkListVO();
                    BaseVO.mHistory = vo.getHistoryListVO();

                    EventManager.instance.dispatcher(eventType, vo);
                    map.get(TYPE_BOOKSHELF).enable = true;
                }

                @Override
                public void onError(String msg) {
                    map.get(TYPE_BOOKSHELF).enable = true;
                    super.onError(msg);
                }
            });
    }

    /**
     * The plain and best lists use separate throttle slots, so either may fetch while the other is
     * held; neither is cached.
     */
    public void requestFavorite(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_FAVORITE) ){
            NetworkUtil.getFavoriteList(new EventListener.EventGetFavoriteListener() {
                @Override
                public void onComplete(FavoriteListVO vo) {
                    if(enableDispatcher(BaseVO.mFavorite, vo, TYPE_FAVORITE)) {
                        BaseVO.mFavorite = vo;
                        EventManager.instance.dispatcher("responsefavirite", vo);
                    }
                    map.get(TYPE_FAVORITE).enable = true;
                }

                @Override
                public void onError(String msg) {
                    map.get(TYPE_FAVORITE).enable = true;
                    super.onError(msg);
                }
            });
        }
        if (enableRequestCheck(isForce, TYPE_BEST_FAVORITE)) {
            NetworkUtil.getBestFavoriteList(new EventListener.EventGetFavoriteListener() {
                @Override
                public void onComplete(FavoriteListVO vo) {
                    if(enableDispatcher(BaseVO.mBestFavorite, vo, TYPE_BEST_FAVORITE)) {
                        BaseVO.mBestFavorite = vo;
                        EventManager.instance.dispatcher("responsebestfavirite", vo);
                    }
                    map.get(TYPE_BEST_FAVORITE).enable = true;
                }

                @Override
                public void onError(String msg) {
                    map.get(TYPE_BEST_FAVORITE).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Plain and best bookmarks are throttled and compared independently, each under its own event
     * name.
     */
    public void requestBookmark(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_BOOKMARK) ){
            NetworkUtil.getBookmarkList(new EventListener.EventGetBookmarkListener() {
                @Override
                public void onComplete(BookmarkListVO vo) {
                    if(enableDispatcher(BaseVO.mBookMark, vo, TYPE_BOOKMARK)) {
                        BaseVO.mBookMark = vo;
                        EventManager.instance.dispatcher("responsebookmark", vo);
                    }
                    map.get(TYPE_BOOKMARK).enable = true;
                }

                @Override
                public void onError(String msg) {
                    map.get(TYPE_BOOKMARK).enable = true;
                    super.onError(msg);
                }
            });
        }
        if( enableRequestCheck(isForce, TYPE_BEST_BOOKMARK) ){
            NetworkUtil.getBestBookmarkList(new EventListener.EventGetBookmarkListener(){
                public void onComplete(BookmarkListVO vo){
                    if(enableDispatcher(BaseVO.mBestBookMark, vo, TYPE_BEST_BOOKMARK)) {
                        BaseVO.mBestBookMark = vo;
                        EventManager.instance.dispatcher("responsebestbookmark", vo);
                    }
                    map.get(TYPE_BEST_BOOKMARK).enable = true;
                }

                public void onError(String msg) {
                    map.get(TYPE_BEST_BOOKMARK).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Compared against the history field, which requestBookShelf may also have set, so a bookshelf
     * reply with the same history suppresses this dispatch.
     */
    public void requestHistory(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_HISTORY) ){
            NetworkUtil.getHistoryList(new EventListener.EventGetHistoryListener() {
                @Override
                public void onComplete(HistoryListVO vo) {
                    if(enableDispatcher(BaseVO.mHistory, vo, TYPE_HISTORY)) {
                        BaseVO.mHistory = vo;
                        EventManager.instance.dispatcher("responsehistory", vo);
                    }
                    map.get(TYPE_HISTORY).enable = true;
                }

                @Override
                public void onError(String msg) {
                    map.get(TYPE_HISTORY).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * Categories are stored and dispatched on every reply without comparison and are not cached.
     */
    public void requestCategory(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_CATEGORY) ){

            NetworkUtil.getCategory(new EventListener.EventGetCategoryListener(){
                public void onComplete(CategoryListVO vo){
                    BaseVO.mCategory = vo;
                    EventManager.instance.dispatcher("responsecategory", vo);
                    map.get(TYPE_CATEGORY).enable = true;
                }

                public void onError(String msg){
                    map.get(TYPE_CATEGORY).enable = true;
                    super.onError(msg);
                }
            });
        }
    }

    /**
     * No network call is made; the event fires at most once per 10-minute interval unless forced,
     * and the slot is re-enabled at once.
     */
    public void requestBestChallenge(boolean isForce){
        if( enableRequestCheck(isForce, TYPE_BESTCHALLENGE) ){
            EventManager.instance.dispatcher("responsebestchallenge");
            map.get(TYPE_BESTCHALLENGE).enable = true;
        }
    }

    /**
     * Fetches the event list only when neither the cache restore nor an earlier reply has filled
     * it.
     */
    public void requestJsonMainInit(){
        if(BaseVO.mEventPageListVO == null){
            this.requestEvent(false);
        }
    }

    /**
     * Maps screen positions 0, 2 and 4 to home, date and bookshelf; other values do nothing.
     */
    public void requestFromMainActivity(boolean isForce, int type){

        switch(type){
            case 0:
                requestHome(isForce);
                break;
            case 2:
                requestDate(isForce);
                break;
            case 4:
                // Skipped when accessToken equals the empty string; a null token still passes this
                // check.
                if (!"".equals(GlobalInfoUser.accessToken)) {
                    // Three separate bookshelf fetches are issued so that each of the three event
                    // names gets its own dispatch.
                    requestBookShelf(isForce, "responsefavirite");
                    requestBookShelf(isForce, "responsebookmark");
                    requestBookShelf(isForce, "responsehistory");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Per-type throttle record: check is the minimum interval in seconds, temp is the start second
     * of the last permitted fetch or -1 if none, and enable is false while a fetch is treated as
     * in flight.
     */
    class RequestObject{
        public int check = 300;
        public long temp = -1;
        public boolean enable = true;

        /**
         * Example: 3 minutes gives check 180; the default of 300 on the field is always
         * overwritten here.
         */
        public RequestObject(float checkMinute){
            this.check = (int)(60*checkMinute);
        }
    }

    /**
     * Neither callback sets enable back to true, so the slot is released only by the 2-second
     * staleness rule in enableRequestCheck.
     */
    public void requestDrawerMemuBanner(boolean isForce) {
        if( enableRequestCheck(isForce, TYPE_DRAWER_BANNER) ){
            NetworkUtil.getPickUpBanner(new EventListener.EventGetDrwerBannerListener(){

                @Override
                public void onError(String msg) {
                    // A failure clears the stored banner and does not call super.onError.
                    BaseVO.mDrwerBannerVO = null;
                }

                @Override
                public void onComplete(DrwerBannerVO vo) {
                    BaseVO.mDrwerBannerVO = vo;
                    // The event carries no VO, so listeners read the banner from
                    // BaseVO.mDrwerBannerVO, which is set just before.
                    EventManager.instance.dispatcher("responsedrwerbanner");
                }
            });
        }
    }

}
