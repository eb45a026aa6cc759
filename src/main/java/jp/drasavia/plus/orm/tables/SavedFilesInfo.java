/*
 * Defines an ORMLite table that stores a saved file's path with an expiration value in
 * milliseconds. pathFile is the only uniqueCombo column, so each path can appear only once.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 保存したファイルのパスと有効期限を記録するためのORMテーブル定義
 */
@DatabaseTable
public class SavedFilesInfo {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(uniqueCombo = true)
    private String pathFile;

    @DatabaseField
    private long expirationTimeMillis;

    public SavedFilesInfo() {
    }

    public SavedFilesInfo(String pathFile) {
        // Stores 0 as the expiration when none is given.
        this(pathFile, 0);
    }

    public SavedFilesInfo(String pathFile, long expirationTimeMillis) {
        this.pathFile = pathFile;
        this.expirationTimeMillis = expirationTimeMillis;
    }

    public String getpathFile() {
        return pathFile;
    }

    public long getExpirationTimeMillis() {
        return expirationTimeMillis;
    }

    @Override
    public String toString() {
        return "pathFile : " + pathFile + "," + "expirationTimeMillis : " + expirationTimeMillis;
    }
}
