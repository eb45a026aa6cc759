/*
 * Robolectric creates the manifest's DrasaviaApplication before the test. The test opens its
 * database file read-only, lists the tables from sqlite_master and checks each class in
 * getCreateTables by its lowercased simple name. It then compares Constant.AES_KEY with the
 * aes_key string resource.
 */
package jp.drasavia.plus.core;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import stubdevice.DeviceRunner;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.orm.DatabaseInfo;

/** The Application starts with the real classes, and its database then holds the tables that DatabaseInfo lists. */
@RunWith(DeviceRunner.class)
public class DrasaviaApplicationTest {

	@Test
	public void onCreateBuildsTheDatabase() {
		DrasaviaApplication app = (DrasaviaApplication) RuntimeEnvironment.getApplication();
		assertTrue(DrasaviaApplication.getIns() == app);
		// Opened read-only, so the check cannot change the file the application built.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DatabaseInfo.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> tables = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
			while (c.moveToNext()) tables.add(c.getString(0));
		}
		for (Class<?> table : DatabaseInfo.getCreateTables()) {
			assertTrue(table.getSimpleName() + " in " + tables, tables.contains(table.getSimpleName().toLowerCase()));
		}
		// The constant and the resource must hold the same text.
		assertTrue(Constant.AES_KEY.equals(app.getString(jp.drasavia.plus.R.string.aes_key)));
	}
}
