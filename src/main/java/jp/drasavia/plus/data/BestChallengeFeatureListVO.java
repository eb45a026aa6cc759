/*
 * Parses the data array into a list of BestChallengeFeatureVO, one per entry, read back by
 * position through getItem and getCount.
 */
package jp.drasavia.plus.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

/**
 * チャレンジ特集リスト
 */
public class BestChallengeFeatureListVO extends BaseVO implements Serializable{
	private static final long serialVersionUID = 1L;

	private List<BestChallengeFeatureVO> list;

	public BestChallengeFeatureListVO(String json){
		list = new ArrayList<BestChallengeFeatureVO>();
		super.setJSON(json);
	}
	/**
	 * Leaves list null, so getItem and getCount need the JSON constructor.
	 */
	public BestChallengeFeatureListVO(){

	}

	@Override
	protected void parse(){
		DebugUtil.v("BestChallengeFeatureListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonarray = jsonobject.getJSONArray("data");

				// A malformed entry ends the loop, keeping the features already added.
				for(int i = 0; i < jsonarray.length();i++){
					BestChallengeFeatureVO vo = new BestChallengeFeatureVO(jsonarray.getJSONObject(i));
					list.add(vo);
				}
			}catch(JSONException e){
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	public BestChallengeFeatureVO getItem(int position){
		return list.get(position);
	}
	public int getCount(){
		return list.size();
	}
}
