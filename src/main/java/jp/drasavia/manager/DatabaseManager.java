package jp.drasavia.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's ORMLite database. A new database gets the create tables. An older one first gets the
 * ALTER queries tagged with a version above its own, then any of the upgrade tables it lacks.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

	/** One ALTER statement for a table, run on databases older than version. */
	public static class QueryAlterTable {
		public final Class<?> table;
		public final int version;
		public final String query;

		public QueryAlterTable(Class<?> table, int version, String query) {
			this.table = table;
			this.version = version;
			this.query = query;
		}
	}

	private static DatabaseManager ins;

	private final List<Class<?>> createTables;
	private final List<Class<?>> upgradeTables;
	private final List<QueryAlterTable> alterQueries;

	public static void init(Context context, String name, int version, List<Class<?>> createTables,
			List<Class<?>> upgradeTables, List<QueryAlterTable> alterQueries) {
		ins = new DatabaseManager(context, name, version, createTables, upgradeTables, alterQueries);
	}

	public static DatabaseManager getIns() {
		return ins;
	}

	private DatabaseManager(Context context, String name, int version, List<Class<?>> createTables,
			List<Class<?>> upgradeTables, List<QueryAlterTable> alterQueries) {
		super(context, name, null, version);
		this.createTables = createTables;
		this.upgradeTables = upgradeTables;
		this.alterQueries = alterQueries;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		for (Class<?> table : createTables) {
			try {
				TableUtils.createTable(connectionSource, table);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		for (QueryAlterTable alter : alterQueries) {
			if (alter.version <= oldVersion || alter.version > newVersion) continue;
			try {
				database.execSQL(alter.query);
			} catch (android.database.SQLException e) {
				// The table is missing (it is created below with every column) or has the column.
				e.printStackTrace();
			}
		}
		for (Class<?> table : upgradeTables) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, table);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
