/*
 * Parses the app banner list response: parse steps into the "data" object, reads its "items" array
 * and "td" string, and wraps each item as a SettingItemVO built with td. The results are read back
 * through getCount and getItem.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

public class AppItemListVO extends BaseVO{
	public List<SettingItemVO> appBanner = new ArrayList<SettingItemVO>();
	public AppItemListVO(){}
	
	public AppItemListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse() {
		DebugUtil.v("AppItemListVO parsing");

		if(jsonobject.has("data")){
			try {
				// jsonobject is replaced by the inner object. A missing key throws and leaves
				// appBanner holding the items added so far.
				jsonobject = jsonobject.getJSONObject("data");
				jsonarray = jsonobject.getJSONArray("items");
				String td = jsonobject.getString("td");

				for(int i=0;i<jsonarray.length();i++){
					appBanner.add(new SettingItemVO(jsonarray.getJSONObject(i), td));
				}

			} catch (Exception e) {
				DebugUtil.v(e);
				e.printStackTrace();
			}
		}
	}
	
	public int getCount(){
		return appBanner.size();
	}
	
	public SettingItemVO getItem(int index){
		return appBanner.get(index);
	}

}
