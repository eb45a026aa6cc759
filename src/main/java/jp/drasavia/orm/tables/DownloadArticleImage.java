/*
 * Describes one downloaded article image row for ORMLite, with each @DatabaseField member mapped
 * to a column and read or written through plain getters and setters. No uniqueCombo is declared
 * here, so several rows may share the same titleNo and articleNo.
 */
package jp.drasavia.orm.tables;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DownloadArticleImage{

	/**
	 * Boxed Long, so an unsaved object holds null until ORMLite fills in the database-generated
	 * key when the row is created; setId lets a caller point the object at an existing row.
	 */
	@DatabaseField(generatedId=true)
	private Long		id;
	@DatabaseField
	private int			titleNo;
	@DatabaseField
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
	 * @param downloadDt
	 */
	public void setDownloadDt(Date downloadDt){
		this.downloadDt = downloadDt;
	}


	/**
	 * @param id
	 */
	public void setId(Long id){
		this.id = id;
	}


	/**
	 * @param titleNo
	 */
	public void setTitleNo(int titleNo){
		this.titleNo = titleNo;
	}

}
