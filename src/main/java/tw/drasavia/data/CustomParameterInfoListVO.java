/*
 * Holds comment, favorite and bookmark counts, a user number and a modification time read from a
 * JSON response. The String constructor hands the text to the base class's setJSON. parse
 * overrides a base-class method and reads the five values from the response's "data" object. The
 * setters let callers change the values afterwards.
 */
package tw.drasavia.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

public class CustomParameterInfoListVO extends BaseVO{
	
	private int commentCnt = 0;
	private int favoriteCnt = 0;
	private int bookmarkCnt = 0;
	private long userNo = 0;
	private Object modiDt = null;
	
	public CustomParameterInfoListVO(){}
	
	public CustomParameterInfoListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse(){
		DebugUtil.v("CustomParameterInfoListVO parsing");
		if(this.jsonobject.has("data")){
			try {
				// Replacing jsonobject means later reads see only the data object. A missing key
				// throws and is caught, so fields read before it keep their new values and the
				// rest keep their defaults.
				this.jsonobject = this.jsonobject.getJSONObject("data");

				if(this.jsonobject != null){
					this.commentCnt = this.jsonobject.getInt("commentCnt");
					this.favoriteCnt = this.jsonobject.getInt("favoriteCnt");
					this.bookmarkCnt = this.jsonobject.getInt("bookmarkCnt");
					this.userNo = this.jsonobject.getLong("userNo");
					this.modiDt = this.jsonobject.getString("modiDt");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getCommentCnt() {
		return commentCnt;
	}

	public void setCommentCnt(int commentCnt) {
		this.commentCnt = commentCnt;
	}

	public int getFavoriteCnt() {
		return favoriteCnt;
	}

	public void setFavoriteCnt(int favoriteCnt) {
		this.favoriteCnt = favoriteCnt;
	}

	public int getBookmarkCnt() {
		return bookmarkCnt;
	}

	public void setBookmarkCnt(int bookmarkCnt) {
		this.bookmarkCnt = bookmarkCnt;
	}

	public long getUserNo() {
		return userNo;
	}

	public void setUserNo(long userNo) {
		this.userNo = userNo;
	}

	public Object getModiDt() {
		return modiDt;
	}

	public void setModiDt(Object modiDt) {
		this.modiDt = modiDt;
	}
}
