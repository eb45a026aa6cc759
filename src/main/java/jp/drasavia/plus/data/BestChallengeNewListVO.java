/*
 * Parses the newly updated best challenge titles from data: the td domain, an optional banner
 * built from banner.items and banner.td, and a TitleVO array from its, built with that domain.
 */
package jp.drasavia.plus.data;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONObject;

/**
 * ベストチャレンジの新着更新VO
 *
 */
public class BestChallengeNewListVO extends BaseVO{

	private TitleVO[] titleArray;
	private String pathThumbnailDomain = "";
	/** Banner shown above the list (data.banner{td, items}); null when there is none. */
	public BannerVO mBannerVO = null;


	public BestChallengeNewListVO(String json){
		super.setJSON(json);
	}


	@Override
	protected void parse(){
		DebugUtil.v("BestChallengeNewListVO parsing");
		if (jsonobject.has("data") == true){
			try{
				jsonobject = loopJSONObject(jsonobject,"data");
				pathThumbnailDomain = jsonobject.getString("td");
				// A missing banner and an explicit null banner both leave mBannerVO null.
				if(jsonobject.has("banner") && !jsonobject.isNull("banner")){
					JSONObject banner = jsonobject.getJSONObject("banner");
					mBannerVO = new BannerVO(banner.getJSONObject("items"), getString(banner, "td"));
				}
				jsonarray = jsonobject.getJSONArray("its");

				titleArray = new TitleVO[jsonarray.length()];

				for(int i = 0; i < jsonarray.length(); i++){
					titleArray[i] = new TitleVO(jsonarray.getJSONObject(i),pathThumbnailDomain);
				}
			}catch(Exception e){
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	public int getTotalCount(){
		return titleArray.length;
	}
	/**
	 * Returns a fresh LinkedList holding the array's titles, so callers may add or remove entries
	 * without changing titleArray.
	 */
	public List<TitleVO> getTitleList(){
		List<TitleVO> list = new LinkedList<TitleVO>();
		list.addAll(Arrays.asList(titleArray));
		return list;
	}
	/**
	 * Indexes the array directly, so positions outside 0 to getTotalCount()-1 throw.
	 */
	public TitleVO getTitleArray(int position){
		return titleArray[position];
	}

}
