/*
 * Reads one best challenge feature from a JSON object: its text fields, banner paths, three
 * thumbnails, phase, linked feature number and novel flag. From these it derives the isNew,
 * isNovel and isAnnouncePhase checks.
 */
package jp.drasavia.plus.data;

import java.io.Serializable;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestChallengeFeatureVO extends BaseVO implements Serializable{
	private static final long serialVersionUID = 1L;

	private static final int ANNOUNCE_PHASE = 3;

	public String title = "";
	public String desc = "";
	public String term = "";
	/**
	 * Stays -1 when title, desc or term fails before featureNo is read.
	 */
	public int featureNo = -1;
	public String thumbnailpath1 = "";
	public String thumbnailpath2 = "";
	public String thumbnailpath3 = "";
	public String bannerSmallPath = "";
	public String bannerLargePath = "";
	public boolean isNew = false;
	public String tag = "";
	public String resultUrl = "";
	public String pageTitle = "";
	/** 発表時は3 */
	public int phase;
	/** The linked feature of the other kind (comic or novel); 0 when there is none. */
	public int extraFeatureNo;
	private boolean novel;

	public BestChallengeFeatureVO(JSONObject jsonobject){
		DebugUtil.v("BestChallengeFeatureVO parsing");
		try{
			// The first key that throws ends parsing, so every field below it keeps its default.
			this.title = jsonobject.getString("title");
			this.desc = jsonobject.getString("desc");
			this.term = jsonobject.getString("term");
			this.featureNo = jsonobject.getInt("featureNo");
			this.bannerSmallPath = jsonobject.getString("sImgUrl");
			this.bannerLargePath = jsonobject.getString("lImgUrl");
			this.tag = this.getString(jsonobject, "tag", "");
			this.phase = this.getInt(jsonobject, "phase");
			this.resultUrl = this.getString(jsonobject, "resultUrl", "");
			this.pageTitle = this.getString(jsonobject, "pageTitle", "");
			this.extraFeatureNo = this.getInt(jsonobject, "extraFeatureNo");
			// Only the exact string Y marks a novel feature.
			this.novel = "Y".equals(this.getString(jsonobject, "novelFlg"));
			// The field takes the result of the private check, which is true only for featureNo 1.
			this.isNew = this.isNew();
			// thm needs at least three entries; with two, thumbnailpath1 and thumbnailpath2 are
			// set and thumbnailpath3 stays empty.
			JSONArray imgarray = jsonobject.getJSONArray("thm");
			this.thumbnailpath1 = imgarray.getString(0);
			this.thumbnailpath2 = imgarray.getString(1);
			this.thumbnailpath3 = imgarray.getString(2);
		}catch(JSONException e){
			DebugUtil.v(e);
			e.printStackTrace();
		}
	}
	/**
	 * 特集番号が1かどうかの判定
	 */
	private boolean isNew(){
		return this.featureNo==1;
	}
	/**
	 * 賞発表中判定
	 */
	public boolean isNovel(){
		return novel;
	}

	/**
	 * True only when phase equals ANNOUNCE_PHASE, which is 3.
	 */
	public boolean isAnnouncePhase(){
		return this.phase == ANNOUNCE_PHASE;
	}
}
