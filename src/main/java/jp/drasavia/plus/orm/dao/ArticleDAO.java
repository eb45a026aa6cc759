/*
 * Reads and writes per-article reading-state rows (ArticleState) through an OrmLite Dao; rows are
 * matched by service code, title number and article number. Callers use the synchronized
 * singleton. margeArticleState inserts a missing row and then updates it, and the update also
 * copies title name, author and thumbnail onto every row of the same title. The recency queries
 * order by updatetime newest first. selectLastReadTitle reduces the rows to one per title, and
 * selectLastReadArticleListForCard also drops titles with incomplete metadata. Database errors are
 * printed and turn into null, 0 or an empty list instead of exceptions.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.ArticleState;

public class ArticleDAO {

	/**
	 * 作品の種類
	 */
	public enum Service{
		/**
		 * The code is the value stored in and matched against the serviceCode column; for example,
		 * Novel rows have serviceCode 1.
		 */
		Toon(0),
		Novel(1),
		STORE(2),
		BEST(3);

		public int code;
		Service(int code){
			this.code = code;
		}
		public int getCode(){
			return this.code;
		}
	}

	/**
	 * ArticleDAOインスタンス
	 */
	public static synchronized ArticleDAO getInstance(Context context){
		 // Created lazily on the first call; later calls return the same instance whatever Context
		 // they pass.
		 if(ArticleDAO.instance == null){
			 ArticleDAO.instance = new ArticleDAO(context);
		 }
		 return ArticleDAO.instance;
	}
	private static ArticleDAO instance;

	public Dao<ArticleState, Long> dao;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ArticleDAO(Context context){
		try {
			// If getDao throws, dao stays null and the exception is only printed.
			this.dao = DatabaseManager.getIns().getDao(ArticleState.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 作品情報をDatabaseに追加
	 * @param artcleState
	 */
	private void insertArticleState(ArticleState artcleState){
		try {
			dao.create(artcleState);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 作品情報をDatabaseに更新
	 * @param articleState
	 */
	private int updateArticleState(ArticleState articleState){
		int result = 0;
		try {
			UpdateBuilder<ArticleState, Long> hb = dao.updateBuilder();
			// This first update writes progress fields and a fresh updatetime to the row matching
			// all three keys; its row count is the method's return value.
			hb.where()
			.eq("serviceCode", articleState.getServiceCode())
			.and()
			.eq("titleNo", articleState.getTitleNo())
			.and()
			.eq("articleNo", articleState.getArticleNo())
			;
			hb.updateColumnValue("state", articleState.getState());
			hb.updateColumnValue("locationId", articleState.getLocationId());
			hb.updateColumnValue("percent", articleState.getPercent());
			hb.updateColumnValue("updatetime", new Date());
			PreparedUpdate<ArticleState> pq = hb.prepare();
			result = dao.update(pq);

			//同じ作品の全レコードのタイトル情報を更新する。
			UpdateBuilder<ArticleState, Long> hbs = dao.updateBuilder();
			// Matches on service and title only. Updating article 3 of title 7 therefore also
			// rewrites the title name, author and thumbnail on every other article row of title 7,
			// which keeps those fields consistent for the per-title lists.
			hbs.where().eq("serviceCode", articleState.getServiceCode()).and().eq("titleNo", articleState.getTitleNo());
			hbs.updateColumnValue("titleName", articleState.getTitleName());
			hbs.updateColumnValue("authorName", articleState.getAuthorName());
			hbs.updateColumnValue("titleThumbnailPath", articleState.getTitleThumbnailPath());
			PreparedUpdate<ArticleState> pqs = hbs.prepare();
			dao.update(pqs);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 読んだ記録のある記事を取得
	 * @param service
	 * @param titleNo
	 * @param articleNo
	 * @return ArticleState
	 */
	public ArticleState selectArticle(Service service ,int titleNo , int articleNo){
		return selectArticle(service.getCode() , titleNo , articleNo);
	}
	/**
	 * 読んだ記録のある記事を取得
	 * @param serviceCode
	 * @param titleNo
	 * @param articleNo
	 * @return
	 */
	private ArticleState selectArticle(int serviceCode ,int titleNo , int articleNo){
		ArticleState result = null;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			Where<ArticleState,Long> where= qb.where();
			where.eq("serviceCode", serviceCode)
			.and()
			.eq("titleNo", titleNo)
			.and()
			.eq("articleNo", articleNo)
			;
			PreparedQuery<ArticleState> pq = qb.prepare();
			// queryForFirst yields null when no row matches; margeArticleState and
			// firstInsertArticleState use that null as the test for "not stored yet".
			result = dao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 作品の最後の読了記録がある記事情報を取得(更新日時順)
	 * @param service
	 * @return 作品ごとの記事情報のリスト
	 */
	public List<ArticleState> selectLastReadTitle(Service service){
		// Rows arrive newest first. A LinkedHashMap keeps each title at its first (newest)
		// position, and only the first row of each title is put, so the value kept is its newest row.
		// For example, rows t1/a5, t2/a2, t1/a3 give [t1/a5, t2/a2].
		List<ArticleState> result = this.selectLastReadArticleList(service);
		// selectLastReadArticleList returns null after a database error, and that becomes an empty
		// list here.
		if(result==null)
			return Collections.emptyList();

		List<ArticleState> listResult = new ArrayList<ArticleState>();
		Map<Integer , ArticleState> map = new LinkedHashMap<Integer,ArticleState>();

		for(ArticleState as : result){
			if(!map.containsKey(as.getTitleNo())){
				map.put(as.getTitleNo(), as);
			}
		}
		// The map iterates in insertion order, so the output stays ordered by each title's latest
		// row, newest first.
		Iterator<Map.Entry<Integer, ArticleState>> ite = map.entrySet().iterator();
		while(ite.hasNext()){
			Map.Entry<Integer, ArticleState> e = ite.next();
			listResult.add(e.getValue());
		}
		return listResult;
	}

	/**
	 * 読了した記事情報を取得(更新日時順)
	 * @return 記事情報のリスト
	 */
	public List<ArticleState> selectLastReadArticleList(Service service){
		List<ArticleState> result = null;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			// false means descending, so the most recently updated row comes first.
			qb.orderBy("updatetime", false);
			qb
			.where()
			.eq("serviceCode", service.getCode())
			;
			PreparedQuery<ArticleState> pq = qb.prepare();
			// Stays null if the query throws SQLException.
			result = dao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}


	//タイトル情報が揃っている作品だけを取得
	public List<ArticleState> selectLastReadArticleListForCard(Service service){
		List<ArticleState> listResult = new ArrayList<ArticleState>();
		List<ArticleState> articleStates = this.selectLastReadTitle(service);
		// Keeps the newest-first order. A title is skipped when its thumbnail path, title name or
		// author name is null or empty, or when its titleNo is 0.
		for(ArticleState articleState : articleStates){
			if(TextUtils.isEmpty(articleState.getTitleThumbnailPath())){
			}else if(TextUtils.isEmpty(articleState.getTitleName())){
			}else if(TextUtils.isEmpty(articleState.getAuthorName())){
			}else if(articleState.getTitleNo() == 0){
				//titleNoが0のものは除外する
			}else{
				listResult.add(articleState);
			}
		}
		return listResult;
	}

	/**
	 * 読了した記事情報を取得
	 * @param titleNo
	 * @return
	 */
	public ArticleState selectLastReadArticle(Service service , int titleNo){
		ArticleState result = null;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			qb.orderBy("updatetime", false);
			qb
			.where()
			.eq("serviceCode", service.getCode())
			.and()
			.eq("titleNo", titleNo)
			;
			PreparedQuery<ArticleState> pq = qb.prepare();
			// Gives the newest row of the given title, or null when the title has no rows.
			result = dao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 最近読んだ記事情報を一件取得
	 * @return
	 */
	public ArticleState selectLastReadArticleAll(Service service ){
		ArticleState result = null;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			qb.orderBy("updatetime", false);
			qb
			.where()
			.eq("serviceCode", service.getCode());
			PreparedQuery<ArticleState> pq = qb.prepare();
			// Gives the single newest row across all titles of the service, or null when there is
			// none.
			result = dao.queryForFirst(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 読んだ記事のマージ
	 * @param articleState
	 */
	public void margeArticleState(ArticleState articleState){
		// The update always follows, so a freshly inserted row also gets updatetime set to now and
		// copies its title metadata onto the title's other rows.
		if(selectArticle(articleState.getServiceCode() ,articleState.getTitleNo(), articleState.getArticleNo()) == null){
			insertArticleState(articleState);
		}
		updateArticleState(articleState);
	}
	/**
	 * 読んだ記事が未登録の場合のみ追加
	 * @param articleState
	 */
	public void firstInsertArticleState(ArticleState articleState){
		// Unlike margeArticleState, an existing row is left unchanged here.
		if(selectArticle(articleState.getServiceCode() ,articleState.getTitleNo(), articleState.getArticleNo()) == null){
			insertArticleState(articleState);
		}
	}
	/**
	 * 作品の記事情報のリストを取得
	 * @param service
	 * @param titleno
	 * @return
	 */
	public List<ArticleState> selectArticleList(Service service ,int titleno){
		List<ArticleState> result = null;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			qb
			.where()
			.eq("serviceCode", service.getCode())
			.and()
			.eq("titleNo", titleno)
			;
			PreparedQuery<ArticleState> pq = qb.prepare();
			// The result has no ordering and is null on SQLException.
			result = dao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * ArticleStateの全件数
	 *
	 * @return 個数
	 */
	public long selectAllCountArticleList() {
		long result = 0;

		try {
			// countOf on the Dao counts rows of every service; the result is 0 on error.
			result = this.dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * serviceCodeに対するArticleStateの件数
	 *
	 * @return 個数
	 */
	public long selectCountArticleList(Service service){
		long result = 0;
		try {
			QueryBuilder<ArticleState, Long> qb = dao.queryBuilder();
			qb.where().eq("serviceCode", service.getCode());
			// Counts only rows whose serviceCode equals the service's code; the result is 0 on
			// error.
			result = qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

}
