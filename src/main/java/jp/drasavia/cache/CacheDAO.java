/*
 * Lazily created singleton over the ORMLite DAO for `CacheTable`, which maps cache keys to file
 * names. Both the insert and the lookup catch and print exceptions instead of propagating them.
 */
package jp.drasavia.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import jp.drasavia.manager.DatabaseManager;

public class CacheDAO {
	static private CacheDAO instance = null;
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	static public synchronized CacheDAO getIns()
	{
		if(instance == null)
		{
			instance = new CacheDAO();
		}
		return instance;
	}
	
	/**
	 * Stays null if the DAO lookup fails. Later calls then throw `NullPointerException`, which
	 * their catch blocks print.
	 */
	public Dao<CacheTable ,Long> dao;

	public CacheDAO()
	{
		try {
			dao = DatabaseManager.getIns().getDao(CacheTable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * キーとキャッシュファイル名を保存する
	 * 
	 * @brief
	 * @param key
	 * @param name
	 */
	public void insertCacheFileName(String key ,String name){
		CacheTable table = new CacheTable(key, name);

		try {
			// No uniqueness check here, so inserting an existing key adds another row.
			dao.create(table);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 指定したキーのキャッシュファイル名を取得する
	 * 
	 * @brief データ取得
	 * @param key
	 * @return
	 */
	public String getCacheFileName(String key ) {
		CacheTable result = null;
		try {
			QueryBuilder<CacheTable, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.where()
			.eq("key", key);
			PreparedQuery<CacheTable> query = queryBuilder.prepare();
			// Returns the first matching row, or null when the key has no row.
			result = dao.queryForFirst(query);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null both when the key is absent and when the query threw.
		return result != null ? result.getFileName() : null;
	}
}
