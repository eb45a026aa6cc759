/*
 * Parses a page of a user's comment history into CommentHistoryInfo records appended to
 * commentHistoryList. The page totals from the "data" object are copied onto every record. addAll
 * merges another parsed page into this one, so several pages can be collected in a single list.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

public class CommentHistoryInfoListVO extends BaseVO {
	public ArrayList<CommentHistoryInfo> commentHistoryList = new ArrayList<CommentHistoryInfo>();
	
	public CommentHistoryInfoListVO(){
		super();
	}
	
	public CommentHistoryInfoListVO(String json){
		super.setJSON(json);
	}

	/** The comments of the user userId. */
	public CommentHistoryInfoListVO(String json, long userId){
		// userId is assigned before setJSON, so it is already set if the base class calls parse()
		// during that call.
		this.userId = userId;
		super.setJSON(json);
	}

	public long userId;
	
	@Override
	protected void parse(){
		DebugUtil.v("MyCommentHistoryInfoListVO parsing");
		if(jsonobject.has("data")){
			try {
				
				jsonobject = jsonobject.getJSONObject("data");
				jsonarray = jsonobject.getJSONArray("list");
				// The page totals use getInt, so a response missing them fails before any record
				// is added.
				int totalPageCnt = jsonobject.getInt("totalPageCnt");
				int currentPage = jsonobject.getInt("currentPageNo");
				for(int i = 0; i < jsonarray.length(); i++){
					CommentHistoryInfo info = new CommentHistoryInfo();
					JSONObject localJsonobject = jsonarray.getJSONObject(i);
					
					info.totalPageCnt = totalPageCnt;
					info.currentPageNo = currentPage;
					info.commentText = localJsonobject.getString("commentText");
					info.comicTitle = localJsonobject.getString("titlename");					
					info.commentDate = localJsonobject.getString("date");
					info.goodCount = localJsonobject.getInt("goodCnt");
					info.storyTitle = localJsonobject.getString("articlename");
					info.commentIcon = localJsonobject.getString("imgUrl");
					info.articleId = localJsonobject.getInt("articleNo");
					info.titleNo = localJsonobject.getInt("titleNo");
					info.nickName = localJsonobject.getString("nickname");
					// Official only when level is exactly "TLEV01".
					info.isOfficial = "TLEV01".equals(localJsonobject.getString("level"));
					// Optional keys: commentNo defaults to 0 and ownerService to "C", so a comment
					// counts as a comic comment when the key is absent. appignoreflg defaults to
					// false and valid to true.
					info.commentNo = localJsonobject.optInt("commentNo");
					info.ownerService = localJsonobject.optString("ownerService", "C");
					info.isMangaComment = "C".equals(info.ownerService);
					info.isAppignoreflg = "Y".equals(localJsonobject.optString("appignoreflg"));
					info.valid = "Y".equals(localJsonobject.optString("valid", "Y"));
					commentHistoryList.add(info);
				}
			} catch (Exception e) {
				// A failure partway through keeps the records added before it and drops the rest
				// of the page.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * An inner (non-static) class, so each record holds a reference to the list object that
	 * created it.
	 */
	public class CommentHistoryInfo{
		public int totalPageCnt;  	//総ページ数
		public int currentPageNo;	//現在ページ
		public String commentText;  //コメント内容
		public String comicTitle;  	//タイトル名
		public String commentDate;  //コメントが登録された時
		public int goodCount;  		//いいね数
		public String storyTitle;	//話タイトルの
		public String commentIcon;  //コメントの画像			
		public int articleId;       //整数型の話番号（“articleNo”値）
		public int titleNo; 		//整数型の作品番号（“titleNo”値）		
		public String nickName;
		public boolean isOfficial;
		public int commentNo;
		/** "C": a comment on a comic, "N": on a novel. */
		public String ownerService;
		public boolean isMangaComment;
		/** The title is not shown in the app (web only). */
		public boolean isAppignoreflg;
		/** false once the comment was removed. */
		public boolean valid;
	}
	
	/**
	 * Appends the other object's records in order; duplicates are not filtered, and the other list
	 * is left unchanged.
	 */
	public void addAll(CommentHistoryInfoListVO list){
		this.commentHistoryList.addAll(list.commentHistoryList);
	}
	
}
