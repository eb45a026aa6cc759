/*
 * Builds the recommendation popup's data from a server JSON reply: a list of label texts, a list
 * of titles, and a display interval in minutes that is also saved to the "popuprecommend.dat"
 * preference file. Titles the user has already read five or more articles of are dropped, both
 * when parsing and again each time enableRecommendPopup runs. enableRecommendPopup rate-limits the
 * popup by storing the minute it last returned true. getListTitleVO and getLabel then pick random
 * titles and a random label to show.
 */
package jp.drasavia.plus.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.orm.dao.ArticleDAO;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.ui.common.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 追加推奨ラベルVO
 *
 */
public class RecommendPopupVO extends BaseVO {

	/**
	 * Label texts taken from the "text" key of each "label" entry; null until parse finds "data".
	 */
	private ArrayList<String> listLabel = null;
	/**
	 * Candidate titles, replaced by a filtered copy in removeTitleCheck.
	 */
	private ArrayList<TitleVO> listTitleVO = null;
	/**
	 * Minimum gap in minutes between two popups, read from "im" with 0 as the default.
	 */
	public long intervalMinute = 0l;

	public RecommendPopupVO(String json){
		setJSON(json);
	}

	@Override
	protected void parse(){
		if(jsonobject.has("data")){
			try{
				// The field is replaced by the "data" object, so later reads in this method look
				// inside it.
				jsonobject = jsonobject.optJSONObject("data");
				listLabel = new ArrayList<String>();;
				listTitleVO = new ArrayList<TitleVO>();
				final String pathTd = getString(jsonobject, "td", "");
				intervalMinute = jsonobject.optLong("im", 0l);
				// The interval is saved here as well as kept in the field, so it is stored in the
				// preference file even before any popup is shown.
				PreferenceManager.instance.pref("popuprecommend.dat").setLong("popupreceommendinterval", intervalMinute).save();
				{
					JSONArray labels = jsonobject.optJSONArray("label");
					final int size = labels.length();
					for (int i = 0; i < size ; i++) {
						JSONObject label = labels.optJSONObject(i);
						listLabel.add(label.optString("text"));
					}
				}
				{
					JSONArray titles = jsonobject.optJSONArray("its");
					final int size = titles.length();
					for (int i = 0; i < size ; i++) {
						JSONObject title = titles.optJSONObject(i);
						// Each title gets the "td" value as its thumbnail domain, or "" when that
						// key is absent.
						listTitleVO.add(new TitleVO(title, pathTd));
					}
				}
				// Titles are filtered only after the whole array is read; any exception above is
				// printed and leaves the lists filled only as far as parsing got.
				removeTitleCheck();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps a title only when its Toon read list is null or has fewer than five entries: three
	 * records keep it, five drop it. The field is swapped only after the loop ends, so if the
	 * lookup throws, the list stays as it was.
	 */
	private void removeTitleCheck(){
		ArrayList<TitleVO> list = new ArrayList<TitleVO>();
		final int size = listTitleVO.size();
		try{
			for (int i = 0; i < size; i++) {
				TitleVO titleVO = listTitleVO.get(i);
				List<ArticleState> readList = ArticleDAO.getInstance(BaseActivity.getTopActivity()).selectArticleList(ArticleDAO.Service.Toon, titleVO.titleID);
				if(readList == null ||
						(readList != null && readList.size() < 5)) list.add(titleVO);
			}
			listTitleVO.clear();
			listTitleVO = list;
		}catch(Exception e){}
	}

	/**
	 * Returns true when both lists are non-empty and the current minute is past the last stored
	 * minute plus the interval. With stored 1000 and interval 60, minute 1061 returns true and
	 * stores 1061, while minute 1060 returns false. Any exception gives false.
	 */
	public boolean enableRecommendPopup(){
		try{
			removeTitleCheck();
			if(listLabel.size() > 0 && listTitleVO.size() > 0){
				PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref("popuprecommend.dat");
				final long nowTime = new Date().getTime();
				final long nowMinute = nowTime / 1000 / 60;
				if(nowMinute > (pref.getLong("popupreceommenddate") + intervalMinute)){
					pref.setLong("popupreceommenddate", nowMinute).save();
					return true;
				}
			}
		}catch(Exception e){}
		return false;
	}

	/**
	 * Shuffles the stored list in place and returns its first five entries, or every entry when
	 * there are fewer than five.
	 */
	public ArrayList<TitleVO> getListTitleVO() {
		ArrayList<TitleVO> ret = new ArrayList<TitleVO>();
		int limit = 5;
		final int size = listTitleVO.size();

		if(size < limit) limit = size;
		Collections.shuffle(listTitleVO);
		for(int i=0;i<limit;i++){
			ret.add(listTitleVO.get(i));
		}
		return ret;
	}

	public String getLabel() {
		Random r = new Random();
		return listLabel.get(r.nextInt(listLabel.size()));
	}
}
