package jp.drasavia.plus.data;

import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One page of a genre's titles: data{tot (titles in the whole genre), td (thumbnail domain),
 * its[titles of this page]}.
 */
public class GenreTitleListVO extends BaseVO {
	public ArrayList<TitleVO> listTitleAll = new ArrayList<TitleVO>();
	public int totalTitleCount = 0;

	public GenreTitleListVO(String json){
		super.setJSON(json);
	}

	@Override
	protected void parse() {
		DebugUtil.v("GenreTitleListVO parsing");
		try {
			jsonobject = jsonobject.getJSONObject("data");
			totalTitleCount = getInt(jsonobject, "tot");
			String titleUrl = getString(jsonobject, "td");
			JSONArray its = jsonobject.getJSONArray("its");
			for(int i = 0; i < its.length(); i++){
				listTitleAll.add(new TitleVO(its.getJSONObject(i), titleUrl));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
