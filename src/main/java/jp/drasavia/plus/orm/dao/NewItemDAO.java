/*
 * Wraps two ORMLite DAOs taken from DatabaseManager. One records seen-item keys as ArticleHistory
 * rows with generated ids. The other reuses the first BCookei row to hold the bcookie string. SQL
 * errors are printed and swallowed, so callers get an unchanged map, -1 or an empty string instead
 * of an exception.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.ArticleHistory;
import jp.drasavia.plus.orm.tables.BCookei;

/**
 * Keys of items already seen (ArticleHistory rows) and the saved bcookie (BCookei).
 */
public class NewItemDAO {
	private static NewItemDAO instance;

	public static synchronized NewItemDAO getIns(Context context){
		if(instance == null){
			instance = new NewItemDAO(context);
		}
		return instance;
	}

	private Dao<ArticleHistory, Integer> itemDao;
	private Dao<BCookei, Integer> bcookeiDao;

	public NewItemDAO(Context context){
		try {
			itemDao = DatabaseManager.getIns().getDao(ArticleHistory.class);
			bcookeiDao = DatabaseManager.getIns().getDao(BCookei.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 既読のキーと行番号をlistに入れる
	 */
	public void getItemList(Map<String, Long> list){
		try {
			// Keys become map keys, so when two rows share a key, the later row's id wins.
			for(ArticleHistory item : itemDao.queryForAll()){
				list.put(item.getArticleNo(), (long) item.getId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 既読のキーを追加する
	 * @return 行番号, 失敗時は-1
	 */
	public long insertItem(String key){
		ArticleHistory item = new ArticleHistory(key);
		try {
			itemDao.create(item);
			// The id is read after create because ORMLite writes the generated id back into the
			// object.
			return item.getId();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public void saveBcookei(String bcookie){
		try {
			// The first row is updated instead of inserting a new one, so this method never adds
			// more than one row.
			BCookei row = bcookeiDao.queryBuilder().queryForFirst();
			if(row == null){
				bcookeiDao.create(new BCookei(bcookie));
			}else{
				row.setBcookie(bcookie);
				bcookeiDao.update(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 保存されていない場合は空文字
	 */
	public String getBcookei(){
		try {
			BCookei row = bcookeiDao.queryBuilder().queryForFirst();
			if(row != null && row.getBcookie() != null){
				return row.getBcookie();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}
}
