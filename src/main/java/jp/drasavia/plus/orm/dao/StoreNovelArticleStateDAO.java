/*
 * Stores and reads reading-progress rows of the StoreNovelArticleState table through an ORMLite
 * Dao that DatabaseManager supplies, shared through a synchronized singleton. Writes go through
 * margeStoreNovelArticleState, which inserts a row when none matches the four-column key and then
 * always updates it, or through firstInsertStoreNovelArticleState, which only inserts. The "last
 * read" queries sort by updatetime descending; selectLastReadTitle reduces that list to the newest
 * row per title, and the card method keeps only rows with full display data. Every SQLException is
 * printed and swallowed, so callers get null, 0 or a default object back instead of an exception.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.StoreNovelArticleState;

public class StoreNovelArticleStateDAO {
    /**
     * Fetched once in the constructor; stays null if getDao throws, because the exception is only
     * printed.
     */
    public Dao<StoreNovelArticleState, Long> dao;

    private static StoreNovelArticleStateDAO instance;

    /**
     * Being synchronized means concurrent first calls build a single instance; the context is
     * handed to the constructor, which takes the Dao from DatabaseManager rather than from the
     * context.
     */
    public static synchronized StoreNovelArticleStateDAO getInstance(Context context){
        if(instance==null){
            instance = new StoreNovelArticleStateDAO(context);
        }
        return instance;
    }
    
    public StoreNovelArticleStateDAO(Context context){
        try{
           dao = DatabaseManager.getIns().getDao(StoreNovelArticleState.class);
        }catch(SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * 記事を最後に読んだときの進捗状態を追加する
     *
     * @param dao
     */
    private void insertStoreNovelArticleState(StoreNovelArticleState dao) {
        try {
            this.dao.create(dao);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 記事を最後に読んだときの進捗状態と作品情報を更新する
     *
     * @param dao
     */
    private int updateStoreNovelArticleState(StoreNovelArticleState dao) {
        // Holds the row count from the first update only; the title-metadata update's count is
        // discarded.
        int ret = 0;
        try {
            UpdateBuilder<StoreNovelArticleState, Long> ub = this.dao.updateBuilder();
            // The column names are string literals that must match the StoreNovelArticleState
            // field names, so renaming a field means changing every query here.
            ub.where().eq("serviceCode", dao.getServiceCode()).and().eq("titleNo", dao.getTitleNo()).and()
                    .eq("articleNo", dao.getArticleNo()).and().eq("locationId", dao.getLocationId());

            ub.updateColumnValue("state", dao.getState());
            ub.updateColumnValue("percent", dao.getPercent());
            // Sets the row's time to now, and that time is what the "last read" queries sort by.
            ub.updateColumnValue("updatetime", new Date());

            ret = this.dao.update(ub.prepare());

            UpdateBuilder<StoreNovelArticleState, Long> ubt = this.dao.updateBuilder();
            // Matches only service and title, so the title, author and thumbnail reach every
            // article row of that title; e.g. saving article 2 of title 5 changes progress on one
            // row but metadata on the rows for articles 1, 2 and 3.
            ubt.where().eq("serviceCode", dao.getServiceCode()).and().eq("titleNo", dao.getTitleNo());

            ubt.updateColumnValue("titleName", dao.getTitleName());
            ubt.updateColumnValue("authorName", dao.getAuthorName());
            ubt.updateColumnValue("titleThumbnailPath", dao.getTitleThumbnailPath());

            this.dao.update(ubt.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * サービス毎の記事を一冊取得する
     * 
     * @param service
     * @return
     */
    public List<StoreNovelArticleState> selectArticle(ArticleDAO.Service service, int titleNo, int articleNo) {
        return selectArticle(service.getCode(), titleNo, articleNo);
    }

    /**
     * サービス毎の記事を一冊取得する
     * 
     * @param serviceCode
     * @return
     */
    private List<StoreNovelArticleState> selectArticle(int serviceCode, int titleNo, int articleNo) {
        List<StoreNovelArticleState> list = null;
        try {
            PreparedQuery<StoreNovelArticleState> pq = dao.queryBuilder().where().eq("serviceCode", serviceCode).and()
                    .eq("titleNo", titleNo).and().eq("articleNo", articleNo).prepare();
            list = dao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches the full four-column key; returns null when no row matches.
     */
    public StoreNovelArticleState selectArticleForId(int serviceCode, int titleNo, int articleNo, int locationId) {
        StoreNovelArticleState dao = new StoreNovelArticleState();
        try {
            PreparedQuery<StoreNovelArticleState> pq = this.dao.queryBuilder().where().eq("serviceCode", serviceCode)
                    .and().eq("titleNo", titleNo).and().eq("articleNo", articleNo).and().eq("locationId", locationId)
                    .prepare();

            dao = this.dao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }


    /**
     * 各作品の最後に読んだ記事情報を時間順に取得
     * @param service
     * @return
     */
    public List<StoreNovelArticleState> selectLastReadTitle(ArticleDAO.Service service) {
        // The list arrives newest first, and the grouping below relies on that order.
        List<StoreNovelArticleState> selectAllArticleList = selectLastReadArticleList(service);
        if(selectAllArticleList == null){
            return Collections.emptyList();
        }

        List<StoreNovelArticleState> result = new ArrayList<>();

        LinkedHashMap<Integer, StoreNovelArticleState> listMap = new LinkedHashMap<Integer, StoreNovelArticleState>();
        for (StoreNovelArticleState storeNovelArticleState : selectAllArticleList) {
            // Only the first row seen for each title is kept, which is its newest; LinkedHashMap
            // keeps insertion order, so titles stay in recency order. E.g. rows (title 7, 10:05),
            // (title 3, 10:00), (title 7, 09:00) give [7@10:05, 3@10:00].
            if (!listMap.containsKey(storeNovelArticleState.getTitleNo())) {
                listMap.put(storeNovelArticleState.getTitleNo(), storeNovelArticleState);
            }
        }

        for (Map.Entry<Integer, StoreNovelArticleState> entry : listMap.entrySet()) {
            result.add(entry.getValue());
        }

        return result;
    }

    /**
     * 各作品の最後に読んだ記事情報を時間順に取得
     * @return
     */
    public List<StoreNovelArticleState> selectLastReadArticleList(ArticleDAO.Service service){
        List<StoreNovelArticleState> list = null;
        try{
            PreparedQuery<StoreNovelArticleState> pq = this.dao.queryBuilder()
                    .orderBy("updatetime", false)
                    .where()
                    .eq("serviceCode", service.getCode())
                    .prepare();

            list = this.dao.query(pq);
        }catch(SQLException e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * お気に入りカードで表示する情報を取得
     * @param service
     * @return
     */
    public List<StoreNovelArticleState> selectLastReadArticleListForCard(ArticleDAO.Service service){
        List<StoreNovelArticleState> list = new ArrayList<>();
        List<StoreNovelArticleState> tmp = selectLastReadTitle(service);
        for(StoreNovelArticleState dao : tmp){
            // TextUtils.isEmpty is true for null and for "", so rows made by the short constructor
            // stay hidden until an update fills in their title, author and thumbnail.
            if(!TextUtils.isEmpty(dao.getTitleThumbnailPath()) && !TextUtils.isEmpty(dao.getTitleName()) && !TextUtils.isEmpty(dao.getAuthorName() ) && dao.getTitleNo() != 0){
                list.add(dao);
            }
        }
        return list;
    }


    /**
     * Newest row for one title of the service, or null if that title has no rows.
     */
    public StoreNovelArticleState selectLastReadArticle(ArticleDAO.Service service,int titleNo){
        StoreNovelArticleState dao = null;
        try{
            PreparedQuery<StoreNovelArticleState> pq = this.dao.queryBuilder().orderBy("updatetime", false).where().eq("serviceCode", service.getCode()).and().eq("titleNo", titleNo).prepare();
            dao = this.dao.queryForFirst(pq);

        }catch(SQLException e){
            e.printStackTrace();
        }
        return dao;
    }

    /**
     * Newest row across all titles of the service, or null if it has none.
     */
    public StoreNovelArticleState selectLastReadArticleAll(ArticleDAO.Service service){
        StoreNovelArticleState dao = null;
        try{
            PreparedQuery<StoreNovelArticleState> pq = this.dao.queryBuilder().orderBy("updatetime", false).where().eq("serviceCode", service.getCode()).prepare();
            dao = this.dao.queryForFirst(pq);
        }catch(SQLException e){
            e.printStackTrace();
        }
        return dao;
    }

    public void margeStoreNovelArticleState(StoreNovelArticleState dao) {
        // Looks the row up by the same four columns the update's where clause uses.
        StoreNovelArticleState select = selectArticleForId(dao.getServiceCode(), dao.getTitleNo(), dao.getArticleNo(), dao.getLocationId());
        if(null == select){
            insertStoreNovelArticleState(dao);
        }
        // Runs even right after an insert, so a new row's updatetime is replaced by the current
        // time and its metadata is copied to the other rows of the title.
        updateStoreNovelArticleState(dao);
    }

    /**
     * Unlike the merge, this leaves an existing row unchanged, so stored progress for that
     * location is not reset.
     */
    public void firstInsertStoreNovelArticleState(StoreNovelArticleState dao){
        StoreNovelArticleState select = selectArticleForId(dao.getServiceCode(), dao.getTitleNo(), dao.getArticleNo(), dao.getLocationId());
        if(null == select){
            insertStoreNovelArticleState(dao);
        }
    }
    
    public List<StoreNovelArticleState> selectArticleList(ArticleDAO.Service service, int titleNo){
        List<StoreNovelArticleState> list = null;
        try{
            // Returns every row for the title in database order, with no sorting.
            PreparedQuery<StoreNovelArticleState> pq = this.dao.queryBuilder().where().eq("serviceCode", service.getCode()).and().eq("titleNo", titleNo).prepare();

            list = this.dao.query(pq);
        }catch(SQLException e){
            e.printStackTrace();
        }
        return list;
    }

    public long selectAllCountArticleList() {
        long ret = 0;
        try {
            // Counts the whole table across all services.
            ret = this.dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long selectCountArticleList(ArticleDAO.Service service) {
        long ret = 0;
        try {
            ret = this.dao.queryBuilder().where().eq("serviceCode", service.getCode()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Each constant carries a fixed integer code that getCode returns.
     */
    public enum Service {
        Toon(0), Novel(1), STORE(2), BEST(3);
        public int code;

        private Service(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
