/*
 * Keeps a reading-history table of ArticleReadHistory rows, which are matched by the pair of
 * volume number and title number, and trims each service's rows toward a limit of 50.
 * mergeAndDeleteLimitedArticle is the write path. It loads the service's rows oldest first,
 * removes the surplus beyond 50 through deleteLimitedArticle, and then upserts the new entry with
 * margeArticleState (select, insert if absent, then update). Reads return either the 50 newest
 * rows of a service or the rows of one volume/title pair. Like ArticleDAO, it is a lazily created
 * synchronized singleton that prints SQL errors instead of throwing them.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;

public class ArticleReadHistoryDAO {
	private static ArticleReadHistoryDAO instance;
	public static synchronized ArticleReadHistoryDAO getInstance(Context context){
		 // Created on the first call; later calls return the same instance whatever Context they
		 // pass.
		 if(ArticleReadHistoryDAO.instance == null){
			 ArticleReadHistoryDAO.instance = new ArticleReadHistoryDAO(context);
		 }
		 return ArticleReadHistoryDAO.instance;
	 }

	public Dao<ArticleReadHistory, Long> dao;

	public ArticleReadHistoryDAO(Context context){
		try {
			// If getDao throws, dao stays null and the exception is only printed.
			this.dao = DatabaseManager.getIns().getDao(ArticleReadHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 読んだ記事のマージ
	 * @param articleState
	 */
	public void margeArticleState(ArticleReadHistory articleState){
		// Rows are looked up by volumeNo and titleNo only, not by serviceCode. The update that
		// follows an insert also stamps modiDate.
		if(selectArticle(articleState.getVolumeNo() , articleState.getTitleNo()) == null){
			insertArticleState(articleState);
		}
		updateArticleState(articleState);
	}

	private ArticleReadHistory selectArticle(int volumeno ,int titleNo){
		ArticleReadHistory result = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> qb = dao.queryBuilder();
			Where<ArticleReadHistory,Long> where= qb.where();
			where
			.eq("volumeNo", volumeno)
			.and()
			.eq("titleNo", titleNo)
			;
			PreparedQuery<ArticleReadHistory> pq = qb.prepare();
			// Returns null when no row matches the pair; margeArticleState relies on that to
			// decide on an insert.
			result = dao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 直近の50を取得する
	 * @return 記事情報のリスト
	 */
	public List<ArticleReadHistory> selectArticleListFromServiceCode(int serviceCode){

		List<ArticleReadHistory> result = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> qb = dao.queryBuilder();
			// With modiDate descending, the limit keeps the 50 newest rows of the service; the
			// result is null on SQLException.
			qb.limit(50L);
			qb.orderBy("modiDate", false)
			.where()
			.eq("serviceCode", serviceCode)
			;
			PreparedQuery<ArticleReadHistory> pq = qb.prepare();
			result = dao.query(pq);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * 読了した記事情報を取得
	 * @param titleNo
	 * @return
	 */
	public List<ArticleReadHistory> selectArticleList(int volumeno , int titleNo){
		List<ArticleReadHistory> result = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> qb = dao.queryBuilder();
			qb
			.where()
			.eq("volumeNo", volumeno)
			.and()
			.eq("titleNo", titleNo)
			;
			PreparedQuery<ArticleReadHistory> pq = qb.prepare();
			result = dao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<ArticleReadHistory> mergeAndDeleteLimitedArticle(ArticleReadHistory articleReadHistory){
		List<ArticleReadHistory> result = null;

	//servicecodeから一度取り出してしまう
		try {
			int limited = 50;

			QueryBuilder<ArticleReadHistory, Long> qb = dao.queryBuilder();
			// Ascending order puts the oldest rows first, so the first (size - 50) entries are the
			// surplus. For example, 53 rows give indices 0 to 2, the three oldest.
			qb.orderBy("modiDate", true)
			.where()
			.eq("serviceCode", articleReadHistory.getServiceCode());

			PreparedQuery<ArticleReadHistory> pq = qb.prepare();
			result = dao.query(pq);

			// The count is checked before the new entry is merged, so a service with exactly 50
			// rows deletes nothing and can reach 51 after an insert.
			if(result != null && result.size() > limited){ //50件を超える場合
				List<ArticleReadHistory> deleteList = new ArrayList<ArticleReadHistory>();
				for(int i = 0 ; i < result.size() - limited ; i ++){
					deleteList.add(result.get(i));
				}
				//deleteArticle
				this.deleteLimitedArticle(articleReadHistory.getServiceCode(), deleteList);

				//margeArticle
				margeArticleState(articleReadHistory);

			}else{ //insert文

				//margeArticle
				margeArticleState(articleReadHistory);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The returned list was read before the deletion and the merge, so it reflects neither; it
		// is null on SQLException.
		return result;
	}


	/**
	 * 50件を超えた分の記事を削除します。
	 * @param serviceCode
	 * @param articleReadHistorys
	 */
	public void deleteLimitedArticle(int serviceCode,List<ArticleReadHistory> articleReadHistorys) {
		try {
			// Deletion works by title number within the service, so every row of that service that
			// shares a listed title number is removed, not only the rows passed in.
			Integer[] args = new Integer[articleReadHistorys.size()];
			for(int i = 0 ; i < articleReadHistorys.size() ; i++){
				args[i] = articleReadHistorys.get(i).getTitleNo();
			}
			DeleteBuilder<ArticleReadHistory, Long> db = this.dao.deleteBuilder();

			db.where()
			.eq("serviceCode", serviceCode)
			.and()
			.in("titleno", (Object[])args)
			.prepare()
			;
			this.dao.delete(db.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 読んだ記事情報をDatabaseに追加
	 * @param artcleState
	 */
	private void insertArticleState(ArticleReadHistory artcleState){
		try {
			dao.create(artcleState);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 読んだ記事情報をDatabaseに更新
	 * @param articleState
	 */
	private int updateArticleState(ArticleReadHistory articleState){
		int result = 0;
		try {
			UpdateBuilder<ArticleReadHistory, Long> hb = dao.updateBuilder();
			// Every row matching the volume/title pair receives the new article fields and
			// modiDate set to now; the number of rows changed is returned.
			hb.where()
			.eq("volumeNo", articleState.getVolumeNo())
			.and()
			.eq("titleNo", articleState.getTitleNo())
			;
			hb.updateColumnValue("titleName", articleState.getTitleName());
			hb.updateColumnValue("titleThumnail", articleState.getTitleThumnail());
			hb.updateColumnValue("articleName", articleState.getArticleName());
			hb.updateColumnValue("articleNo", articleState.getArticleNo());
			hb.updateColumnValue("articleThumnail", articleState.getArticleThumnail());
			hb.updateColumnValue("modiDate", new Date());

			PreparedUpdate<ArticleReadHistory> pq = hb.prepare();
			result = dao.update(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
