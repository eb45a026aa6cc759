/*
 * Builds an old database by hand: an articlestate table without the newer columns, saved at
 * version 8. It then opens the file through DatabaseManager with DatabaseInfo's version and table
 * lists, and checks that the columns and every upgrade table are present.
 */
package jp.drasavia.manager;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.orm.DatabaseInfo;
import stubdevice.DeviceRunner;

/** An installed database of an older version is brought up to DatabaseInfo's version. */
@RunWith(DeviceRunner.class)
public class DatabaseManagerTest {

	private static List<String> names(SQLiteDatabase db, String sql) {
		List<String> out = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) out.add(c.getString(c.getColumnIndex("name")).toLowerCase());
		}
		return out;
	}

	@Test
	public void upgradeAltersOldTablesAndAddsMissingOnes() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = app.openOrCreateDatabase("old.db", 0, null);
		old.execSQL("CREATE TABLE `articlestate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serviceCode` INTEGER, `titleNo` INTEGER,"
				+ " `articleNo` INTEGER, `state` INTEGER, `locationId` INTEGER, `percent` INTEGER, `updatetime` VARCHAR)");
		old.setVersion(8);
		// Closed so DatabaseManager opens the file itself and finds version 8.
		old.close();

		DatabaseManager.init(app, "old.db", DatabaseInfo.DATABASE_VERSION, DatabaseInfo.getCreateTables(),
				DatabaseInfo.getUpgradeTables(), DatabaseInfo.getAlterTableQuery());
		SQLiteDatabase db = DatabaseManager.getIns().getWritableDatabase();

		List<String> columns = names(db, "PRAGMA table_info(`articlestate`)");
		// These are the five columns absent from the CREATE above.
		for (String added : new String[]{"titlename", "authorname", "titlethumbnailpath", "bcflg", "novelepubtype"}) {
			assertTrue(added + " in " + columns, columns.contains(added));
		}
		List<String> tables = names(db, "SELECT name FROM sqlite_master WHERE type = 'table'");
		for (Class<?> table : DatabaseInfo.getUpgradeTables()) {
			assertTrue(table.getSimpleName(), tables.contains(table.getSimpleName().toLowerCase()));
		}
	}
}
