/*
 * ORMLite-mapped row that pairs a cache key with the name of the file holding its data.
 */
package jp.drasavia.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * キャッシュのキーとファイル名の対応テーブル
 */
@DatabaseTable
public class CacheTable {
    /**
     * ORMLite generates this id when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    /**
     * The database index on key speeds up queries by key.
     */
    @DatabaseField(index = true)
    private String key;
    @DatabaseField
    private String fileName;

    /**
     * No-argument constructor that ORMLite needs to build the rows it reads back.
     */
    CacheTable() {
    }

    public CacheTable(String key, String fileName) {
        this.key = key;
        this.fileName = fileName;
    }

    public String getKey() {
        return key;
    }

    public String getFileName() {
        return fileName;
    }
}
