package jp.drasavia.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 *　アーティクルステート
 *
 *
 */
@DatabaseTable
public class ArticleState{

	/**
	 * The database assigns id on insert. A new object keeps 0 until it is stored.
	 */
	@DatabaseField(generatedId=true)
	private int id;
	/**
	 * serviceCode, titleNo and articleNo together form one unique combination, so there is at most
	 * one state row per article per service. A second insert with the same three values fails the
	 * unique constraint.
	 */
	@DatabaseField(uniqueCombo=true)
	private int serviceCode;
	@DatabaseField(uniqueCombo=true)
	private int titleNo;
	@DatabaseField(uniqueCombo=true)
	private int articleNo;
	@DatabaseField
	private int state;			//ステート
	@DatabaseField
	private int locationId;	//該当箇所を示すlocalId
	@DatabaseField
	private int percent;		//％
	@DatabaseField
	private Date updatetime;	//更新日時

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows it reads.
	 */
	public ArticleState(){}
	/**
	 * @param serviceCode
	 * @param titleNo
	 * @param articleNo
	 * @param state
	 * @param locationId
	 * @param percent
	 * @param updatetime
	 */
	public ArticleState(int serviceCode, int titleNo, int articleNo, int state, int locationId, int percent, Date updatetime){
		this.serviceCode = serviceCode;
		this.titleNo = titleNo;
		this.articleNo = articleNo;
		this.state = state;
		this.locationId = locationId;
		this.percent = percent;
		this.updatetime = updatetime;
	}

	/**
	 * @return the articleNo
	 */
	public int getArticleNo(){
		return articleNo;
	}

	/**
	 * @return the locationId
	 */
	public int getLocationId(){
		return locationId;
	}

	/**
	 * @return the percent
	 */
	public int getPercent(){
		return percent;
	}

	/**
	 * @return the serviceCode
	 */
	public int getServiceCode(){
		return serviceCode;
	}

	/**
	 * @return the state
	 */
	public int getState(){
		return state;
	}

	/**
	 * @return the titleNo
	 */
	public int getTitleNo(){
		return titleNo;
	}

	/**
	 * @return the updatetime
	 */
	public Date getUpdatetime(){
		return updatetime;
	}

	/**
	 * @param articleNo the articleNo to set
	 */
	public void setArticleNo(int articleNo){
		this.articleNo = articleNo;
	}

	/**
	 * @param locationId the locationId to set
	 */
	public void setLocationId(int locationId){
		this.locationId = locationId;
	}

	/**
	 * @param percent the percent to set
	 */
	public void setPercent(int percent){
		this.percent = percent;
	}

	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(int serviceCode){
		this.serviceCode = serviceCode;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(int state){
		this.state = state;
	}

	/**
	 * @param titleNo the titleNo to set
	 */
	public void setTitleNo(int titleNo){
		this.titleNo = titleNo;
	}

	/**
	 * @param updatetime the updatetime to set
	 */
	public void setUpdatetime(Date updatetime){
		this.updatetime = updatetime;
	}

	@Override
	public String toString(){
		
		StringBuilder sb = new StringBuilder();
		
		// serviceCode and id are left out of this text, so two states that differ only in service
		// print the same.
		sb.append("titleNo : "+titleNo);
		sb.append(",articleNo : "+articleNo);
		sb.append(",state : "+state);
		sb.append(",locationId : "+locationId);
		sb.append(",percent : "+percent);
		sb.append(",updatetime : "+updatetime);
		
		return sb.toString();
		
	}

	
}
