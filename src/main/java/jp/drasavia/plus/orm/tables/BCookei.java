/*
 * A table with one string column plus a generated int id. NewItemDAO reads and rewrites its first
 * row.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * NClickのbcookieを保存するためのORMテーブル定義
 */
@DatabaseTable
public class BCookei {

    /**
     * Stays 0 until ORMLite fills it in on insert.
     */
    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField
    private String bcookie;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public BCookei(){}

    public BCookei(String bcookie){
        this.bcookie = bcookie;
    }

    public String getBcookie() {
        return bcookie;
    }

    public void setBcookie(String bcookie) {
        this.bcookie = bcookie;
    }
}
