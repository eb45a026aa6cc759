/*
 * Parses the top-page JSON into six lists: banners, recommendation groups, events, rankings,
 * best-challenge features and official items. The constructor hands the text to BaseVO.setJSON.
 * The overridden parse reads the "data" object section by section and uses its "td" value as the
 * prefix for banner, event and official image URLs. Banners and events then pass through a
 * setBannerVOByStatus overload that reads the detail fields for their status, and getFeatureVO
 * looks up parsed features by number.
 */
package jp.drasavia.data;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopInfoListVO extends BaseVO {

	public List<TopBannerVO> topBanneList = new ArrayList<TopBannerVO>();
	public List<RecommendBannerListVO> recommendBannerList = new ArrayList<RecommendBannerListVO>();
	public List<EventItemVO> eventItemList = new ArrayList<EventItemVO>();
	public List<RankingItemVO> rankItemList = new ArrayList<RankingItemVO>();
	public List<OfficialItemVO> officialItemList = new ArrayList<OfficialItemVO>();
	public List<BestChallengeFeatureVO> featureItemList = new ArrayList<BestChallengeFeatureVO>();
	
	public String urlTop = "";
	
	public TopInfoListVO(String json){
		super.setJSON(json);
	}
	
	/**
	 * Returns the first feature whose featureNo equals the argument, or null when the list is
	 * empty or nothing matches.
	 */
	public BestChallengeFeatureVO getFeatureVO(int _nFeatureNo){
		if(!featureItemList.isEmpty()){
			for(BestChallengeFeatureVO data :  featureItemList){
				if(data.featureNo == _nFeatureNo){
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * One try covers all six sections in order, so the first exception, such as a missing key or a
	 * non-object array element, stops parsing there. Lists already filled keep their entries,
	 * later lists stay empty, and a response without "data" leaves every list empty.
	 */
	@Override
	protected void parse() {
		DebugUtil.v("TopInfoVO parsing");
		if(jsonobject.has("data")){
			try {
				// jsonobject is replaced by the "data" result, so every read below uses that
				// object rather than the whole response.
				jsonobject = loopJSONObject(jsonobject, "data");
				urlTop = jsonobject.getString("td");
				// トップページバナー
				JSONArray jsonarrayBannerItems = jsonobject.getJSONArray("banneritems");
				for (int i = 0; i < jsonarrayBannerItems.length(); i++) {
					TopBannerVO bannerVO = new TopBannerVO();
					JSONObject bannerInfoJson = (JSONObject)jsonarrayBannerItems.get(i);
					// imageUrl is urlTop followed by the relative "imgUrl"; the string fields pass
					// "" as their default.
					bannerVO.imageUrl = urlTop + getString( bannerInfoJson, "imgUrl", "");
					bannerVO.status = getInt( bannerInfoJson, "status");
					bannerVO.sno = getString(bannerInfoJson, "sno", "");
					bannerVO.title = getString(bannerInfoJson, "title", "");
					JSONObject detailJson = bannerInfoJson.getJSONObject("detail");
					// detail is read with getJSONObject, so a banner without it throws and ends
					// the whole parse, even for a status whose detail is never used.
					bannerVO = setBannerVOByStatus( bannerVO, detailJson );
					topBanneList.add(bannerVO);
				}
				
				// おすすめ作品
				JSONArray jsonarrayRecommenditems = jsonobject.getJSONArray("recommenditems");
				for (int i = 0; i < jsonarrayRecommenditems.length(); i++) {
					JSONObject bannerInfoJson = (JSONObject)jsonarrayRecommenditems.get(i);
					RecommendBannerListVO recommendBannerListVo = new RecommendBannerListVO();
					recommendBannerListVo.title = bannerInfoJson.getString("btl");

					// Each group's "dtl" items hold their own nested "dtl" object with author,
					// image and title ID; these image URLs are stored as given, without urlTop.
					JSONArray bannerinfoJsonDetail = bannerInfoJson.getJSONArray("dtl");
					for (int j = 0; j < bannerinfoJsonDetail.length(); j++) {
						JSONObject recommendBannerJson = (JSONObject)bannerinfoJsonDetail.get(j);
						RecommendBannerVO recommendBannerVo = new RecommendBannerVO();
						recommendBannerVo.title = recommendBannerJson.getString("itl");
						JSONObject recommendBannerDetailJson = recommendBannerJson.getJSONObject("dtl");
						recommendBannerVo.author = recommendBannerDetailJson.getString("pid");
						recommendBannerVo.imageUrl = recommendBannerDetailJson.getString("thm_vl");
						recommendBannerVo.titleId = recommendBannerDetailJson.getInt("tid");
						recommendBannerListVo.recommendBannerVo.add(recommendBannerVo);
					}
					recommendBannerList.add(recommendBannerListVo);
				}
				
				// イベント
				JSONArray jsonarrayEventItems = jsonobject.getJSONArray("eventitems");
				for (int i = 0; i < jsonarrayEventItems.length(); i++) {
					EventItemVO eventItemVO = new EventItemVO();
					JSONObject eventItemJson = (JSONObject)jsonarrayEventItems.get(i);
					// Event fields use the JSONObject getters directly, so every key here is
					// required; memo, memo2 and memo3 become title, summary and during.
					eventItemVO.imageUrl = urlTop + eventItemJson.getString("imgUrl");
					eventItemVO.status = eventItemJson.getInt("status");
					eventItemVO.title = eventItemJson.getString("memo");
					eventItemVO.summary = eventItemJson.getString("memo2");
					eventItemVO.during = eventItemJson.getString("memo3");
					eventItemVO.newFlag = eventItemJson.getInt("newFlag");
					eventItemVO.sno = eventItemJson.getString("sno");
					JSONObject detailJson = eventItemJson.getJSONObject("detail");
					eventItemVO = setBannerVOByStatus( eventItemVO , detailJson );
					eventItemList.add(eventItemVO);
				}
				
				// ランキング
				JSONArray jsonarrayRankItems = jsonobject.getJSONArray("rankingitems");
				for (int i = 0; i < jsonarrayRankItems.length(); i++) {
					RankingItemVO rankItemVO = new RankingItemVO();
					JSONObject rankItemJson = (JSONObject)jsonarrayRankItems.get(i);
					// Ranking image URLs, like the recommendation ones, are not prefixed with
					// urlTop.
					rankItemVO.title = rankItemJson.getString("itl");
					rankItemVO.author = rankItemJson.getString("pid");
					rankItemVO.imageUrl = rankItemJson.getString("thm_vl");
					rankItemVO.tid = rankItemJson.getInt("tid");
					rankItemList.add(rankItemVO);
				}
				
				// ベスチャレ特集
				JSONArray jsonarrayFeatureItems = jsonobject.getJSONArray("featureitems");
				for(int i=0; i < jsonarrayFeatureItems.length(); i++){
					BestChallengeFeatureVO vo = new BestChallengeFeatureVO(jsonarrayFeatureItems.getJSONObject(i));
					this.featureItemList.add(vo);
				}

				// 公式
				JSONArray jsonarrayOfficalItems = jsonobject.getJSONArray("officialitems");
				for (int i = 0; i < jsonarrayOfficalItems.length(); i++) {
					JSONObject jsonOfficialItem = (JSONObject)jsonarrayOfficalItems.get(i);
					OfficialItemVO officialVo = new OfficialItemVO();
					officialVo.state = jsonOfficialItem.getString("typ");
					JSONObject jsonOfficialDetailItem = jsonOfficialItem.getJSONObject("dtl");
					// For type "article" the author comes from "tit" and the episode number "no"
					// goes into aid; any other type takes the author from "pid" and leaves aid
					// unset.
					if("article".equals( officialVo.state )){
						officialVo.author = jsonOfficialDetailItem.getString("tit");
						officialVo.title = jsonOfficialDetailItem.getString("itl");
						officialVo.tid = jsonOfficialDetailItem.getInt("tid");
						officialVo.aid = jsonOfficialDetailItem.getInt("no");
						officialVo.imageUrl = urlTop + jsonOfficialDetailItem.getString("thm_vl");
					} else {
						officialVo.author = jsonOfficialDetailItem.getString("pid");
						officialVo.title = jsonOfficialDetailItem.getString("itl");
						officialVo.tid = jsonOfficialDetailItem.getInt("tid");
						officialVo.imageUrl = urlTop + jsonOfficialDetailItem.getString("thm_vl");
					}
					officialItemList.add(officialVo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Status 1 sets titleNo, status 2 sets titleNo and articleNo, and statuses 3 and 4 set webUrl.
	 * Any other status, TYPE_BESTCHALLENGE included, reads nothing and keeps the -1 and empty
	 * defaults. The same object is modified and returned even after a JSONException, so a banner
	 * with a bad detail is still added with partial fields.
	 */
	private TopBannerVO setBannerVOByStatus( TopBannerVO bannerVO, JSONObject json){
		try{
			switch( bannerVO.status ){
			case TopBannerVO.TYPE_ARTICLE:
				bannerVO.titleNo = json.getInt("tid");
				break;
			case TopBannerVO.TYPE_CONTENT:
				bannerVO.titleNo = json.getInt("tid");
				bannerVO.articleNo = json.getInt("no"); 
				break;
			case TopBannerVO.TYPE_WEBVIEW:
				bannerVO.webUrl = json.getString("url");
				break;
			case TopBannerVO.TYPE_BROWSER:
				bannerVO.webUrl = json.getString("url");
				break;
			}
			return bannerVO;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bannerVO;
	}
	
	/**
	 * Applies the same status mapping to events, with the webview and browser cases sharing one
	 * branch; the event loop calls this overload because its argument is typed EventItemVO.
	 */
	private EventItemVO setBannerVOByStatus( EventItemVO eventVO, JSONObject json){
		try{
			switch( eventVO.status ){
			case TopBannerVO.TYPE_ARTICLE:
				eventVO.titleNo = json.getInt("tid");
				break;
			case TopBannerVO.TYPE_CONTENT:
				eventVO.titleNo = json.getInt("tid");
				eventVO.articleNo = json.getInt("no"); 
				break;
			case TopBannerVO.TYPE_WEBVIEW:
			case TopBannerVO.TYPE_BROWSER:
				eventVO.webUrl = json.getString("url");
				break;
			}
			return eventVO;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventVO;
	}
}
