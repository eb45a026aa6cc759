/*
 * Turns a catalog JSON response into in-memory title lists and serves sorted views of them.
 * parse() walks the "its" array once to build the full list, eight day/completed buckets, and
 * per-genre lists with tab labels. It then reads ad tags, eight banner groups under "wb" and the
 * auto-order flag. The getters read only what parse filled in, so they see nothing useful until it
 * has run. Some views change the shared TitleVO objects: weekday sorting writes weekDayranking,
 * and the genre ranking view reorders the stored genre list and clears pickup flags in place.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.drasavia.core.State;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleListVO extends BaseVO implements Serializable{
	/**
	 * Every parsed title in "its" order; the buckets, genre lists and search results all hold
	 * these same TitleVO objects.
	 */
	public ArrayList<TitleVO> listTitleAll = null;

	// index 0-6: publish days, index 7: completed titles
	private ArrayList[] listTitleWeek = null;
	/**
	 * Genre name to its titles in "its" order; a title appears in each genre it lists.
	 */
	private HashMap<String, ArrayList<TitleVO>> mapGenreList = null;
	/**
	 * Genre name to the first genre number seen with that name.
	 */
	public HashMap<String,Integer> mapGenreTypeStr = null;
	/**
	 * Genre names in first-seen order.
	 */
	public ArrayList<String> listGenreNames = null;
	/**
	 * Tab labels of the form "name (count)"; built from a HashMap key set, so their order need not
	 * match listGenreNames.
	 */
	public ArrayList<String> listTabName = null;
	
	/**
	 * Ad tag from adtaglist.imbltaga, set only when State.isSmartphone is true; stays empty
	 * otherwise or if the lookup throws.
	 */
	public String imbltag = "";

	/**
	 * banner1 to banner8 hold the wb arrays "1" to "8"; a group not reached before a JSONException
	 * stays null.
	 */
	private List<BannerVO> banner1;
	private List<BannerVO> banner2;
	private List<BannerVO> banner3;
	private List<BannerVO> banner4;
	private List<BannerVO> banner5;
	private List<BannerVO> banner6;
	private List<BannerVO> banner7;
	private List<BannerVO> banner8;

	public String updateTime = "";
	/**
	 * Set from "tot", then overwritten by the length of "its".
	 */
	public int totalTitleCount = 0;

	/**
	 * True only when the response has autoorder equal to "Y"; enables gender-based ordering in
	 * sort().
	 */
	private boolean isAutoOrder;
	
	public TitleListVO(){
		super();
		init();
	}
	public TitleListVO(String json){
		super();
		init();
		super.setJSON(json);
	}
	private void init(){
	}
	@Override
	protected void parse() {
		DebugUtil.v("TitleListVO parsing");
		// Without a data key nothing is parsed and every field keeps its initial value.
		if(jsonobject.has("data")){
			try{
				jsonobject = loopJSONObject(jsonobject,"data");
				updateTime = getString(jsonobject, "lbd");
				totalTitleCount = getInt(jsonobject, "tot");
				String titleUrl = getString(jsonobject, "td");
				String bannerUrl = getString(jsonobject, "wbtd");

				jsonarray = jsonobject.getJSONArray("its");
				// The array length replaces the "tot" value, so getTitleLength reports the number
				// of items actually parsed.
				totalTitleCount = jsonarray.length();
				listTitleWeek = new ArrayList[8];
				for(int i=0; i< 8 ;i++){
					listTitleWeek[i] = new ArrayList<TitleVO>();
				}
				listTitleAll = new ArrayList<TitleVO>();
				ArrayList<String> listTemp = new ArrayList<String>();
				listGenreNames = new ArrayList<String>();
				HashMap<Integer,String> mapGenreNoList = new HashMap<Integer,String>();
				mapGenreTypeStr = new HashMap<String,Integer>();
				mapGenreList = new HashMap<String, ArrayList<TitleVO>>();
				for(int j=0; j< totalTitleCount; j++){
					JSONObject json = jsonarray.getJSONObject(j);
					TitleVO data = new TitleVO(json,titleUrl);
					listTitleAll.add(data);

					int len = data.publishDays.length;
					if(data.isIconComplete){
						listTitleWeek[7].add(data);
					}
					// publishDays are 1-based: day 1 goes to bucket 0 and day 7 to bucket 6. A
					// completed title sits in bucket 7 as well as its day buckets.
					for(int k=0; k<len; k++) {
						listTitleWeek[data.publishDays[k]-1].add(data);
					}
					len = data.genreNo.length;
					for(int l=0; l<len; l++) {
						String tempGenreName = data.genreName[l];
						// Registration is keyed on the name, so a name already seen under another
						// number is not added again; each name gets one list and one tab.
						if(!mapGenreNoList.containsValue(tempGenreName)) {
							mapGenreNoList.put(data.genreNo[l], tempGenreName);
							mapGenreList.put(tempGenreName, new ArrayList<TitleVO>());
							listGenreNames.add(tempGenreName);
						}
						if(!mapGenreTypeStr.containsKey(tempGenreName)) {
							mapGenreTypeStr.put(tempGenreName, data.genreNo[l]);
						}
						mapGenreList.get(tempGenreName).add(data);
					}
				}

				// Example: if genre "A" collected 3 titles, its label becomes "A (3)".
				Iterator<Integer> iterator = mapGenreNoList.keySet().iterator();
				while(iterator.hasNext()) {
					Integer key = iterator.next();
					String value = mapGenreNoList.get(key);
					int len = mapGenreList.get(value).size();
					String genreTotalTitleCount = " ("+ String.valueOf(len) +")";
					listTemp.add(value + genreTotalTitleCount);
				}
				listTabName = (ArrayList<String>) listTemp.clone()	;

				JSONObject adtaglist = null;
				// Failures while reading ad tags are swallowed, so the banner parsing below still
				// runs.
				try {
					adtaglist = JSONUtil.getJSONObject(jsonobject, "adtaglist");
					if(adtaglist != null && State.isSmartphone ) {
						imbltag = JSONUtil.get(adtaglist, "imbltaga", "");
					}
				} catch (Exception e) {
				}


				// Keys "1" to "8" must all exist. A missing one throws and jumps to the catch,
				// leaving the later banner lists null and isAutoOrder unset.
				JSONObject wb = jsonobject.getJSONObject("wb");
				JSONArray banner = wb.getJSONArray("1");
				int total = banner.length();
				banner1 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner1.add(dataBanner);
				}

				banner = wb.getJSONArray("2");
				total = banner.length();
				banner2 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner2.add(dataBanner);
				}

				banner = wb.getJSONArray("3");
				total = banner.length();
				banner3 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner3.add(dataBanner);
				}

				banner = wb.getJSONArray("4");
				total = banner.length();
				banner4 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner4.add(dataBanner);
				}

				banner = wb.getJSONArray("5");
				total = banner.length();
				banner5 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner5.add(dataBanner);
				}

				banner = wb.getJSONArray("6");
				total = banner.length();
				banner6 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner6.add(dataBanner);
				}

				banner = wb.getJSONArray("7");
				total = banner.length();
				banner7 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner7.add(dataBanner);
				}

				banner = wb.getJSONArray("8");
				total = banner.length();
				banner8 = new ArrayList<BannerVO>();
				for(int j=0; j<total; j++) {
					JSONObject json = banner.getJSONObject(j);
					BannerVO dataBanner = new BannerVO(json,bannerUrl);
					banner8.add(dataBanner);
				}



				if(jsonobject.has("autoorder"))	isAutoOrder = TextUtils.equals(jsonobject.getString("autoorder"), "Y");
			}catch(JSONException je){
				je.printStackTrace();
			}
		}
	}
	// 전체 작품수
	public int getTitleLength(){
		return totalTitleCount;
	}
	// sortType: 0 = keep order, 1 = by view count, 2 = by score
	public ArrayList<TitleVO> getListWeek(int index,int sortType) {
		// Day 0 is read as 7, so this overload takes publish-day numbers, unlike the bucket-index
		// overload below.
		if (index == 0) index = 7;
		ArrayList<TitleVO> m = new ArrayList<TitleVO>();
		int len = listTitleAll.size();
		for (int i = 0; i < len; i++) {
			TitleVO vo = listTitleAll.get(i);
			if (vo.hasPublishDay(index)) {
				if (m.size() == 0)
					m.add(vo);
				else {
					// Builds the list by insertion. For score or view count, each title goes
					// before the first entry with a lower value, giving descending order with ties
					// kept in "its" order. Example: with scores [5,3], inserting 4 stops at j=1
					// and yields [5,4,3]. A date sort, or any other sortType, appends at the end.
					int pos = 0;
					for (int j = 0; j < m.size(); j++) {
						if (sortType == Constant.SORT_TYPE_DATE) {
							pos = m.size();
							break;
						}
						if (sortType == Constant.SORT_TYPE_STAR && m.get(j).score < vo.score)
							break;
						if (sortType == Constant.SORT_TYPE_VIEWCOUNT && m.get(j).viewCount < vo.viewCount)
							break;
						pos++;
					}
					m.add(pos, vo);
				}
			}
		}
		return m;
	}
	public ArrayList<TitleVO> getListWeek(int index){
		// Returns an empty list before parse. Here index is a bucket index from 0 to 7, with 7 the
		// completed bucket.
		if(listTitleWeek == null || listTitleWeek.length == 0) return new ArrayList<TitleVO>();
		// Copies the bucket so that sorting never reorders listTitleWeek itself.
		ArrayList<TitleVO> temp = new ArrayList<TitleVO>();
		Iterator<TitleVO> itr = listTitleWeek[index].iterator();
		while(itr.hasNext()) {
			TitleVO eachTitle = itr.next();
			temp.add(eachTitle);
		}
		return sort(index,temp);
	}
	private ArrayList<TitleVO> sort(int index,ArrayList<TitleVO> list){
		ArrayList<TitleVO> m = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m1 = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m2 = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m3 = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m4 = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m5 = new ArrayList<TitleVO>();
		ArrayList<TitleVO> m6 = new ArrayList<TitleVO>();

		// 전체 리스트 나누기
		for(TitleVO vo : list) {
			// Flags are checked in this order. A PR title that is also new goes to m1, and a
			// completed official title that is neither new nor pickup falls to m5.
			if(vo.isIconPR) m1.add(vo);
			else if(vo.isIconOfficial && !vo.isIconComplete) m2.add(vo);
			else if(vo.isIconNew) m.add(vo);
			else if(vo.isIconPickup) m3.add(vo);
			else if(vo.isIconComplete) m5.add(vo);
			else m4.add(vo);
		}

		// Ascending by an order field. It uses orderMale or orderFemale when the user is logged in
		// with auto order and userSex matches; otherwise it uses orderPopular.
		Collections.sort(m4, new Comparator<TitleVO>(){
			@Override
			public int compare(TitleVO object1, TitleVO object2) {
				if(DrasaviaState.isLogin && isAutoOrder) {
					if(TextUtils.equals(GlobalInfoUser.userSex,"男")){
						return object1.orderMale - object2.orderMale;
					}else if(TextUtils.equals(GlobalInfoUser.userSex,"女")){
						return object1.orderFemale - object2.orderFemale;
					}else {
						return object1.orderPopular - object2.orderPopular;
					}
				} else {
					return object1.orderPopular - object2.orderPopular;
				}
			}
		});

		// Rankings start at 1 in sorted order and are written onto the shared TitleVO objects, so
		// the last list sorted decides the stored value.
		int cnt=1;
		Iterator<TitleVO> itr = m4.iterator();
		while(itr.hasNext()) {
			itr.next().weekDayranking = cnt++;
		}

		// Official titles first, then higher orderRanking, then larger modifyDate.
		Collections.sort(m5, new Comparator<TitleVO>(){
			@Override
			public int compare(TitleVO object1, TitleVO object2) {
        int val1 = (object1.isIconOfficial)?1:0;
        int val2 = (object2.isIconOfficial)?1:0;
        if(val1 != val2) return val2 - val1;
				if(object2.orderRanking != object1.orderRanking)	return object2.orderRanking - object1.orderRanking;
				else if(object2.modifyDate > object1.modifyDate) return 1;
				else if(object2.modifyDate < object1.modifyDate) return -1;
				else return 0;
			}
		});

		// Completed titles get their own ranking, starting again at 1.
		cnt=1;
		itr = m5.iterator();
		while(itr.hasNext()) {
			itr.next().weekDayranking = cnt++;
		}

		// Final order: new, PR, official, pickup, the ranked rest, then completed.
		m.addAll(m1);
		m.addAll(m2);
		m.addAll(m3);
		m.addAll(m4);
		m.addAll(m5);

		return m;
	}
	public ArrayList<TitleVO> getListGenre(String value){
		// Returns the stored list itself, or null for an unknown name; changing it changes
		// mapGenreList.
		return mapGenreList.get(value);
	}
	public ArrayList<TitleVO> getListGenreRK4(String value){
			ArrayList<TitleVO> list = mapGenreList.get(value);
			// Sorts the stored genre list in place, ascending by orderGoodCount.
			Collections.sort(list,new Comparator<TitleVO>(){
				@Override
				public int compare(TitleVO lhs, TitleVO rhs) {
					return lhs.orderGoodCount - rhs.orderGoodCount;
				}
			});

            boolean isNew				= false;
            boolean isPickupDuplicate	= false;
			// Only the first pickup title in this order keeps isIconPickup. Later ones have the
			// flag cleared on the shared object, which every other view also sees.
			for(TitleVO vo : list) {
				if(vo.isIconNew && !vo.isIconOfficial) isNew = true;
				if(isPickupDuplicate) vo.isIconPickup = false;
				if(vo.isIconPickup)	isPickupDuplicate = true;
			}

			// Runs only when no non-official new title exists. Pairwise, an official title goes
			// before the pickup title and the pickup title goes before non-pickup titles; other
			// pairs fall back to orderGoodCount.
			if(!isNew) {
				Collections.sort(list,new Comparator<TitleVO>(){
					@Override
					public int compare(TitleVO lhs, TitleVO rhs) {
            if(lhs.isIconOfficial && rhs.isIconPickup)
              return -1;
            else if(lhs.isIconPickup && rhs.isIconOfficial)
              return 1;
            else if(lhs.isIconPickup && !rhs.isIconPickup)
              return -1;
            else if(!lhs.isIconPickup && rhs.isIconPickup)
              return 1;

	                return lhs.orderGoodCount - rhs.orderGoodCount;
	            }
				});
			}
		return list;
	}
	public ArrayList<TitleVO> getListSearch(String key) {
		ArrayList<TitleVO> list = new ArrayList<TitleVO>();
		// The key is lowercased and passed through changeHiraganaToKatakana before matching; a
		// null key throws.
		key = DrasaviaUtil.changeHiraganaToKatakana(key.toLowerCase());
		int len = listTitleAll.size();
		for(int i=0; i< len; i++) {
			TitleVO vo = listTitleAll.get(i);
			// Substring match on tag, so an empty key matches every title; results keep "its"
			// order.
			if(vo.tag.indexOf(key) >= 0){
				list.add(vo);
			}
		}
		return list;
	}
	public enum Sortkey{
		Popular,Male,Female
	}
	public List<BannerVO> getBannerList(final int type){
		// type 0 to 7 maps to wb keys "1" to "8". Other values return null, as do groups that were
		// not parsed.
		switch(type) {
		case 0:
			return banner1;
		case 1:
			return banner2;
		case 2:
			return banner3;
		case 3:
			return banner4;
		case 4:
			return banner5;
		case 5:
			return banner6;
		case 6:
			return banner7;
		case 7:
			return banner8;
		}
		return null;
	}
}
