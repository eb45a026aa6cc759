package jp.drasavia.data;

import jp.drasavia.core.BaseVO;
import jp.drasavia.utils.du;

import org.json.JSONException;

/**
 * getTotalCount reports items in this response, not the "tot" value.
 */
public class HistoryListVO extends BaseVO{
	
	public HistoryListVO(){
	}
	public HistoryListVO(String s){
		super.setJSON(s);
	}
	
	private ArticleVO[] listArticle;
	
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

		du.v("BookmarkListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject,"data");
				// Stored as "tot" minus one, so a "tot" of 10 gives 9.
				totalCount = jsonobject.getInt("tot")-1;
				jsonarray = jsonobject.getJSONArray("its");
				totalListCount = jsonarray.length();
				listArticle = new ArticleVO[totalListCount];
				
				for(int i=0;i<totalListCount;i++){
					// "td" is read once per item. If it is missing, the first item fails and every
					// entry stays null.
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
		return getTotalCount() > 0;
	}
	
	public int getTotalCount(){
		return totalListCount;
	}
	
	public ArticleVO getBookmarkVO(int row){
		// row is not bounds-checked.
		return listArticle[row];
	}
}
