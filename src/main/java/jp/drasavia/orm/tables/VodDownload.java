package jp.drasavia.orm.tables;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * 動画ダウンロード管理テーブル
 * 
 *
 */
public class VodDownload {

	@DatabaseField(generatedId=true)
	private Long		id;
	
	/**
	 * channelNo, mediaNo and contentNo together must be unique, so one content item is recorded
	 * once. A second row with the same three values fails.
	 */
	@DatabaseField(uniqueCombo=true)
	private int			channelNo;					//チャンネルコード
	
	@DatabaseField(uniqueCombo=true)
	private int			mediaNo;					//メディアコード
	
	@DatabaseField(uniqueCombo=true)
	private int 		contentNo;					//コンテンツID
	
	@DatabaseField
	private String		vodThumnailPath;				//サムネイル画像パス
	
	@DatabaseField
	private String		vodPath;					//動画パス
	
	@DatabaseField
	private String		contentName;				//コンテンツ名
	
	@DatabaseField
	private Date		downloadDt;					//ダウンロード実効日時
	
	/**
	 * Unlike downloadDt, this is stored as a plain long rather than a Date.
	 */
	@DatabaseField
	private long		deleteDtLong;				//削除日時
	
	
	/**
	 * ORMLite needs this no-argument constructor to build objects from rows.
	 */
	public VodDownload(){
		
	}

	/**
	 * @param channelNo
	 * @param mediaNo
	 * @param contentNo
	 * @param vodThumnailPath
	 * @param vodPath
	 * @param contentName
	 * @param downloadDt
	 * @param deleteDtLong
	 */
	public VodDownload(int channelNo, int mediaNo, int contentNo, String vodThumnailPath, String vodPath, String contentName, Date downloadDt, long deleteDtLong) {
		super();
		this.channelNo = channelNo;
		this.mediaNo = mediaNo;
		this.contentNo = contentNo;
		this.vodThumnailPath = vodThumnailPath;
		this.vodPath = vodPath;
		this.contentName = contentName;
		this.downloadDt = downloadDt;
		this.deleteDtLong = deleteDtLong;
	}

	/**
	 * @return channelNo
	 */
	public int getChannelNo() {
		return channelNo;
	}

	/**
	 * @return contentNo
	 */
	public int getContentNo() {
		return contentNo;
	}

	/**
	 * @return deleteDtLong
	 */
	public long getDeleteDtLong() {
		return deleteDtLong;
	}

	/**
	 * @return mediaNo
	 */
	public int getMediaNo() {
		return mediaNo;
	}

	/**
	 * @return vodPath
	 */
	public String getVodPath() {
		return vodPath;
	}


}
