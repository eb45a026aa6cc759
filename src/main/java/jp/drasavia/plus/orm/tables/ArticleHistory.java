/*
 * Defines an ORMLite table that records article numbers as strings, one row each, under an id the
 * database generates on insert.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 記事番号の履歴を記録するためのORMテーブル定義
 *
 */
@DatabaseTable
public class ArticleHistory {

    @DatabaseField(generatedId=true)
    private int id;

    @DatabaseField
    private String articleNo;
    
	/**
	 * ORMLite needs the no-argument constructor to build objects when it reads rows.
	 */
	public ArticleHistory(){}

    public ArticleHistory(String articleNo){
        this.articleNo = articleNo;
    }
    
    public ArticleHistory(int id, String articleNo){
    	this.id = id;
    	this.articleNo = articleNo;
    }

    public int getId() {
        return id;
    }
    
    public String getArticleNo() {
        return articleNo;
    }
    
    public void setArticleNo(String articleNo) {
    	this.articleNo = articleNo;
    }
    

    @Override
    public String toString() {
        return "id : "+id+",articleNo : "+articleNo;
    }
}
