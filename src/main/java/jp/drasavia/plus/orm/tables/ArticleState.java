/*
 * Defines the ORMLite table that holds per-article reading progress for each service: the key
 * columns, the title's display metadata, the reading position and percent, the update time and two
 * extra values. The uniqueCombo columns serviceCode, titleNo and articleNo form a joint uniqueness
 * constraint when ORMLite creates the table, so each service can hold only one row per article.
 * locationId is an ordinary column here, which gives one stored position per article, whereas
 * StoreNovelArticleState adds locationId to its key. The plain getters and setters carry the field
 * values unchanged.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * サービス毎に最後に記事を読んだ行番号などを記録するためのORMテーブル定義
 *
 */
@DatabaseTable
public class ArticleState {

    /**
     * The database assigns this id when a row is created; no setter exists for it.
     */
    @DatabaseField(generatedId=true)
    private int id;

    /**
     * Together with titleNo and articleNo, forms the unique key of a row.
     */
    @DatabaseField(uniqueCombo=true)
    private int serviceCode;

    @DatabaseField(uniqueCombo=true)
    private int titleNo;

    @DatabaseField(uniqueCombo=true)
    private int articleNo;

    @DatabaseField
    private String titleName;

    @DatabaseField
    private String authorName;

    @DatabaseField
    private String titleThumbnailPath;

    @DatabaseField
    private int state;
    
    /**
     * Not part of the unique key, so saving a new position overwrites this value instead of adding
     * a row.
     */
    @DatabaseField
    private int locationId;

    @DatabaseField
    private int percent;

    /**
     * Stored through ORMLite's default mapping for java.util.Date.
     */
    @DatabaseField
    private Date updatetime;

    @DatabaseField
    private boolean bcFlg;

    @DatabaseField
    private String novelEpubType;
    
    /**
     * ORMLite needs the no-argument constructor to build objects when it reads rows.
     */
    public ArticleState(){}

    public ArticleState(int serviceCode, int titleNo, int articleNo,
                        String titleName, String authorName, String titleThumbnailPath, int state, int locationId, int percent, Date updatetime, boolean bcFlg, String novelEpubType){
        this.serviceCode = serviceCode;
        this.titleNo = titleNo;
        this.articleNo = articleNo;
        this.titleName = titleName;
        this.authorName = authorName;
        this.titleThumbnailPath = titleThumbnailPath;
        this.state = state;
        this.locationId = locationId;
        this.percent = percent;
        this.updatetime = updatetime;
        this.bcFlg = bcFlg;
        this.novelEpubType = novelEpubType;
    }
    
    /**
     * Fills title, author and thumbnail with empty strings rather than null, for callers that know
     * only the progress values.
     */
    public ArticleState(int serviceCode, int titleNo, int articleNo, int state, int locationId, int percent, Date updatetime, boolean bcFlg, String novelEpubType){
    	this(serviceCode, titleNo, articleNo, "", "", "", state, locationId, percent, updatetime, bcFlg, novelEpubType);
	}

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getTitleNo() {
        return titleNo;
    }

    public void setTitleNo(int titleNo) {
        this.titleNo = titleNo;
    }

    public int getArticleNo() {
        return articleNo;
    }

    public void setArticleNo(int articleNo) {
        this.articleNo = articleNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
    public Date getUpdatetime() {
        return updatetime;
    }
    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getTitleThumbnailPath() {
        return titleThumbnailPath;
    }

    public void setTitleThumbnailPath(String titleThumbnailPath) {
        this.titleThumbnailPath = titleThumbnailPath;
    }

    public boolean isBcFlg() {
        return bcFlg;
    }

    public void setBcFlg(boolean bcFlg) {
        this.bcFlg = bcFlg;
    }

    public String getNovelEpubType() {
        return novelEpubType;
    }

    public void setNovelEpubType(String novelEpubType) {
        this.novelEpubType = novelEpubType;
    }

    /**
     * Prints only the key and progress fields; names, thumbnail, bcFlg and novelEpubType are left
     * out.
     */
    @Override
    public String toString() {
        return "titleNo : "+titleNo+",articleNo : "+articleNo+",state : "+state+",locationId : "+locationId+",percent : "+percent+",updatetime : "+updatetime;
    }
}
