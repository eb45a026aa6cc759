/*
 * Keeps per-episode reading state as ArticleState rows, each keyed by a service code, a title
 * number and an article number. One shared instance, obtained through getInstance, holds an
 * OrmLite Dao from DatabaseHelper. The public lookups and counts build where-clauses on those key
 * columns. margeArticleState combines a lookup, an insert when no row matches, and an update of
 * the state columns. Every SQLException is printed, and the method then returns its default value,
 * null or 0.
 */
package jp.drasavia.orm.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import jp.drasavia.orm.DatabaseHelper;
import jp.drasavia.orm.tables.ArticleState;

/**
 * 各話の閲覧状態を管理する
 *
 */

public class ArticleDAO {
	/**
	 * These are the integers stored in the serviceCode column; for example, Novel is written and
	 * matched as 1.
	 */
	public static enum Service {
		Toon(0),
		Novel(1),
		MomocuriCh(2)
		;
		public int code;

		Service(int n) {
			code = n;
		}

		public int getCode() {
			return code;
		}
	}

	private DatabaseHelper helper;
	/**
	 * This field stays null if the helper or Dao lookup throws in the constructor.
	 */
	public Dao<ArticleState, Long> dao;
	private static ArticleDAO instance;

	public ArticleDAO(Context context) {
		try {
			// OpenHelperManager hands out one shared helper for the process and counts this
			// request against it.
			helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			dao = helper.getDao(ArticleState.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized so that concurrent first calls build a single instance; the
	 * Context passed on any later call is ignored.
	 */
	public static synchronized ArticleDAO getInstance(Context context) {
		if(instance == null) {
			instance = new ArticleDAO(context);
		}
		return instance;
	}

	//-----------------------------------------------------------------------
	// insert

	/** 各話の閲覧状態を登録する */
	private void insertArticleState(ArticleState article) {
		try {
			dao.create(article);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------
	// select

	/** 各話の閲覧状態を取得する */
	public ArticleState selectArticle(Service service, int titleNo, int aritcleNo) {
		return selectArticle(service.getCode(), titleNo, aritcleNo);
	}

	/** 各話の閲覧状態を取得する */
	private ArticleState selectArticle(int serviceCode, int titleNo, int aritcleNo) {
		ArticleState result = null;

		try {
			PreparedQuery<ArticleState> prepared = dao.queryBuilder()
					.where()
					.eq("serviceCode", serviceCode)
					.and()
					.eq("titleNo", titleNo)
					.and()
					.eq("articleNo", aritcleNo)
					.prepare();

			result = dao.queryForFirst(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/** titleNo に一致する各話の閲覧状態のリストを取得 */
	public List<ArticleState> selectArticleList(Service service, int titleNo) {
		List<ArticleState> result = null;

		try {
			PreparedQuery<ArticleState> prepared = dao.queryBuilder()
					.where()
					.eq("serviceCode", service.getCode())
					.and()
					.eq("titleNo", titleNo)
					.prepare();

			// On failure this returns null rather than an empty list.
			result = dao.query(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/** titleNo に一致する各話の閲覧状態を更新日が新しい順に並べて1件返す */
	public ArticleState selectLastReadArticle(Service service, int titleNo) {
		ArticleState result = null;

		try {
			// Passing false sorts updatetime descending, so the first row is the episode of the
			// title that was updated most recently.
			PreparedQuery<ArticleState> prepared = dao.queryBuilder()
					.orderBy("updatetime", false)
					.where()
					.eq("serviceCode", service.getCode())
					.and()
					.eq("titleNo", titleNo)
					.prepare();

			result = dao.queryForFirst(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/** service に一致する各話の閲覧状態のカウント数を取得 */
	public long selectCountArticleList(Service service) {
		long result = 0;

		try {
			// countOf with a where-clause counts only the rows of that service; the result is 0 if
			// the query fails.
			result = dao.queryBuilder()
					.where()
					.eq("serviceCode", service.getCode())
					.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/** すべての各話の閲覧状態のカウント数を取得 */
	public long selectAllCountArticleList() {
		long result = 0;

		try {
			result = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This matches the same three keys as selectArticle but sorts newest first, so if one episode
	 * has several rows, the latest updated row is returned.
	 */
	public ArticleState selectLastReadArticle(Service service, int titleNo, int aritcleNo) {
		ArticleState result = null;

		try {
			PreparedQuery<ArticleState> prepared = dao.queryBuilder()
					.orderBy("updatetime", false)
					.where()
					.eq("serviceCode", service.getCode())
					.and()
					.eq("titleNo", titleNo)
					.and()
					.eq("articleNo", aritcleNo)
					.prepare();
			result = dao.queryForFirst(prepared);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	//-----------------------------------------------------------------------
	// update

	/** articleNo に一致する各話の閲覧状態のを更新 */
	private int updateArticleState(ArticleState article) {
		int result = 0;
		try {
			UpdateBuilder<ArticleState, Long> update = dao.updateBuilder();

			// Every row matching the three keys is updated, and the returned int is the number of
			// rows changed.
			update.where().eq("serviceCode", article.getServiceCode()).and().eq("titleNo", article.getTitleNo()).and().eq("articleNo", article.getArticleNo());

			update.updateColumnValue("state", article.getState());
			update.updateColumnValue("locationId", article.getLocationId());
			update.updateColumnValue("percent", article.getPercent());
			// updatetime is stamped with the current time here, not copied from the argument; this
			// is the value the selectLastReadArticle ordering relies on.
			update.updateColumnValue("updatetime", new Date());

			result = dao.update(update.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	//-----------------------------------------------------------------------
	// public

	/**
	 * 現在の状態を更新します
	 * 未登録の場合は先に登録します
	*/
	public void margeArticleState(ArticleState article) {
		ArticleState savedArticle = selectArticle(article.getServiceCode(), article.getTitleNo(), article.getArticleNo());

		if(savedArticle == null) { //未閲覧
			insertArticleState(article);
		}

		// The update also runs right after a fresh insert, so a new row ends up with updatetime
		// set to the current time, just like an existing row.
		updateArticleState(article);
	}

	/**
	 * 未登録の場合のみ各話の閲覧状態を登録します
	 */
	public void firstInsertNovelArticleState(ArticleState article) {
		// Unlike margeArticleState, an existing row is left untouched, so its progress is never
		// overwritten here.
		ArticleState savedArticle = selectArticle(article.getServiceCode(), article.getTitleNo(), article.getArticleNo());

		if(savedArticle == null) { //未閲覧
			insertArticleState(article);
		}
	}

}
