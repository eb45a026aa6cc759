/*
 * Holds one title's article list parsed from a response's data object. It reads the share text,
 * the favourite flag, the thumbnail domain and the image and link URLs derived from it, a TitleVO
 * from dtl, and an ArticleVO array from its, all built with the same td domain. Callers read
 * articles by position through a clamped accessor.
 */
package jp.drasavia.data;

import jp.drasavia.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

public class ArticleListVO extends BaseVO {
	public String title = "";
	public String shareUrl;
	public String shareWord;
	public int totalCount = 0;
	public Boolean isFavorite = false;
	/**
	 * Replaced by the td value once parse reaches it.
	 */
	public String pathThumbnailDomain = "http://thumb.example/webtoon";
	public String pathThumbnailArtist = "";
	public String weimg1 = "";
	public String weimg2 = "";
	public String weurl1 = "";
	public String weurl2 = "";
	public String stl = "";

	public TitleVO titleVO;
	private ArticleVO[] listArticle;

	public ArticleListVO(){

	}
	public ArticleListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse(){
		DebugUtil.v("ArticleListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonobject = loopJSONObject(jsonobject,"data");

				title = this.getString(jsonobject, "tit", "");
				shareUrl = this.getString(jsonobject, "su", "");
				shareWord = this.getString(jsonobject, "sw");
				totalCount = this.getInt(jsonobject, "tot") - 1;
				isFavorite = this.getInt(jsonobject, "fav") == 1;
				pathThumbnailDomain = this.getString(jsonobject, "td", "");
				// Each of these four is the td domain followed by the value read for its key, so
				// domain dom/ and value x.png give dom/x.png.
				weimg1 = pathThumbnailDomain + this.getString(jsonobject, "weimg1", "");
				weimg2 = pathThumbnailDomain + this.getString(jsonobject, "weimg2", "");
				weurl1 = pathThumbnailDomain + this.getString(jsonobject, "weurl1", "");
				weurl2 = pathThumbnailDomain + this.getString(jsonobject, "weurl2", "");
				stl = this.getString(jsonobject, "stl", "");

				if(jsonobject.has("af"))
					pathThumbnailArtist = this.getString(jsonobject, "af");

				titleVO = new TitleVO(jsonobject.getJSONObject("dtl"), pathThumbnailDomain);

				// When tid is present it is stamped onto every article below; otherwise setTitleID
				// is not called.
				int tid = 0;
				boolean isTid = jsonobject.has("tid");
				if(isTid == true)
					tid = jsonobject.getInt("tid");

				jsonarray = jsonobject.getJSONArray("its");

				listArticle = new ArticleVO[jsonarray.length()];
				totalCount = jsonarray.length();

				for(int i = 0; i < jsonarray.length(); i++){
					listArticle[i] = new ArticleVO(jsonarray.getJSONObject(i),pathThumbnailDomain);
					if(isTid == true)
						listArticle[i].setTitleID(tid);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	public int getTotalCount(){
		return totalCount;
	}
	/**
	 * Out-of-range positions are clamped: with 5 articles, position 9 returns index 4 and position
	 * -2 returns index 0. Returns null before parse has filled the array.
	 */
	public ArticleVO getArticleVO(int position){
		if(listArticle == null)
			return null;
		if(position > listArticle.length - 1)
			//So-called Overscroll
			position = listArticle.length - 1;
		else if(position < 0)//For safety
			position = 0;
		return listArticle[position];
	}
	public TitleVO getTitleVO(){
		return titleVO;
	}
	public int getArticleSize(){
		return listArticle.length;
	}
	/**
	 * Reads the final array element's no, while getLastArticleId reads element 0.
	 */
	public int getFirstArticleId(){
		return listArticle[listArticle.length - 1].no;
	}
	public int getLastArticleId(){
		return listArticle[0].no;
	}
	public String getShareUrl(){
		return shareUrl;
	}
	public String getShareWord(){
		return shareWord;
	}
	public String getPathThumbnailArtist(){
		return pathThumbnailArtist;
	}
}
