/*
 * Turns a paged wish-list JSON response into objects. parse() steps into the "data" object, reads
 * the paging counters, the auth flag and the image domain, and builds one WishVO per "list" entry.
 * Each WishVO in turn builds one WishChildVO per entry of its "childlist". Both item classes are
 * non-static inner classes that read the enclosing list's imgdomain, which is why parse() stores
 * imgdomain before it builds the list. A JSONException stops parsing where it happens; it is
 * printed, and every field not yet reached keeps its default.
 */
package jp.drasavia.data;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListVO extends BaseVO {

	private String serverDate = "";
	private int totalPageCnt = 0;
	private int currentPageNo = 0;
	private int currentPageCnt = 0;
	private int totalCnt = 0;
	private String chkAuth = "N";
	private boolean moreData = false;
	private int reqWishNo = 0;
	private int lastWishNo = 0;

	/**
	 * Prefix glued onto every non-empty item and reply imgpath; null until parse() reads it.
	 */
	private String imgdomain;

	/**
	 * Null until parse() gets past the "list" lookup, so getListWishSize() and getWishVO() need a
	 * parse that got that far.
	 */
	private WishVO[] listWishVO;

	public String weimg1 = "";
	public String weimg2 = "";
	public String weurl1 = "";
	public String weurl2 = "";

	public String latestresdt = "";
	
	public boolean isNewMark = false;


	public WishListVO() {}

	public WishListVO(final String json) { super.setJSON(json); }

	@Override
	protected void parse() {
		DebugUtil.v("WishListVO parsing");
		boolean has;

		// Without a "data" key nothing is read and every field keeps its initial value.
		has = jsonobject.has("data");

		try {
			if(has) {
				// Reassigns the shared jsonobject field, so every read below works on the object
				// that loopJSONObject returns for "data".
				jsonobject = this.loopJSONObject(jsonobject, "data");

				// These org.json getters throw when a key is missing, so a response without
				// "totalCnt", for example, leaves reqWishNo, lastWishNo, imgdomain, moreData and
				// the list unset.
				serverDate = jsonobject.getString("serverDate");
				totalPageCnt = jsonobject.getInt("totalPageCnt");
				currentPageNo = jsonobject.getInt("currentPageNo");
				chkAuth = jsonobject.getString("authChk");
				totalCnt = jsonobject.getInt("totalCnt");
				reqWishNo = jsonobject.getInt("reqWishNo");
				lastWishNo = jsonobject.getInt("lastWishNo");
				imgdomain = jsonobject.getString("imgdomain");
				// True only for the exact string "Y"; any other text, including "y", gives false.
				moreData = "Y".equals(jsonobject.getString("moreData"));


				jsonarray = jsonobject.getJSONArray("list");
				listWishVO = new WishVO[jsonarray.length()];

				for (int i = 0; i < jsonarray.length(); i++) {
					listWishVO[i] = new WishVO(jsonarray.getJSONObject(i));
				}
				// Set after the loop, so it ends equal to the number of list entries; an empty
				// list gives 0.
				currentPageCnt = jsonarray.length();


				// The key is optional, and an empty value counts as absent, leaving latestresdt
				// empty and isNewMark false.
				if(jsonobject.has("latestresdt") && !(jsonobject.getString("latestresdt").equals(""))){
					latestresdt = jsonobject.getString("latestresdt");
					isNewMark = Utility.oneDayBeforeNewMark(latestresdt);
					DebugUtil.v("mWishListVO.isNewMark VO",isNewMark);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getListWishSize() {
		return listWishVO.length;
	}



	public String getChkAuth()		{ return chkAuth; }

	public int getTotalCount() {
		return totalCnt;
	}

	public int getTotalPageCount() {
		return totalPageCnt;
	}

	public int getCurrentPageCount() {
		return currentPageCnt;
	}

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	/**
	 * Valid positions run from 0 to getListWishSize() - 1; any other position throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public WishVO getWishVO(int position) {
		return listWishVO[position];
	}

	public boolean isMoreData() {
		return moreData;
	}

	public int getReqWishNo() {
		return reqWishNo;
	}

	public int getLastWishNo() {
		return lastWishNo;
	}

	public String getImgdomain() {
		return imgdomain;
	}


public class WishVO extends BaseVO {

	public String wishtype = "";
	public String wishtext = "";
	public String nickname = "";
	public int rescnt   = 0;
	public int p_wishno = 0;

	public int userNo   = 0;
	public int time     = 0;
	public boolean isSelf = false;
	public String uploadurl    = "";
	public String iconurl = "";
	public String modifyDate    = "";
	public boolean adminresflg = false;
	public int goodCount        = 0;
	public int wishno			= 0;

	/**
	 * True only when "childlist" has at least one entry.
	 */
	public boolean isChildList = false;

	public WishChildVO[] wishChildVO;

	public  WishVO(JSONObject json){
			try {
				iconurl = json.getString("imgUrl");
				uploadurl = getString(json, "imgpath","");
				// Plain concatenation with no separator added: imgdomain "D" and imgpath "/a.jpg"
				// give "D/a.jpg".
				if(!(uploadurl.equals(""))){
					uploadurl =WishListVO.this.getImgdomain() + uploadurl;
				}

				modifyDate = (json.getString("date"));
				wishtype = (json.getString("wishtype"));
				wishtext = (json.getString("wishtext"));
				nickname = (json.getString("nickname"));
				rescnt   = (json.getInt("rescnt"));

				p_wishno = (json.getInt("p_wishno"));

				userNo   = (json.getInt("userno"));
				goodCount        = (json.getInt("goodcnt"));
				wishno                  = (json.getInt("wishno"));


				// The keys time, self and adminresflg are optional, and each field keeps its
				// default when its key is absent.
				if(json.has("time")) { time  = (json.getInt("time")); }
				if(json.has("self")) {
					isSelf = json.getBoolean("self");
					DebugUtil.v("!!!!!!! jsonobject.getBoolean",isSelf);
				}
				if(json.has("adminresflg")) { adminresflg = "Y".equals(json.getString("adminresflg")); }

				// Uses this WishVO's own inherited jsonarray field, not the list's. A missing
				// "childlist" throws, leaving isChildList false and wishChildVO null.
				jsonarray = json.getJSONArray("childlist");

				if (jsonarray.length() > 0) {
					isChildList = true;
					wishChildVO = new WishChildVO[jsonarray.length()];

					for (int i = 0; i < jsonarray.length(); i++) {
						wishChildVO[i] = new WishChildVO(jsonarray.getJSONObject(i));
					}
					WishListVO.this.currentPageCnt = jsonarray.length();

				}else{
					wishChildVO = new WishChildVO[0];
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


	}

	public WishChildVO getWishChildVO(int position) {
		return wishChildVO[position];
	}
}

/**
 * Reads the same keys as WishVO except "self" and "childlist", so its isSelf, isChildList and
 * wishChildVO are never set here.
 */
public class WishChildVO extends BaseVO {

	public String wishtype = "";
	public String wishtext = "";
	public String nickname = "";
	public int rescnt   = 0;
	public int p_wishno = 0;

	public int userNo   = 0;
	public int time     = 0;
	public boolean isSelf = false;
	public String uploadurl    = "";
	public String iconurl = "";
	public String modifyDate    = "";
	public boolean adminresflg = false;
	public int goodCount        = 0;
	public int wishno			= 0;

	public boolean isChildList = false;

	public WishChildVO[] wishChildVO;

	public  WishChildVO(JSONObject json){
			try {
				iconurl = json.getString("imgUrl");
				uploadurl = getString(json, "imgpath","");
				if(!(uploadurl.equals(""))){
					uploadurl =WishListVO.this.getImgdomain() + uploadurl;
				}

				modifyDate = (json.getString("date"));
				wishtype = (json.getString("wishtype"));
				wishtext = (json.getString("wishtext"));
				nickname = (json.getString("nickname"));
				rescnt   = (json.getInt("rescnt"));

				p_wishno = (json.getInt("p_wishno"));

				userNo   = (json.getInt("userno"));
				goodCount        = (json.getInt("goodcnt"));
				wishno                  = (json.getInt("wishno"));


				if(json.has("time")) { time  = (json.getInt("time")); }

				if(json.has("adminresflg")) { adminresflg = "Y".equals(json.getString("adminresflg")); }

			} catch (JSONException e) {
				e.printStackTrace();
			}
	}



}






}
