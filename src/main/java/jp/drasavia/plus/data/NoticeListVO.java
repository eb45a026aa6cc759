/*
 * Parses a notice list response. The "list" array becomes NoticeVO entries, "lastDocno" is kept
 * for the caller, and each "categoryList" entry is appended to categoryList. Each NoticeVO builds
 * its detail page URL from its document number.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListVO extends BaseVO{
	public NoticeListVO(){
	}
	public NoticeListVO(String s){
		super.setJSON(s);
	}
	
	private int totalCount;
	private int lastDocno;
	private NoticeVO[] listNotice;
	/** Categories the list can be narrowed to, from data.categoryList[{cate, catekey}]. */
	public List<NoticeCategory> categoryList = new ArrayList<NoticeCategory>();
	{
		totalCount = 0;
	}
	@Override
	protected void parse() {

		DebugUtil.v("NoticeListVO parsing");
		
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject,"data");
				jsonarray = jsonobject.getJSONArray("list");
				totalCount = jsonarray.length();
				// This is read after "list". If "lastDocno" is missing, totalCount is already set
				// but listNotice is never allocated, so getNoticeVO returns null for every row.
				lastDocno = jsonobject.getInt("lastDocno");
				
				listNotice = new NoticeVO[totalCount];
				
				for(int i=0; i<jsonarray.length(); i++){
					listNotice[i] = new NoticeVO(jsonarray.getJSONObject(i));
				}		
				// The notices are stored before this point, so a missing "categoryList" only
				// leaves the categories empty.
				JSONArray categories = jsonobject.getJSONArray("categoryList");
				for(int i=0; i<categories.length(); i++){
					categoryList.add(new NoticeCategory(categories.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public int getLastDocno(){
		return lastDocno;
	}
	
	/**
	 * Returns null for a row outside 0 to length-1, or when no array was built.
	 */
	public NoticeVO getNoticeVO(int row){
		if(row >= 0 && listNotice!=null && row <= listNotice.length-1){
			return listNotice[row];
		}
		return null;
	}
	
	public class NoticeVO extends BaseVO{
		public String category;
		public int documentNo;
		public String title;
		public String dispStartDate;
		public String webviewURL;
		
		{
			category = "";
			documentNo = 0;
			title = "";
			dispStartDate = "";
			webviewURL = "";
		}
		public NoticeVO(JSONObject jo){
			try {
				category       = jo.getString("cate");
				documentNo     = jo.getInt("docno");
				title          = jo.getString("title");
				dispStartDate  = jo.getString("dispStartDt");
				webviewURL = GlobalInfoPath.getURLtoNoticeDetailPage(documentNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static class NoticeCategory {
		/** Name shown in the sort menu. */
		public String cate;
		/** Value the list is requested with for this category. */
		public String catekey;

		/**
		 * Unlike NoticeVO, this constructor lets exceptions propagate. In parse, one bad entry
		 * stops the remaining categories from being added.
		 */
		public NoticeCategory(JSONObject jo) throws JSONException {
			cate = jo.getString("cate");
			catekey = jo.getString("catekey");
		}
	}
}
