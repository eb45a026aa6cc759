/*
 * Holds two separate article lists. parse fills an ArticleVO array from the "its" entries of a
 * response, building each with the "td" thumbnail prefix. setHistoryData converts locally stored
 * ArticleReadHistory rows into articleHistoryList. hasData and getTotalCount report only the
 * parsed array.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

public class HistoryListVO extends BaseVO{
	
	public HistoryListVO(){
	}
	public HistoryListVO(String s){
		super.setJSON(s);
	}
	
	private ArticleVO[] listArticle;
	/** Articles read on this device, newest first as the table gives them. */
	public List<ArticleVO> articleHistoryList = new ArrayList<ArticleVO>();
	
	private int totalListCount;
	private int totalCount;
	private String pathThumbnailDomain;
	
	{
		totalListCount = 0;
		totalCount = 0;
		pathThumbnailDomain = "http://thumb.comic.naver.com/webtoon";
	}
	@Override
	protected void parse() {

		DebugUtil.v("BookmarkListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject,"data");
				totalCount = jsonobject.getInt("tot")-1;
				jsonarray = jsonobject.getJSONArray("its");
				totalListCount = jsonarray.length();
				listArticle = new ArticleVO[totalListCount];
				
				for(int i=0;i<totalListCount;i++){
					// "td" is read again on each pass, and each pass gets the same value.
					pathThumbnailDomain = jsonobject.getString("td");
					listArticle[i] = new ArticleVO(jsonarray.getJSONObject(i),pathThumbnailDomain);
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean hasData() {
		// The count comes from the parsed response alone, so rows given to setHistoryData never
		// make this true.
		return getTotalCount() > 0;
	}
	
	public int getTotalCount(){
		return totalListCount;
	}
	
	/**
	 * There is no bounds check: row must be between 0 and getTotalCount()-1.
	 */
	public ArticleVO getBookmarkVO(int row){
		return listArticle[row];
	}

	/**
	 * Replaces articleHistoryList on each call, copying the title, article and author fields from
	 * each row in the order given.
	 */
	public void setHistoryData(List<ArticleReadHistory> list){
		articleHistoryList = new ArrayList<ArticleVO>();
		for(ArticleReadHistory h : list){
			ArticleVO vo = new ArticleVO();
			vo.titleNo = h.getTitleNo();
			vo.titleTitle = h.getTitleName();
			vo.pathTitleThumnail = h.getTitleThumnail();
			vo.no = h.getArticleNo();
			vo.title = h.getArticleName();
			vo.pathThumbnail = h.getArticleThumnail();
			vo.author = h.getAuthorName();
			articleHistoryList.add(vo);
		}
	}
}
