/*
 * Parses a tag title response into up to six TitleVO lists: official and best challenge for each
 * of the plus, drasavia and web sections. Each subsection that is present holds a "td" string,
 * which is passed to every TitleVO it builds, and an "its" array with one object per title. An
 * absent or JSON-null section or subsection leaves its list null rather than empty.
 * TagListFragment reads only the drasavia pair.
 */
package jp.drasavia.plus.ui.tag;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.data.TitleVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagTitleListVO {
	/**
	 * Only drasaviaOfficialList is public; the rest are package-private, and TagListFragment, in
	 * the same package, reads drasaviaBestChallengeList.
	 */
	List<TitleVO> plusOfficialList;
	List<TitleVO> plusBestChallengeList;
	public List<TitleVO> drasaviaOfficialList;
	List<TitleVO> drasaviaBestChallengeList;
	List<TitleVO> webOfficialList;
	List<TitleVO> webBestChallengeList;

	public TagTitleListVO(String response){
		try {
			JSONObject rootObject = new JSONObject(response);
			// Any result code other than 200 returns before parsing, leaving every list null.
			if(rootObject.getInt("result") != 200){return;}
			JSONObject dataObject = rootObject.getJSONObject("data");

			JSONObject plusObj;
			JSONObject drasaviaObj;
			JSONObject webObj;
			JSONArray itemsArr;
			String td;
			int cnt;
			int len;

			//plusデータ
			if(!dataObject.isNull("plus") && !dataObject.getJSONObject("plus").isNull("official")){
				// isNull is true both for an absent key and for a JSON null, so getJSONObject here
				// only runs on objects that are present.
				plusObj = dataObject.getJSONObject("plus").getJSONObject("official");
				td = plusObj.getString("td");
				itemsArr = plusObj.getJSONArray("its");
				plusOfficialList = new ArrayList<TitleVO>();
				// The length is read once, and the items are converted in array order.
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					plusOfficialList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}
			if(!dataObject.isNull("plus") && !dataObject.getJSONObject("plus").isNull("bc")){
				plusObj = dataObject.getJSONObject("plus").getJSONObject("bc");
				td = plusObj.getString("td");
				itemsArr = plusObj.getJSONArray("its");
				plusBestChallengeList = new ArrayList<TitleVO>();
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					plusBestChallengeList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}

			// comicoデータ
			if(!dataObject.isNull("drasavia") && !dataObject.getJSONObject("drasavia").isNull("official")){
				drasaviaObj = dataObject.getJSONObject("drasavia").getJSONObject("official");
				td = drasaviaObj.getString("td");
				itemsArr = drasaviaObj.getJSONArray("its");
				// The list is created only after td and its have been read, so a failure on either
				// key leaves this list null.
				drasaviaOfficialList = new ArrayList<TitleVO>();
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					drasaviaOfficialList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}
			if(!dataObject.isNull("drasavia") && !dataObject.getJSONObject("drasavia").isNull("bc")){
				drasaviaObj = dataObject.getJSONObject("drasavia").getJSONObject("bc");
				td = drasaviaObj.getString("td");
				itemsArr = drasaviaObj.getJSONArray("its");
				drasaviaBestChallengeList = new ArrayList<TitleVO>();
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					drasaviaBestChallengeList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}
			// webデータ
			if(!dataObject.isNull("web") && !dataObject.getJSONObject("web").isNull("official")){
				webObj = dataObject.getJSONObject("web").getJSONObject("official");
				td = webObj.getString("td");
				itemsArr = webObj.getJSONArray("its");
				webOfficialList = new ArrayList<TitleVO>();
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					webOfficialList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}
			if(!dataObject.isNull("web") && !dataObject.getJSONObject("web").isNull("bc")){
				webObj = dataObject.getJSONObject("web").getJSONObject("bc");
				td = webObj.getString("td");
				itemsArr = webObj.getJSONArray("its");
				webBestChallengeList = new ArrayList<TitleVO>();
				for(cnt = 0, len = itemsArr.length();cnt < len; cnt++){
					webBestChallengeList.add(new TitleVO(itemsArr.getJSONObject(cnt),td));
				}
			}

		} catch (Exception e) {
			// Any exception stops parsing at that point. Lists already built stay filled and later
			// ones stay null, so a bad plus bc item, for example, leaves both drasavia lists null.
			e.printStackTrace();
		}
	}
}
