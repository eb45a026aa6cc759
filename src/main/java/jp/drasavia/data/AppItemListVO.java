/*
 * Turns a response whose data object holds an items array and a td path into a list of
 * SettingItemVO banners, each built with that shared path; getCount and getItem read the list by
 * index.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

public class AppItemListVO extends BaseVO{

	public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>();
	public AppItemListVO(){}

	public AppItemListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse(){
		DebugUtil.v("AppItemListVO parsing");
		// A failure part-way through the loop keeps the banners already added, and jsonobject is
		// left pointing at the data object.
		if (jsonobject.has("data") == true){
			try{
				jsonobject = jsonobject.getJSONObject("data");
				jsonarray = jsonobject.getJSONArray("items");
				String path = jsonobject.getString("td");
				int appBannerTmp_size = jsonarray.length();
				for(int i = 0; i < appBannerTmp_size; i++){
					appBanner.add(new SettingItemVO(jsonarray.getJSONObject(i),path));
				}
			}catch(Exception e){
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	public int getCount(){
		return appBanner.size();
	}
	public SettingItemVO getItem(int position){
		return appBanner.get(position);
	}

}
