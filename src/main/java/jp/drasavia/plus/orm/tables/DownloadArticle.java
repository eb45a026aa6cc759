/*
 * Records one downloaded article for ORMLite under the @DatabaseTable mapping: the title's name,
 * articleThm, the article's name, the local image path and the download time, keyed by a generated
 * id. Callers build a row through the setters and read it back through the getters, and the pair
 * of title and article numbers identifies which article the row belongs to.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 画像ダウンロード管理テーブル
 *
 */
@DatabaseTable
public class DownloadArticle{

	/**
	 * Null until ORMLite stores the generated key on insert, which is why the boxed Long is used
	 * rather than a primitive.
	 */
	@DatabaseField(generatedId=true)
	private Long			id;
	@DatabaseField
	private String		titleName;
	@DatabaseField
	private String		articleThm;
	/**
	 * titleNo and articleNo share one uniqueCombo, so the database rejects a second row with the
	 * same pair, for example title 12 with article 3 twice, while either number alone may repeat.
	 */
	@DatabaseField(uniqueCombo=true)
	private int			titleNo;
	@DatabaseField(uniqueCombo=true)
	private int			articleNo;
	@DatabaseField
	private String		articleName;
	@DatabaseField
	private String		articleImagePath;
	@DatabaseField
	private Date		downloadDt;


	/**
	 * @return articleImagePath
	 */
	public String getArticleImagePath(){
		return articleImagePath;
	}


	/**
	 * @return articleName
	 */
	public String getArticleName(){
		return articleName;
	}


	/**
	 * @return articleNo
	 */
	public int getArticleNo(){
		return articleNo;
	}


	/**
	 * @return articleThm
	 */
	public String getArticleThm(){
		return articleThm;
	}


	/**
	 * @return downloadDt
	 */
	public Date getDownloadDt(){
		return downloadDt;
	}


	/**
	 * @return id
	 */
	public Long getId(){
		return id;
	}


	/**
	 * @return titleName
	 */
	public String getTitleName(){
		return titleName;
	}


	/**
	 * @return titleNo
	 */
	public int getTitleNo(){
		return titleNo;
	}


	/**
	 * @param articleImagePath
	 */
	public void setArticleImagePath(String articleImagePath){
		this.articleImagePath = articleImagePath;
	}


	/**
	 * @param articleName
	 */
	public void setArticleName(String articleName){
		this.articleName = articleName;
	}


	/**
	 * @param articleNo
	 */
	public void setArticleNo(int articleNo){
		this.articleNo = articleNo;
	}


	/**
	 * @param articleThm
	 */
	public void setArticleThm(String articleThm){
		this.articleThm = articleThm;
	}


	/**
	 * @param downloadDt
	 */
	public void setDownloadDt(Date downloadDt){
		this.downloadDt = downloadDt;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(Long id){
		this.id = id;
	}


	/**
	 * @param titleName
	 */
	public void setTitleName(String titleName){
		this.titleName = titleName;
	}


	/**
	 * @param titleNo
	 */
	public void setTitleNo(int titleNo){
		this.titleNo = titleNo;
	}

}
