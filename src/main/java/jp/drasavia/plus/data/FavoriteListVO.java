/*
 * Parses a favorites response into a title array plus a flat row list grouped by tab. parse reads
 * "td" and the "its" array, builds a TitleVO for each entry and files it under a label from string
 * resources: bookshelf_best when the title's cf is "Y", bookshelf_public otherwise. listTitleGenre
 * and listGenreName are parallel lists that pair each header or title row with its label, and
 * listTabName is a copy of the label list. hasData, getTotalCount and getTitleVO read the count
 * and the array that parse fills.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.HashMap;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

import tw.drasavia.R;

public class FavoriteListVO extends BaseVO{
	public FavoriteListVO(){
	}
	public FavoriteListVO(String s){
		super.setJSON(s);
	}
	
	private ArrayList<TitleVO> listTitleAll;
	private ArrayList<TitleVO> listTitleGenre;
	private ArrayList<String> listGenreName;
	private HashMap<String, ArrayList<TitleVO>> mapGenreList;
	
	public HashMap<String, String> mapGenreTypeStr;
	public ArrayList<String> listGenreNames;
	public ArrayList<String> listTabName;
	
	public int totalListCount;
	public boolean isStore = false;
	private String pathThumbnailDomain;
	public TitleVO[] listTitle;
	
	{
		listTitleAll = null;
		listTitleGenre = null;
		listGenreName = null;
		mapGenreList = null;
		mapGenreTypeStr = null;
		listGenreNames = null;
		listTabName  = null;
		
		totalListCount = 0;
		// This default is replaced by the response's "td" value once parse reads "data".
		pathThumbnailDomain = "http://thumb.comic.naver.com/webtoon";
	}
	
	@Override
	protected void parse() {

		DebugUtil.v("FavoriteListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject,"data");
				pathThumbnailDomain = jsonobject.getString("td");
				jsonarray = jsonobject.getJSONArray("its");
			
				totalListCount = jsonarray.length();
				listTitle = new TitleVO[totalListCount];
				listTitleAll = new ArrayList<TitleVO>();
				listTitleGenre = new ArrayList<TitleVO>();
				listGenreName = new ArrayList<String>();
				listGenreNames = new ArrayList<String>();
				mapGenreTypeStr = new HashMap<String, String>();
				mapGenreList = new HashMap<String, ArrayList<TitleVO>>();
				
				for(int i=0;i<totalListCount;i++){
					TitleVO tvo = new TitleVO(jsonarray.getJSONObject(i),pathThumbnailDomain);
					listTitle[i] = tvo;
					listTitleAll.add(listTitle[i]);

					String genreName = "";
					if(tvo.cf.equals("Y")){
						genreName = DrasaviaApplication.instance.getResources().getString(R.string.bookshelf_best);
					}else{
						genreName = DrasaviaApplication.instance.getResources().getString(R.string.bookshelf_public);
					}
					ArrayList<TitleVO> listType;
					// A fresh list is stored under the label for each title, so the loop below
					// copies only this one title. For example, titles with cf "Y" then "N" give
					// the rows [best header, title 1, public header, title 2].
					mapGenreList.put(genreName, new ArrayList<TitleVO>());
					listGenreNames.add(genreName);
					// Keeps the first label seen for each cf value.
					if(!mapGenreTypeStr.containsKey(tvo.cf)) {
						mapGenreTypeStr.put(tvo.cf, genreName);
					}
					// タブ毎のTitleVOリストに追加
					listType = mapGenreList.get(genreName);
					listType.add(tvo);

					// タブ毎にTitleVOをリストに追加する
					ArrayList<TitleVO> listGenreVO = mapGenreList.get(genreName);
					int cnt = listGenreVO.size();
					String tabname = genreName;

					// タブ（sec）情報
					TitleVO tabVO = new TitleVO(tabname);
					listTitleGenre.add(tabVO);
					listGenreName.add(tabname);
		
					// Title情報
					for(int j=0;j<cnt;j++){
						listTitleGenre.add(listGenreVO.get(j));
						listGenreName.add(tabname);
					}
				}
				// clone() is shallow: it makes a new list holding the same label strings.
				listTabName = (ArrayList<String>) listGenreName.clone();
				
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
	
	/**
	 * There is no bounds check: row must be between 0 and getTotalCount()-1.
	 */
	public TitleVO getTitleVO(int row){
		return listTitle[row];
	}
	
	public ArrayList<TitleVO> getListAll(){
		ArrayList<TitleVO> list = new ArrayList<TitleVO>();
		// Returns an empty list when there are no titles, no application instance or no labels.
		// Otherwise it returns a copy of every parsed title in response order.
		if(listTitleAll.size()!=0 && DrasaviaApplication.instance != null && listGenreName.size() > 0) {
			String tabname = listGenreName.get(0);

			// すべてのデータ取得
			list.addAll(((ArrayList<TitleVO>)listTitleAll.clone()));
		}
		return list;
	}
}
