/*
 * Flattens a help response into one list of display rows. parse walks the "data" array. Each group
 * adds a TYPE_CATEGORY row when it has "cate", then one TYPE_MESSAGE row per entry of its "list",
 * carrying that entry's title and docno. For example, a group with cate "A" and two entries,
 * followed by a group with no cate and one entry, gives four rows, and getTitleCount counts one of
 * them.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpListVO extends BaseVO{
	
	public HelpListVO(){
	}
	
	public HelpListVO(String s){
		super.setJSON(s);
	}
	
	private ArrayList<HelpVO> listHelp;
	private int totalCount;
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_MESSAGE = 1;
	
	{
		totalCount = 0;
	}
	@Override
	protected void parse() {

		DebugUtil.v("HelpListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonarray = jsonobject.getJSONArray("data");
				
				listHelp = new ArrayList<HelpVO>();

				int cnt = jsonarray.length();
				int mcnt;
				JSONObject jo;
				JSONArray ja;
				for(int i=0; i<cnt; i++){
					jo = jsonarray.getJSONObject(i);
					
					if(jo.has("cate")){
						listHelp.add(
								new HelpVO(
										HelpListVO.TYPE_CATEGORY,
										jo.getString("cate"),
										"",
										0,
										""
										));		
					}
					
					// "list" is read for every group. If a group lacks it, the exception ends the
					// parse before totalCount is updated, so the getters behave as if there were
					// no rows.
					ja = jo.getJSONArray("list");
					mcnt = ja.length();
					
					for(int j=0; j<mcnt; j++){
						jo = ja.getJSONObject(j);
						listHelp.add(
								new HelpVO(
										HelpListVO.TYPE_MESSAGE,
										"",
										jo.getString("title"),
										jo.getInt("docno"),
										""
										));
					}
				}
				
				totalCount = listHelp.size();				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getTitleCount(){
		int cnt = 0;
		// Counts the category rows by their type across all totalCount rows.
		for(int i=0;i<totalCount;i++){
			if(getHelpVO(i).type == HelpListVO.TYPE_CATEGORY){
				cnt++;
			}
		}
		return cnt;
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public HelpVO getHelpVO(int row){
		// Returns null for a row outside 0 to size-1, or before any parse has built the list.
		if(row >= 0 && listHelp!=null && row <= listHelp.size()-1){
			return listHelp.get(row);
		}
		return null;
	}
	
	public class HelpVO extends BaseVO{
		public int type=0;
		public String category="";
		public String title="";
		public int documentNo=0;
		public String webviewURL="";
		
		public HelpVO(int $type, String $category, String $title, int $documentNo, String $webviewURL){
			type = $type;
			category = $category;
			title = $title;
			documentNo = $documentNo;
			webviewURL = $webviewURL;
			webviewURL = GlobalInfoPath.getURLtoHelpDetailPage(documentNo);
		}
	}

}
