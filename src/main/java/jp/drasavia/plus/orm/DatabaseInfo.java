/*
 * Holds the static schema description of the local SQLite database: its file name and version, the
 * entity classes to create or upgrade, and versioned ALTER TABLE statements for ArticleState. Each
 * getter builds a new list on every call.
 */
package jp.drasavia.plus.orm;

import java.util.ArrayList;

import jp.drasavia.cache.CacheTable;
import jp.drasavia.manager.DatabaseManager.QueryAlterTable;
import jp.drasavia.plus.orm.tables.ArticleHistory;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.BCookei;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.orm.tables.SavedFilesInfo;
import jp.drasavia.plus.orm.tables.StoreNovelArticleState;

public class DatabaseInfo {

	public static final String DATABASE_NAME = "comicodb.db";
	public static final int DATABASE_VERSION = 12;
	public static ArrayList<Class<?>> create_table;
	public static ArrayList<Class<?>> update_table;
	static{
		create_table = new ArrayList<Class<?>>();
		update_table = new ArrayList<Class<?>>();
	}

	/**
	 * Returns a new list in the declared order, so a caller can modify it without affecting later
	 * calls.
	 */
	public static ArrayList<Class<?>> getCreateTables(){
		ArrayList<Class<?>> cls = new ArrayList<Class<?>>();
		cls.add(DownloadArticle.class);
		cls.add(ArticleState.class);
		cls.add(ArticleHistory.class);
		cls.add(BCookei.class);
		cls.add(SavedFilesInfo.class);
		cls.add(ArticleReadHistory.class);
		cls.add(StoreNovelArticleState.class);
		cls.add(CacheTable.class);
		return cls;
	}

	/**
	 * Contains the same classes as getCreateTables except DownloadArticle, listed in a different
	 * order.
	 */
	public static ArrayList<Class<?>> getUpgradeTables(){
		ArrayList<Class<?>> cls = new ArrayList<Class<?>>();
		cls.add(ArticleHistory.class);
		cls.add(BCookei.class);
		cls.add(SavedFilesInfo.class);
		cls.add(ArticleReadHistory.class);
		cls.add(ArticleState.class);
		cls.add(StoreNovelArticleState.class);
		cls.add(CacheTable.class);
		return cls;
	}


	//AlterTableを追加したい時はここにバージョンとSQLを追加してしまいましょう。
	public static ArrayList<QueryAlterTable> getAlterTableQuery(){
		// Each entry ties one column-adding statement to the ArticleState class and a schema
		// version. Four columns are tagged 9 and novelEpubType is tagged 11, and every new column
		// needs its own entry.
		ArrayList<QueryAlterTable> cls = new ArrayList<QueryAlterTable>();
		//・v9あたりからのDATABASEバージョンアップ
		cls.add(new QueryAlterTable(ArticleState.class, 9, "ALTER TABLE `ArticleState` ADD COLUMN titleName VARCHAR"));
		cls.add(new QueryAlterTable(ArticleState.class, 9, "ALTER TABLE `ArticleState` ADD COLUMN authorName VARCHAR"));
		cls.add(new QueryAlterTable(ArticleState.class, 9, "ALTER TABLE `ArticleState` ADD COLUMN titleThumbnailPath VARCHAR"));
		cls.add(new QueryAlterTable(ArticleState.class, 9, "ALTER TABLE `ArticleState` ADD COLUMN bcFlg BOOLEAN"));
		cls.add(new QueryAlterTable(ArticleState.class, 11, "ALTER TABLE `ArticleState` ADD COLUMN novelEpubType VARCHAR"));

		return cls;

	}



}
