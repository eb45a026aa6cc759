/*
 * Parses a ranking response whose "data" object holds three arrays, "total", "male" and "female",
 * into one TitleVO list each, all using the "td" thumbnail prefix. getList(index) hands back the
 * list parsed for that index.
 */
package jp.drasavia.data;
import jp.drasavia.plus.data.TitleVO;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;

import org.json.JSONException;

public class TitleRankingListVO extends BaseVO{
	// ランキングリストアレイ（0：総合、1：男子、2：女子）
	private ArrayList<TitleVO>[] list = new ArrayList[3];
	
	private String pathThumbnailDomain = "http://thumb.comic.naver.com/webtoon";
	
	public TitleRankingListVO(){
		init();
	}
	
	public TitleRankingListVO(String json){
		init();
		super.setJSON(json);
	}
	
	private void init(){
		
	}
	
	@Override
	protected void parse(){
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				pathThumbnailDomain = jsonobject.getString("td");
				list[0] = new ArrayList<TitleVO>();
				// If an array is missing or unreadable, the catch ends parsing there: the list
				// being filled keeps what it had, and later lists stay null.
				for (int i=0; i<jsonobject.getJSONArray("total").length(); i++) {
					list[0].add(new TitleVO(jsonobject.getJSONArray("total").getJSONObject(i), pathThumbnailDomain));
				}
				list[1] = new ArrayList<TitleVO>();
				for (int i=0; i<jsonobject.getJSONArray("male").length(); i++) {
					list[1].add(new TitleVO(jsonobject.getJSONArray("male").getJSONObject(i), pathThumbnailDomain));
				}
				list[2] = new ArrayList<TitleVO>();
				for (int i=0; i<jsonobject.getJSONArray("female").length(); i++) {
					list[2].add(new TitleVO(jsonobject.getJSONArray("female").getJSONObject(i), pathThumbnailDomain));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * index must be 0, 1 or 2; the list is returned directly, and is null if parse() never built
	 * it.
	 */
	public ArrayList<TitleVO> getList(int index){
		return list[index];
	}
}
