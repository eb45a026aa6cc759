/*
 * Holds official ranking titles parsed from a JSON response and serves filtered, ordered lists of
 * them. parse() reads the "data" object, keeps its "td" thumbnail prefix and turns each "ttl"
 * element into a RankingTitleVO. sort() picks one rank key from position and generation and orders
 * the shared titleList by it in place. It then drops titles that lack that key or fall outside the
 * genre, and caps the result at 30 or 50 entries.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.core.BaseVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialRankingListVO extends BaseVO{
	private List<RankingTitleVO> titleList;
	
	/**
	 * Prefix joined in front of every title's thumbnail file names; empty until parse() replaces
	 * it with the "td" value.
	 */
	private String pathThumbnailDomain = "";
	
	public OfficialRankingListVO(String json){
		super.setJSON(json);
	}
	
	@Override
	protected void parse() {
		if(jsonobject.has("data")){
			try {
				// jsonobject is replaced by the inner "data" object, so the later reads of "td"
				// and "ttl" are relative to it.
				jsonobject = jsonobject.getJSONObject("data");
				pathThumbnailDomain = jsonobject.getString("td");
				
				jsonarray = jsonobject.getJSONArray("ttl");
				
				// titleList stays null if "data" is absent or "td" or "ttl" cannot be read, so
				// sort() then returns an empty list. Titles built before a failing element are
				// kept.
				titleList = new ArrayList<RankingTitleVO>();
				int length = jsonarray.length();
				for(int i = 0; i < length; i++){
					titleList.add(new RankingTitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Key choice: position 0 uses rankkey1, 1 uses rankkey2, 2 uses rankkey3 to rankkey6 for
	 * generation 0 to 3, 3 uses rankkey7 to rankkey10, 4 uses rankkey11 and 5 uses rankkey12. For
	 * any other position the comparator returns 0 and no filter case matches, so every title is
	 * returned, capped at 50. Genre 0 keeps every genre, as contains() shows.
	 */
	public List<RankingTitleVO> sort(final int position, final int genre, final int generation){
		List<RankingTitleVO> resList = new ArrayList<RankingTitleVO>();
		if(titleList == null){
			return resList;
		}
		// The sort works on titleList itself, so its order stays changed after this call and is
		// what the next call starts from; only the filtered result is a new list.
		Collections.sort(titleList, new Comparator<RankingTitleVO>() {

			@Override
			public int compare(RankingTitleVO lhs, RankingTitleVO rhs) {
				// Higher key values come first, and equal keys put the higher titleID first: keys
				// 5 and 3 give 3 - 5 = -2, so the title with 5 leads. For position 2 or 3 with a
				// generation outside 0 to 3, control falls through to case 4 and rankkey11
				// decides.
				switch(position){
				case 0:
					if(lhs.rankkey1 == rhs.rankkey1){
						return rhs.titleID - lhs.titleID;
					}else{
						return rhs.rankkey1 - lhs.rankkey1;
					}
				case 1:
					if(lhs.rankkey2 == rhs.rankkey2){
						return rhs.titleID - lhs.titleID;
					}else{
						return rhs.rankkey2 - lhs.rankkey2;
					}
				case 2:
					if(generation == 0){
						if(lhs.rankkey3 == rhs.rankkey3){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey3 - lhs.rankkey3;
						}
					}else if(generation == 1){
						if(lhs.rankkey4 == rhs.rankkey4){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey4 - lhs.rankkey4;
						}
					}else if(generation == 2){
						if(lhs.rankkey5 == rhs.rankkey5){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey5 - lhs.rankkey5;
						}
					}else if(generation == 3){
						if(lhs.rankkey6 == rhs.rankkey6){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey6 - lhs.rankkey6;
						}
					}
				case 3:
					if(generation == 0){
						if(lhs.rankkey7 == rhs.rankkey7){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey7 - lhs.rankkey7;
						}
					}else if(generation == 1){
						if(lhs.rankkey8 == rhs.rankkey8){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey8 - lhs.rankkey8;
						}
					}else if(generation == 2){
						if(lhs.rankkey9 == rhs.rankkey9){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey9 - lhs.rankkey9;
						}
					}else if(generation == 3){
						if(lhs.rankkey10 == rhs.rankkey10){
							return rhs.titleID - lhs.titleID;
						}else{
							return rhs.rankkey10 - lhs.rankkey10;
						}
					}
				case 4:
					if(lhs.rankkey11 == rhs.rankkey11){
						return rhs.titleID - lhs.titleID;
					}else{
						return rhs.rankkey11 - lhs.rankkey11;
					}
				case 5:
					if(lhs.rankkey12 == rhs.rankkey12){
						return rhs.titleID - lhs.titleID;
					}else{
						return rhs.rankkey12 - lhs.rankkey12;
					}
				}
				return 0;
			}
		});
		
		RankingTitleVO vo;
		// A key of -1, the field default that stays when the title's JSON could not supply it,
		// excludes the title from this ranking; continue skips the add, while break only leaves
		// the switch and reaches it.
		for ( int i=0; i<titleList.size(); i++) {
			vo = titleList.get(i);
			
			switch(position){
			case 0:
				if(vo.rankkey1 == -1 || !vo.contains(genre))
					continue;
				break;
			case 1:
				if(vo.rankkey2 == -1 || !vo.contains(genre))
					continue;
				break;
			case 2:
				if(generation == 0){
					if(vo.rankkey3 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 1){
					if(vo.rankkey4 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 2){
					if(vo.rankkey5 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 3){
					if(vo.rankkey6 == -1 || !vo.contains(genre))
						continue;
					break;
				}
				// 該当する世代が無い場合は次のcaseへ続く
			case 3:
				if(generation == 0){
					if(vo.rankkey7 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 1){
					if(vo.rankkey8 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 2){
					if(vo.rankkey9 == -1 || !vo.contains(genre))
						continue;
					break;
				}else if(generation == 3){
					if(vo.rankkey10 == -1 || !vo.contains(genre))
						continue;
					break;
				}
				// 該当する世代が無い場合は次のcaseへ続く
			case 4:
				if(vo.rankkey11 == -1 || !vo.contains(genre))
					continue;
				break;
			case 5:
				if(vo.rankkey12 == -1 || !vo.contains(genre))
					continue;
				break;
			}
			
			resList.add(vo);
		}
		
		//position 0は上位30件まで
		if(position == 0 && resList.size() > 30){
			// subList gives a view of the freshly built resList, so capping never touches
			// titleList.
			resList = resList.subList(0, 30);
		}
		//それ以外は50件まで
		if(position != 0 && resList.size() > 50){
			resList = resList.subList(0, 50);
		}
		
		return resList;
	}
	
	/**
	 * One ranked title. The constructor reads the JSON keys in order; if one is missing or has the
	 * wrong type, the catch stops there and every later field keeps its default, so the later rank
	 * keys stay -1.
	 */
	public static class RankingTitleVO{
		public String title;
		public int titleID;
		public String synopsis;
		public String desc;
		public int[] publishDays;
		public ArrayList<Integer> rankgenre;
		public String pathThumbnail;
		public String pathThumbnailm;
		public String artistName;
		public int rankkey1 = -1;
		public int rankkey2 = -1;
		public int rankkey3 = -1;
		public int rankkey4 = -1;
		public int rankkey5 = -1;
		public int rankkey6 = -1;
		public int rankkey7 = -1;
		public int rankkey8 = -1;
		public int rankkey9 = -1;
		public int rankkey10 = -1;
		public int rankkey11 = -1;
		public int rankkey12 = -1;
		public int rankkey13 = -1;
		
		public String pathThumbnailDomain;
		
		public RankingTitleVO(JSONObject object, String pathThumbnailDomain){
			this.pathThumbnailDomain = pathThumbnailDomain;
			
			try {
				title = object.getString("itl");
				titleID = object.getInt("tid");
				synopsis = object.getString("syp");
				desc = object.getString("stit");
				// Both thumbnail paths are the shared domain prefix with the per-title file name
				// appended.
				pathThumbnail = pathThumbnailDomain + object.getString("thm");
				pathThumbnailm = pathThumbnailDomain + object.getString("thm_m");
				artistName = object.getString("pid");
				rankgenre = new ArrayList<Integer>();
				JSONArray genreArray = object.getJSONArray("rg");
				int length = genreArray.length();
				for(int i = 0; i < length; i++){
					rankgenre.add(genreArray.getInt(i));
				}
				// publishDays is sized from the "ds" array and filled element by element from it.
				publishDays = new int[object.getJSONArray("ds").length()];
				for(int i = 0; i < publishDays.length; i++){
					publishDays[i] = object.getJSONArray("ds").getInt(i);
				}
				rankkey1  = object.getInt("rk1");
				rankkey2  = object.getInt("rk2");
				rankkey3  = object.getInt("rk3");
				rankkey4  = object.getInt("rk4");
				rankkey5  = object.getInt("rk5");
				rankkey6  = object.getInt("rk6");
				rankkey7  = object.getInt("rk7");
				rankkey8  = object.getInt("rk8");
				rankkey9  = object.getInt("rk9");
				rankkey10 = object.getInt("rk10");
				rankkey11 = object.getInt("rk11");
				rankkey12 = object.getInt("rk12");
				rankkey13 = object.getInt("rk13");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Genre 0 matches every title; any other value must appear in rankgenre.
		 */
		public boolean contains(int genreType){
			if(genreType == 0){
				return true;
			}else if(rankgenre.contains(genreType)){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Linear scan of publishDays; true as soon as one entry equals week.
		 */
		public boolean hasPublishDay(int week){
			for(int i = 0; i < publishDays.length; i++){
				if(publishDays[i] == week){
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * TitleVOに変換
	 * ※titleIDのみ設定する
	 * @param pvo
	 * @return
	 */
	public static TitleVO convertToTitleVO(RankingTitleVO pvo){
		TitleVO vo = new TitleVO();
		vo.titleID = pvo.titleID;
		
		return vo;
	}

}
