/*
 * Turns the data array of genre objects into a flat list for a sectioned list view, inserting
 * header rows and an all-genres row among the genre rows. Each row's type tells TYPE_SECTION,
 * TYPE_ITEM and TYPE_ALL_ITEM apart.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

/**
 * ベストチャレンジのカテゴリデータVO
 */
public class BestChallengeCategoryListVO extends BaseVO{

	/**
	 * Non-static inner class, so each row holds a reference to the enclosing list.
	 */
	public class BestChallengeCategoryVO extends BaseVO{
		/**
		 * Rows keep TYPE_SECTION unless a constructor sets another type; a JSON row whose keys
		 * fail to parse also stays TYPE_SECTION, because the type is set after all reads.
		 */
		public int type = BestChallengeCategoryListVO.TYPE_SECTION;
		public int count = 0;
		public int genreNo = 0;
		public int sectionStringId;
		public String genreName;
		public String genreIcon;

		/**
		 * セクション見出し
		 */
		public BestChallengeCategoryVO(int sectionStringId){
			this.sectionStringId = sectionStringId;
		}
		/**
		 * 各ジャンルのデータ
		 */
		public BestChallengeCategoryVO(JSONObject jsonobject){
			try{
				this.count = jsonobject.getInt("count");
				this.genreNo = jsonobject.getInt("genreNo");
				this.genreName = jsonobject.getString("genreName");
				this.genreIcon = jsonobject.getString("genreIcon");
				type = BestChallengeCategoryListVO.TYPE_ITEM;
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		/**
		 * 全ジャンルを表すデータ
		 */
		public BestChallengeCategoryVO(){
			this.count = 0;
			this.genreNo = 0;
			// This needs DrasaviaApplication.instance to be set before construction.
			this.genreName = DrasaviaApplication.instance.getResources().getString(R.string.category_category_all);
			this.genreIcon = "http://images.example/app/genreicon/all.png";
			type = BestChallengeCategoryListVO.TYPE_ALL_ITEM;
		}
	}

	public static final int TYPE_SECTION = 0x00;
	public static final int TYPE_ITEM = 0x01;
	public static final int TYPE_ALL_ITEM = 0x02;

	public List<BestChallengeCategoryVO> listvo = new ArrayList<BestChallengeCategoryListVO.BestChallengeCategoryVO>();

	public BestChallengeCategoryListVO(){

	}

	public BestChallengeCategoryListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse(){
		DebugUtil.v("BestChallengeCategoryListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonarray = jsonobject.getJSONArray("data");

				// Headers go before entry 0 and entry 3, with the all-genres row after the second
				// header. Five genres g0 to g4 give section1, g0, g1, g2, section2, all, g3, g4,
				// and fewer than four genres give no second header.
				for(int i=0;i < jsonarray.length();i++){
					// jsonobject is reassigned to each entry, so after parse it holds the last
					// genre object.
					jsonobject = jsonarray.getJSONObject(i);
					if(i == 0){
						listvo.add(new BestChallengeCategoryVO(R.string.category_section1));
					}else if(i == 3){
						listvo.add(new BestChallengeCategoryVO(R.string.category_section2));
						listvo.add(new BestChallengeCategoryVO());
					}
					listvo.add(new BestChallengeCategoryVO(jsonobject));
				}
			}catch(Exception e){
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	public int getCount(){
		return listvo.size();
	}
	public BestChallengeCategoryVO getItem(int position){
		return listvo.get(position);
	}
	/**
	 * Sums count over all rows; header and all-genres rows add 0.
	 */
	public int getTotalCount(){
		int totalCount = 0;
		for(BestChallengeCategoryVO vo:listvo){
			totalCount += vo.count;
		}
		return totalCount;
	}

}
