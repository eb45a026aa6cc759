/*
 * Defines an ORMLite table of read articles. Each row holds a service code; title, volume and
 * article numbers; names and thumbnail strings; the author; a Y/N flag; and a modification date,
 * plus an id the database generates. Values are set through the full constructor, and the class
 * has no setters. Getters cover the descriptive fields but not id, ynFlag or modiDate.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 最近読んだ記事の履歴を記録するためのORMテーブル定義
 */
@DatabaseTable
public class ArticleReadHistory {

    /**
     * Long rather than long, so an unsaved row has a null id until ORMLite assigns one on insert.
     */
    @DatabaseField(generatedId=true)
    private Long id;

    @DatabaseField
    private int serviceCode;

    @DatabaseField
    private int titleNo;

    @DatabaseField
    private int volumeNo;

    @DatabaseField
    private String titleName;

    @DatabaseField
    private String titleThumnail;

    @DatabaseField
    private int articleNo;

    @DatabaseField
    private String articleName;

    @DatabaseField
    private String articleThumnail;

    @DatabaseField
    private String authorName;

    /**
     * "Y" or "N"; DetailMainActivity stores "N".
     */
    @DatabaseField
    private String ynFlag;

    @DatabaseField
    private Date modiDate;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public ArticleReadHistory(){}

    /**
     * The arguments follow the field order, and each is stored as given without checks.
     */
    public ArticleReadHistory(int serviceCode, int titleNo, int volumeNo, String titleName, String titleThumnail,
            int articleNo, String articleName, String articleThumnail, String authorName, String ynFlag, Date modiDate){
        this.serviceCode = serviceCode;
        this.titleNo = titleNo;
        this.volumeNo = volumeNo;
        this.titleName = titleName;
        this.titleThumnail = titleThumnail;
        this.articleNo = articleNo;
        this.articleName = articleName;
        this.articleThumnail = articleThumnail;
        this.authorName = authorName;
        this.ynFlag = ynFlag;
        this.modiDate = modiDate;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public int getTitleNo() {
        return titleNo;
    }

    public int getVolumeNo() {
        return volumeNo;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getTitleThumnail() {
        return titleThumnail;
    }

    public int getArticleNo() {
        return articleNo;
    }

    public String getArticleName() {
        return articleName;
    }

    public String getArticleThumnail() {
        return articleThumnail;
    }

    public String getAuthorName() {
        return authorName;
    }
}
