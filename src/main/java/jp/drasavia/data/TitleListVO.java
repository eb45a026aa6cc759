/*
 * Builds several views of a title catalogue from a JSON response. parse() reads the "data" object
 * and makes a TitleVO for each "its" element. It files each title in an all-titles list, in eight
 * day buckets and in per-genre lists keyed by genre name, and also builds genre-number maps and
 * tab labels. The getters then read those structures: the single-argument getListWeek and
 * getListGenreRK4 sort shared lists in place, while getListWeek(int, int) and getListSearch scan
 * the all-titles list. They rely on parse() having built the structures.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import jp.drasavia.core.BaseVO;
import jp.drasavia.utils.DrasaviaUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;

public class TitleListVO extends BaseVO{
	// 全リスト
	private ArrayList<TitleVO> listTitleAll = null;
	// 曜日別リスト
	private ArrayList[] listTitleWeek = null;
	// ジャンルタイプリスト
	private HashMap<String,ArrayList<TitleVO>> mapGenreList = null;
	// ジャンルタイプマップ
	private HashMap<Integer,String> mapGenreTypeInt = null;
	public HashMap<String,Integer> mapGenreTypeStr = null;
	public ArrayList<String> listGenreNames = null;
	
	public ArrayList<String> listTabName = null;
	
	public String updateTime = "";
	public int totalTitleCount = 0;
	
	private String pathThumbnailDomain = "http://thumb.comic.naver.com/webtoon";
	
	public TitleListVO() {
		init();
	}
	
	public TitleListVO(String json){
		init();
		super.setJSON(json);
	}
	
	private void init(){
		
	}
	
	@Override
	protected void parse(){
		DebugUtil.v("TitleListVO parsing");
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");
				updateTime = getString(jsonobject, "lbd");
				totalTitleCount = getInt(jsonobject, "tot");
				pathThumbnailDomain = getString(jsonobject, "td");
				jsonarray = jsonobject.getJSONArray("its");
				// The "tot" value read above is replaced by the real array length, so the loop
				// below visits exactly the elements present.
				totalTitleCount = jsonarray.length();
				// Buckets 0 to 6 hold titles by publish day 1 to 7, and bucket 7 holds completed
				// titles.
				listTitleWeek = new ArrayList[8];
				for (int i=0; i<8; i++) {
					listTitleWeek[i] = new ArrayList<TitleVO>();
				}
				listTitleAll = new ArrayList<TitleVO>();
				ArrayList<String> listGenreName = new ArrayList<String>();
				listGenreNames = new ArrayList<String>();
				
				mapGenreTypeInt = new HashMap<Integer,String>();
				mapGenreTypeStr = new HashMap<String,Integer>();
				mapGenreList = new HashMap<String,ArrayList<TitleVO>>();
				ArrayList<TitleVO> listGenreVO;
				for (int i=0; i<totalTitleCount; i++) {
					int[] list;
					TitleVO tvo = new TitleVO(jsonarray.getJSONObject(i), pathThumbnailDomain);
					listTitleAll.add(tvo);
					int index = 0;
					
					list = tvo.publishDays;
					// Publish days must be 1 to 7, or the bucket index is out of range. A
					// completed title goes into bucket 7 once; any other title
					// with no publish days lands in no bucket.
					for (int j=0,cnt=tvo.isIconComplete?1:list.length; j<cnt; j++) {
						// 完結作品
						if(tvo.isIconComplete){
							index = 7;
						}else{
							index = list[j]-1;
						}
						listTitleWeek[index].add(tvo);
					}
					
					list = tvo.genreNo;
					for (int j=0,cnt=list.length; j<cnt; j++) {
						String genreName = tvo.genreName[j];
						// A genre name is registered the first time it appears, together with the
						// number it came with then; every title carrying that name is still added
						// to its list.
						if(!mapGenreTypeInt.containsValue(genreName)){
							mapGenreTypeInt.put(list[j], genreName);
							mapGenreList.put(genreName, new ArrayList<TitleVO>());
							listGenreNames.add(genreName);
						}
						if(!mapGenreTypeStr.containsKey(genreName)){
							mapGenreTypeStr.put(genreName, list[j]);
						}
						listGenreVO = mapGenreList.get(genreName);
						listGenreVO.add(tvo);
					}
				}
				String genreName;
				int cnt;
				String tabname;
				// HashMap key order is not insertion order, so label order follows the map. Each
				// genre adds its "name (count)" label once plus once per title: a genre with 2
				// titles adds "name (2)" three times.
				for (Integer key : mapGenreTypeInt.keySet()) {
					genreName = mapGenreTypeInt.get(key);
					listGenreVO = mapGenreList.get(genreName);
					cnt = listGenreVO.size();
					tabname = genreName + " (" + cnt + ")";
					listGenreName.add(tabname);
					for (int j=0; j<cnt; j++) {
						listGenreName.add(tabname);
					}
				}
				// listTabName gets a shallow copy of the label list.
				listTabName = (ArrayList<String>)listGenreName.clone();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getTitleLength() {
		return totalTitleCount;
	}
	
    /**
     * 曜日に合わせて  ソートする
     * @param sortType : 新着順(0)→閲覧数（1）→人気順(2)の順
     */
    public ArrayList<TitleVO> getListWeek(int week, int sortType) {
    	if(week==0){
    		week = 7;
    	}
    	
        ArrayList<TitleVO> list = new ArrayList<TitleVO>();
        int cnt = listTitleAll.size();
        TitleVO tvo;
        for (int index=0; index<cnt; index++) {
            tvo = listTitleAll.get(index);
            if(tvo.hasPublishDay(week)){
                if(list.size()==0){
                    list.add(tvo);
                }else{
                    // 挿入位置
                    int i = 0;
                    for (int cnt2=list.size(); i<cnt2; i++) {
                        if(sortType==0){
                            i = list.size();
                            break;
                        }
                        if(sortType==2 && list.get(i).score < tvo.score
                                || sortType==1 && list.get(i).viewCount < tvo.viewCount){
                            break;
                        }
                    }
                    list.add(i, tvo);
                }
            }
        }
        return list;
    }

	/**
	 * week here is a bucket index from 0 to 7, not a publish day, and the bucket is sorted and
	 * returned in place, so callers share it. Without parsed buckets a new empty list comes back.
	 */
	public ArrayList<TitleVO> getListWeek(int week) {
        ArrayList<TitleVO> list;
        if (listTitleWeek!=null && listTitleWeek.length!=0) {
			list = listTitleWeek[week];
            if(list!=null && list.size()>0){
                // 完結作品
				if (week>=7) {
					// Completed titles: official ones first, then higher orderRanking first; this
					// order is returned without the later sort.
					Collections.sort(list, new Comparator<TitleVO>() {
					    public int compare(TitleVO arg0, TitleVO arg1) {
                            int arg0off = 0, arg1off = 0;
                            if(arg0.isIconOfficial) arg0off = 1;
                            if(arg1.isIconOfficial) arg1off = 1;
							// 公式順
                            if(arg0off != arg1off){
                                return arg1off - arg0off;
                            }else{
							    // ランキング順
							    return arg1.orderRanking - arg0.orderRanking;
                            }
					    }
					});
					return list;
                }
					Collections.sort(list, new Comparator<TitleVO>() {
					    public int compare(TitleVO arg0, TitleVO arg1) {
							// ランキング順
							return arg0.orderGoodCount - arg1.orderGoodCount;
					    }
					});
					
				}
			// With use false this sort always runs for buckets 0 to 6 and sets the final order:
			// new titles first, then an official title before a pickup one, pickup before
			// non-pickup, and lower orderGoodCount first.
			boolean use = false;
            if(!use){
                Collections.sort(list, new Comparator<TitleVO>() {
                    public int compare(TitleVO arg0, TitleVO arg1) {
                        if(arg0.isIconNew){
                            if(!arg1.isIconNew) return -1;
                            
                        }else if(arg1.isIconNew){
                            return 1;
                        }
                        
                        if(arg0.isIconOfficial && arg1.isIconPickup){
                            return -1;
                        }else if(arg0.isIconPickup && arg1.isIconOfficial){
                            return 1;
                        }

                        if(arg0.isIconPickup && !arg1.isIconPickup){
                            return -1;
                        }else if(!arg0.isIconPickup && arg1.isIconPickup){
                            return 1;
                        }
                        // ランキング順
                        return arg0.orderGoodCount - arg1.orderGoodCount;
                        
                    }
                });
            }
        }else{
        	list = new ArrayList<TitleVO>();
        }
		return list;
	}

	/**
	 * Returns the shared genre list, or null for a name parse() never saw.
	 */
	public ArrayList<TitleVO> getListGenre(String key) {
		return mapGenreList.get(key);
	}

	/**
	 * key must be a known genre name. The shared list is sorted in place by ascending
	 * orderGoodCount. When no title is both new and non-official, it is re-sorted so an official
	 * title precedes a pickup one and pickup titles precede the rest.
	 */
	public ArrayList<TitleVO> getListGenreRK4(String key) {
		ArrayList<TitleVO> list = mapGenreList.get(key);
		Collections.sort(list, new Comparator<TitleVO>() {
		    public int compare(TitleVO arg0, TitleVO arg1) {
				// ランキング順
				return arg0.orderGoodCount - arg1.orderGoodCount;
		    }
		});
		
        boolean use = false;
        for (int i=0,cnt=list.size(); i<cnt; i++) {
            TitleVO tvo = list.get(i);
            if(tvo.isIconNew && !tvo.isIconOfficial){
                use = true;
            }
        }
        if(!use){
            Collections.sort(list, new Comparator<TitleVO>() {
                public int compare(TitleVO arg0, TitleVO arg1) {
                    if(arg0.isIconOfficial && arg1.isIconPickup){
                        return -1;
                    }else if(arg0.isIconPickup && arg1.isIconOfficial){
                        return 1;
                    }

                    if(arg0.isIconPickup && !arg1.isIconPickup){
                        return -1;
                    }else if(!arg0.isIconPickup && arg1.isIconPickup){
                        return 1;
                    }
                    // ランキング順
                    return arg0.orderGoodCount - arg1.orderGoodCount;

                }
            });
        }
		
		return list;
	}
    
	/**
	 * tag is compared as stored, without normalising. An empty value matches every title, since
	 * indexOf of an empty string is 0.
	 */
	public ArrayList<TitleVO> getListSearch(String value) {
		ArrayList<TitleVO> list = new ArrayList<TitleVO>();
        TitleVO tvo;
        String tag;
        // 小文字化し、平仮名を片仮名に置換
        String valueStr = DrasaviaUtil.changeHiraganaToKatakana(value.toLowerCase());

        for (int index=0,cnt=listTitleAll.size(); index<cnt; index++) {
            tvo = listTitleAll.get(index);
        	tag = tvo.tag;
        	if(tag.indexOf(valueStr)>=0){
                list.add(tvo);
        	}
        }

        return list;
    }
}
