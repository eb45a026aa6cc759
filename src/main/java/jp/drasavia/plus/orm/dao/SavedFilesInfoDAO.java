/*
 * Keeps one SavedFilesInfo row per file path, holding the time in milliseconds after which that
 * file may be removed. renewFilePath replaces a path's row and removeFilePath drops it. clearFiles
 * deletes both the file on disk and its row once that time has passed.
 */
package jp.drasavia.plus.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.SavedFilesInfo;

/**
 * Saved files with an expiry time. clearFiles deletes the files whose time has passed.
 */
public class SavedFilesInfoDAO {
	private static SavedFilesInfoDAO instance;

	public static synchronized SavedFilesInfoDAO getIns() {
		if (instance == null) {
			instance = new SavedFilesInfoDAO();
		}
		return instance;
	}

	/**
	 * Drops the singleton, so the next getIns builds a new DAO.
	 */
	public static synchronized void destory() {
		instance = null;
	}

	public Dao<SavedFilesInfo, Integer> dao;

	private SavedFilesInfoDAO() {
		try {
			this.dao = DatabaseManager.getIns().getDao(SavedFilesInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ファイルの有効期限を登録・更新する
	 */
	public void renewFilePath(String pathFile, long expirationTimeMillis) {
		// Deleting first means that renewing a path replaces its row rather than adding a second
		// one.
		removeFilePath(pathFile);
		try {
			dao.create(new SavedFilesInfo(pathFile, expirationTimeMillis));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 記録だけを削除する (ファイルは残る)
	 */
	public void removeFilePath(String pathFile) {
		try {
			DeleteBuilder<SavedFilesInfo, Integer> db = dao.deleteBuilder();
			// SelectArg passes the path as a bound argument, so quotes or other characters in it
			// do not break the SQL.
			db.where().eq("pathFile", new SelectArg(pathFile));
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 期限切れのファイルと記録を削除する
	 */
	public void clearFiles() throws SQLException {
		List<SavedFilesInfo> list = dao.queryBuilder().where().lt("expirationTimeMillis", System.currentTimeMillis()).query();
		for (SavedFilesInfo info : list) {
			// The row is deleted whatever File.delete returns.
			new File(info.getpathFile()).delete();
			dao.delete(info);
		}
	}
}
