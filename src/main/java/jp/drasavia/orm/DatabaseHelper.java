/*
 * Opens the SQLite database file at schema version 1 through OrmLite and, when the file is first
 * created, creates the tables for DownloadArticle, ArticleState and VodDownload in that order.
 */
package jp.drasavia.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import jp.drasavia.util.Logger;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.orm.tables.VodDownload;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private final static String DATABASE_NAME  = "comicodb.db"; //DB名
	/**
	 * Android calls onUpgrade only when this number is raised above the version stored in an
	 * existing database file.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		// The null argument is the cursor factory, so SQLite's default cursors are used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		Logger.info("------ Create DataBaseu ------");
		try {

			/*
			 * テーブルを作成
			 */
			TableUtils.createTable(connectionSource, DownloadArticle.class);
			// If one createTable call throws, the tables after it are not created; the error is
			// only printed, and onCreate still returns normally.
			TableUtils.createTable(connectionSource, ArticleState.class);
			TableUtils.createTable(connectionSource, VodDownload.class); //ダウンロード
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

}
