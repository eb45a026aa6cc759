/*
 * Parses a store tag response into one flat TitleVO list and a total count, building each item
 * with an empty td string.
 */
package jp.drasavia.plus.ui.tag;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.TitleVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagTitleStoreListVO {
	public List<TitleVO> tagList;
	public int totalCnt;
	public TagTitleStoreListVO(String response){
		try{
			JSONObject rootObject = new JSONObject(response);
			if(rootObject.getInt("result") != 200){return;}
			JSONObject dataObject = rootObject.getJSONObject("data");

			JSONArray itemsArr;
			int cnt;
			int len;
			// Created only after the result check, so a non-200 response leaves tagList null,
			// while a 200 response without its gives an empty list.
			tagList = new ArrayList<TitleVO>();

			if(dataObject.has("its") && !dataObject.isNull("its")){
				itemsArr = dataObject.getJSONArray("its");
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt ++){
					tagList.add(new TitleVO(itemsArr.getJSONObject(cnt), ""));
				}
			}
			if(dataObject.has("tot") && !dataObject.isNull("tot")){
				// totalCnt stays 0 when tot is absent or null.
				totalCnt = dataObject.getInt("tot");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
