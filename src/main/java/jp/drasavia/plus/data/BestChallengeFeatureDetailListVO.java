/*
 * Parses a feature's detail response: its title, an optional area feature, and a list of TitleVO
 * entries from items.its built with items.td. getList hands back a copy of that list, sorted by
 * the requested order.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.ui.challenge.ContestPagerAdapter;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BestChallengeFeatureDetailListVO extends BaseVO{

	private String pathThumbnail;
	public BestChallengeFeatureVO area;
	public String title;
	public List<TitleVO> list;

	public BestChallengeFeatureDetailListVO(String json){
		list = new ArrayList<TitleVO>();
		super.setJSON(json);
	}

	/**
	 * Leaves list null, so getItem, getCount and getList need the JSON constructor.
	 */
	public BestChallengeFeatureDetailListVO(){
	}

	@Override
	protected void parse(){
		DebugUtil.v("BestChallengeFeatureDetailListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonobject = jsonobject.getJSONObject("data");
				title = jsonobject.getString("title");
				if(jsonobject.has("area")){
					area = new BestChallengeFeatureVO(jsonobject.getJSONObject("area"));
				}
				JSONObject obj = jsonobject.getJSONObject("items");
				pathThumbnail = obj.getString("td");
				jsonarray = obj.getJSONArray("its");

				for(int i = 0; i < jsonarray.length();i++){
					TitleVO vo = new TitleVO(jsonarray.getJSONObject(i), pathThumbnail);
					list.add(vo);
				}
			}catch(JSONException e){
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	public TitleVO getItem(int position){
		return list.get(position);
	}
	public int getCount(){
		return list.size();
	}
	public List<TitleVO> getList(ContestPagerAdapter.Order key){
		List<TitleVO> resList = new ArrayList<TitleVO>();
		// Sorting is done in place on list, so getItem positions follow the last order requested;
		// OutLine returns null without sorting.
		switch(key){
		case OutLine:
			return null;
		case ModifyDtOrder:
			Collections.sort(list, new Comparator<TitleVO>() {
				@Override
				public int compare(TitleVO lhs, TitleVO rhs) {
					// Sorts in descending order of modifyDate. The long difference is reduced to
					// its sign rather than cast to int, so large gaps keep their order; for
					// example, lhs 100 and rhs 300 give 200, and returning 1 places rhs first.
					long l = rhs.modifyDate - lhs.modifyDate;
					return l == 0 ? 0 : l > 0 ? 1 : -1;
				}
			});
			break;
		case GoodCountOrder:
			Collections.sort(list, new Comparator<TitleVO>() {
				@Override
				public int compare(TitleVO lhs, TitleVO rhs) {
					long l = rhs.goodcount - lhs.goodcount;
					return l == 0 ? 0 : l > 0 ? 1 : -1;
				}
			});
			break;
		}
		for(TitleVO vo:list){
			resList.add(vo);
		}
		return resList;
	}
}
