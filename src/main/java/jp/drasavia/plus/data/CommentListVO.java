/*
 * Parses one page of comments for an article: paging numbers, the auth and permission flags, and
 * the "list" array, which becomes a CommentVO array. The getters expose these after parsing.
 * cmtapprove and cmtenable default to true when their keys are absent.
 */
package jp.drasavia.plus.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

/**
 * コメントリストのデータ構造
 *
 */
public class CommentListVO extends BaseVO {	
	private String serverDate = "";
	private int totalPageCnt = 0;
	private int currentPageNo = 0;
	private int currentPageCnt = 0;
	private int totalCnt = 0;
	private int lastcommentno;
	private int reqcommentno;
	/**
	 * Holds the raw "authChk" string, which is "N" until parsed.
	 */
	private String chkAuth = "N";
	private boolean moreData = false;
	/** Comments are open for this article ("cmtapprove" Y, the default). */
	private boolean cmtapprove = true;
	/** The user may still write here ("cmtenable" Y, the default). */
	public boolean cmtenable = true;
	private CommentVO[] listComment;
	
	public CommentListVO(){
		super();
	}
	
	public CommentListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse() {
		DebugUtil.v("CommentListVO parsing");
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				//サーバー時間
				this.serverDate = jsonobject.getString("serverDate");
				//総ページ数
				this.totalPageCnt = jsonobject.getInt("totalPageCnt");
				//現在ページの番号
				this.currentPageNo = jsonobject.getInt("currentPageNo");
				// 認証確認
				this.chkAuth = jsonobject.getString("authChk");
				//合計コメント数
				this.totalCnt = jsonobject.getInt("totalCnt");
				// 次のデータがあるかどうか
				this.moreData = "Y".equals(jsonobject.getString("moreData"));
				this.cmtapprove = "Y".equals(jsonobject.optString("cmtapprove", "Y"));
				this.cmtenable = "Y".equals(jsonobject.optString("cmtenable", "Y"));
				this.lastcommentno = jsonobject.getInt("lastCommentNo");
				this.reqcommentno = jsonobject.getInt("reqCommentNo");
				// The required keys are read before the list, so if any of them is missing the
				// whole list is skipped and listComment stays null.
				jsonarray = jsonobject.getJSONArray("list");
				listComment = new CommentVO[jsonarray.length()];
				for(int i = 0; i < jsonarray.length(); i++){
					listComment[i] = new CommentVO(jsonarray.getJSONObject(i));
				}
				// Count of comments on this page, e.g. 20 entries give 20; getCommentVO accepts
				// indexes below this count.
				currentPageCnt = jsonarray.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getChkAuth(){
		return chkAuth;
	}
	
	public int getTotalCount(){
		return totalCnt;
	}
	
	public int getTotalPageCount(){
		return totalPageCnt;
	}
	
	public int getCurrentPageCount(){
		return currentPageCnt;
	}
	
	public int getCurrentPageNo(){
		return currentPageNo;
	}
	
	public CommentVO getCommentVO(int index){
		// Throws if called before a successful parse, because listComment is then null.
		return listComment[index];
	}
	
	public boolean isCmtapprove(){
		return cmtapprove;
	}

	public boolean isMoreData(){
		return moreData;
	}
	
	public int getLastcommentno(){
		return this.lastcommentno;
	}
	
	public int getReqcommentno(){
		return this.reqcommentno;
	}

}
