/*
 * Turns a bookmark list JSON response into article objects. The constructor hands the text to the
 * base class, and parse() reads the "data" object for a count, a thumbnail domain and the "its"
 * array. Each array entry becomes an ArticleVO that goes into both listArticle and listArticleAll.
 * Each entry is also grouped under a label chosen by its cf flag: "Y" takes the bookshelf_best
 * string and anything else takes bookshelf_public. The getters return empty or null results until
 * parse() has filled the fields.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

import tw.drasavia.R;

/**
 * ブックマークリストデータ構造 
 *
 */
public class BookmarkListVO extends BaseVO {
	/**
	 * Length of the "its" array; getTotalCount and hasData report this value.
	 */
	private int totalListCount = 0;		// JSONResponseのリスト個数
	/**
	 * Set from "tot" minus one, e.g. tot 25 gives 24.
	 */
	private int totalCount = 0;			// ページングのトータルデータ個数
	/**
	 * Default thumbnail base, replaced by the response's "td" value and passed to every ArticleVO
	 * built in parse().
	 */
	private String pathThumbnailDomain = "http://thumb.comic.naver.com/webtoon";
	public ArticleVO[] listArticle;
	public boolean isStore = false;

	private ArrayList<ArticleVO> listArticleAll = null;
	private ArrayList<ArticleVO> listArticleGenre = null;
	private ArrayList<String> listGenreName = null;
	
	private HashMap<String, ArrayList<ArticleVO>> mapGenreList = null;
	private HashMap<Integer, String> mapGenreTypeInt = null;
	
	public HashMap<String, String> mapGenreTypeStr = null;
	public ArrayList<String> listGenreNames = null;
    public ArrayList<String> listTabName = null;
	
	public BookmarkListVO(){}
	
	public BookmarkListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse() {
		DebugUtil.v("BookmarkListVO parsing");
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				totalCount = jsonobject.getInt("tot") - 1;
				pathThumbnailDomain = jsonobject.getString("td");
				
				jsonarray = jsonobject.getJSONArray("its");
				totalListCount = jsonarray.length();		

				listArticle = new ArticleVO[totalListCount];
			
				this.listArticleAll = new ArrayList<ArticleVO>();
				this.listArticleGenre = new ArrayList<ArticleVO>();
				this.listGenreName = new ArrayList<String>();
				this.listGenreNames = new ArrayList<String>();
				this.mapGenreTypeStr = new HashMap<String, String>();
				
				this.mapGenreList = new HashMap<String, ArrayList<ArticleVO>>();
				
				for(int i = 0; i < totalListCount; i++){
					// Each ArticleVO is built from its JSON entry plus the thumbnail domain read
					// above, so "td" must be parsed before this loop.
					ArticleVO avo = new ArticleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
					this.listArticle[i] = avo;
					this.listArticleAll.add(this.listArticle[i]);
					
					String genreName = "";
					// cf must be non-null here, since only JSONException is caught below.
					if(avo.cf.equals("Y")){
						genreName = DrasaviaApplication.instance.getResources().getString(R.string.bookshelf_best);
					}else{
						genreName = DrasaviaApplication.instance.getResources().getString(R.string.bookshelf_public);
					}
					this.mapGenreList.put(genreName, new ArrayList<ArticleVO>());
					this.listGenreNames.add(genreName);
					if(!this.mapGenreTypeStr.containsKey(genreName)){
						// Records which cf flag produced each label, e.g. "Y" to the
						// bookshelf_best text.
						this.mapGenreTypeStr.put(avo.cf, genreName);
					}
					this.mapGenreList.get(genreName).add(avo);
					
					ArrayList<ArticleVO> listGenreVO = this.mapGenreList.get(genreName);
					int cnt = listGenreVO.size();
					String tabname = genreName;
					// The ArticleVO built from the label string acts as a header row in
					// listArticleGenre and is followed by the articles under that label;
					// listGenreName gets the label for each row, so the two lists stay
					// index-aligned.
					this.listArticleGenre.add(new ArticleVO(tabname));
					this.listGenreName.add(tabname);
					for(int j = 0; j < cnt; j++){
						this.listArticleGenre.add(listGenreVO.get(j));
						this.listGenreName.add(tabname);
					}
				}
				
			} catch (JSONException e) {
				// A malformed response is only logged; fields set before the failure keep their
				// values, and the rest stay at defaults or null.
				DebugUtil.v("JSONException");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean hasData() {
		// True only when the "its" array had at least one entry.
		return getTotalCount() > 0;
	}
	
	public int getTotalCount(){
		return totalListCount;
	}
	
	public ArticleVO getBookmarkVO(int index){
		// The index must lie in 0 to getTotalCount()-1, and listArticle is null before a
		// successful parse.
		return listArticle[index];
	}
	
	public ArrayList<ArticleVO> getListAll(){
		ArrayList<ArticleVO> list = new ArrayList<ArticleVO>();
		// Returns an empty list unless the application instance exists and parse() produced at
		// least one genre row; otherwise it returns a new list with every parsed article, so
		// callers can change it without touching listArticleAll.
		if(DrasaviaApplication.instance != null){
			String s = "";
			if(listGenreName != null && listGenreName.size() > 0){
				s = listGenreName.get(0);
				list.addAll((ArrayList<ArticleVO>)this.listArticleAll.clone());
			}
			
		}
		return list;
	}

}
