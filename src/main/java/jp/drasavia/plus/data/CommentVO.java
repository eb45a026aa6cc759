/*
 * Holds one comment read from its JSON object. The required keys fill the fields in order, while
 * time and self are read only when present.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1つのコメントのデータ構造
 *
 */
public class CommentVO extends BaseVO {
	public String pathThumbnail = "";
	public String modifyDate = "";
	public String text = "";
	public String nickname = "";
	public int goodCount = 0;
	public int commentNo = 0;
	public int userNo = 0;
	public int time = 0;
	public boolean isSelf = false;
	
	public CommentVO(JSONObject jsonobject){
		super();
		try {
			this.pathThumbnail = jsonobject.getString("imgUrl");
			this.modifyDate = jsonobject.getString("date");
			this.text = jsonobject.getString("commentText");
			this.nickname = jsonobject.getString("nickname");
			this.goodCount = jsonobject.getInt("goodCnt");
			this.commentNo = jsonobject.getInt("commentNo");
			this.userNo = jsonobject.getInt("userNo");
			if(jsonobject.has("time")){
				this.time = jsonobject.getInt("time");
			}
			if(jsonobject.has("self")){
				this.isSelf = jsonobject.getBoolean("self");
			}
		} catch (JSONException e) {
			// A missing or mistyped required key stops reading at that point, so later fields keep
			// their defaults. For example, without "nickname", goodCount, commentNo and userNo
			// stay 0.
			e.printStackTrace();
		}
	}
}
