/*
 * Holds one title's article list, parsed from JSON in one of two shapes chosen by
 * isSupportHistMode. The normal shape carries title details, banners and ad tags; the
 * support-history shape carries per-article aid counts. After parsing, setAuthInfo merges price,
 * purchase and rental data into the ArticleVO entries by article number. The sort toggles reorder
 * listArticle in place and flip isDesc. setVersionThumbnailShowFlg, getFirstArticleId and
 * getLastArticleId depend on whatever order the list has at that moment.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListVO extends BaseVO{
	public String title = "";
	public String shareUrl;
	public String shareWord;
	public BannerVO banner;
	public BannerVO textBanner;
	public BannerVO bannerPurchase = null; // 全部まとめて購入バナー情報
	public TitleVO titleVO;
	public List<ArticleVO> listArticle;
	public int titleNo = 0;
	public int waitcnt;
	/**
	 * In both parse paths this ends as the length of the "its" array. The tot-based value set
	 * earlier in the normal path is overwritten.
	 */
	public int totalCount				= 0;
	public int totalAidCnt			= 0;
	/**
	 * Largest article no seen while parsing. It stays 0 for an empty list or when every no is zero
	 * or negative.
	 */
	public int maxOrderId			= 0;
	public boolean isDesc				= false;
	public boolean isSupportHistMode 	= false;
	public boolean isChallenge			= false; // 通常作品のchallenge作品フラグ
	
	public Boolean isFavorite			= false;

	public String pathThumbnailDomain	= "http://thumb.comic.naver.com/webtoon";
	public String pathThumbnailAtdDomain= "";
	public String pathThumbnailArtist	= "";
	public String weimg1				= "";
	public String weimg2				= "";
	public String weurl1				= "";
	public String weurl2				= "";
	public String stl 					= "";	// 作品の閲覧形式
	public long artistUserNo;

	public String bgcolor 		= "";	// エントリーページ背景色
	public String menucolor 	= "";	// メニュー背景色 
	public boolean isRecommendFlg = false;
		
	public ArticleListVO(){
	}

	public ArticleListVO(String json){
		super.setJSON(json);
	}
	public ArticleListVO(String json, boolean isSupportArticleMode){
		// Assigned before setJSON because parse picks its branch from this flag.
		this.isSupportHistMode = isSupportArticleMode;
		super.setJSON(json);
	}
	
	public String imbltagi = "";
	public String imbltaga = "";

	@Override
	protected void parse() {
		if(isSupportHistMode){
			parseForSupportArticleHist();

		}else{
			parseForNomalArticleList();
		}
	}

	public void parseForNomalArticleList(){
		DebugUtil.v("ArticleListVO parsing");

		if(jsonobject.has("data")){
			// Every read sits in one try block. The first missing required key, such as "dtl" or
			// "its", stops parsing and leaves the remaining fields at their defaults.
			try {
				jsonobject = loopJSONObject(jsonobject, "data");

				// Stays 0 when "tid" is absent, and is passed to every ArticleVO.
				int titleID = 0;

				title 			= getString(jsonobject,"tit", "");
				shareUrl 		= getString(jsonobject,"su", "");
				shareWord 		= getString(jsonobject,"sw");
				totalCount 		= getInt(jsonobject,"tot") - 1;
				isFavorite 		= getInt(jsonobject,"fav") == 1 ? true : false;
				// Read before the wishlist paths below, which are built by prefixing this domain.
				// An absent relative value leaves just the domain.
				pathThumbnailDomain 	= getString(jsonobject,"td", "");
				pathThumbnailAtdDomain 	= getString(jsonobject,"atd", "");

				// ウィッシュリスト画像
				weimg1 	= pathThumbnailDomain + getString(jsonobject,"weimg1", "");
				weimg2 	= pathThumbnailDomain + getString(jsonobject,"weimg2", "");
				weurl1 	= "http://images.webcomic.example/app/wish/index.html";
				weurl2  = pathThumbnailDomain + getString(jsonobject,"weurl2", "");
				stl     = getString(jsonobject,"stl", "");
				bgcolor = getString(jsonobject,"bgcolor");
				menucolor = getString(jsonobject,"menucolor");

				if(jsonobject.has("af")){
					pathThumbnailArtist 	= getString(jsonobject,"af");
				}

				// 全部まとめて購入バナー：データがある場合のみ処理する
				if (jsonobject.isNull("bulkImg") == false) {
					JSONObject bulkImgJson = jsonobject.getJSONObject("bulkImg");

					// null判定：一つでも項目が null の場合は処理しない
					if (bulkImgJson.isNull("items") == false && bulkImgJson.isNull("td") == false) {
						// Set only when both "items" and "td" are present; otherwise
						// bannerPurchase stays null.
						bannerPurchase = new BannerVO(bulkImgJson.getJSONObject("items"), bulkImgJson.getString("td"));						
					}					
				}
				
				titleVO = new TitleVO(jsonobject.getJSONObject("dtl"), pathThumbnailDomain, pathThumbnailAtdDomain);

				if(jsonobject.has("tid")){
					titleID = jsonobject.getInt("tid");
				}

				jsonarray = jsonobject.getJSONArray("its");
				listArticle = new ArrayList<ArticleVO>();
				ArticleVO articleVO;

				totalCount = jsonarray.length();

				// Computed before the loop because each ArticleVO constructor receives it.
				isChallenge = TextUtils.equals(jsonobject.optString("cf"), "Y");
				isRecommendFlg = JSONUtil.getBoolean(jsonobject, "recommendFlg", "Y", false);

				for(int i=0;i<totalCount;i++){
					articleVO = new ArticleVO(jsonarray.getJSONObject(i), pathThumbnailDomain, pathThumbnailAtdDomain, titleID, isChallenge);

					if(jsonobject.has("tid")){
						// Runs only when "tid" exists; otherwise the constructor was given 0.
						articleVO.setTitleID(titleID);
					}
					
					// Example: article numbers 3, 9, 5 leave maxOrderId at 9.
					if(maxOrderId < articleVO.no){
						maxOrderId = articleVO.no;
					}

					listArticle.add(articleVO);
				}

				// 連載間隔情報
				if (jsonobject.has("waitcnt") && !jsonobject.isNull("waitcnt")) {
					waitcnt = jsonobject.getInt("waitcnt");
				}

				// 通常時の広告バナー
				if(jsonobject.isNull("adImg")== false){
					JSONObject adImg = jsonobject.getJSONObject("adImg");
					String td = adImg.getString("td");
					JSONObject items = adImg.getJSONObject("items");

					// banner stays null unless imgUrl is present and non-empty. A missing "td" or
					// "items" throws and ends parsing here.
					if (items.isNull("imgUrl") == false && TextUtils.isEmpty(items.getString("imgUrl")) == false) {
						banner = new BannerVO(items, td);
					}
				}
				
				if(jsonobject.has("textBanner") && !jsonobject.isNull("textBanner")){
					JSONObject textBannerJSON = jsonobject.getJSONObject("textBanner");
					String td = textBannerJSON.getString("td");
					JSONObject items = textBannerJSON.getJSONObject("items");

					if (items.isNull("imgUrl") == false && TextUtils.isEmpty(items.getString("imgUrl")) == false) {
						textBanner = new BannerVO(items, td);
					}
				}

				// optLong yields 0 when "au" is absent.
				artistUserNo = jsonobject.optLong("au");
				isChallenge = TextUtils.equals(jsonobject.optString("cf"), "Y");
				
				// MobileAdTag
				imbltagi = "";
				imbltaga = "";
				// Both tags were reset just above, so they stay empty when "adtaglist" or its keys
				// are missing.
				if( JSONUtil.has(jsonobject, "adtaglist") ){
					JSONObject mobileAdTag = JSONUtil.getJSONObject(jsonobject, "adtaglist");
					
					if( mobileAdTag != null ){
						imbltagi 	= JSONUtil.get(mobileAdTag, "imbltagi", "");
						imbltaga 	= JSONUtil.get(mobileAdTag, "imbltaga", "");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void parseForSupportArticleHist(){
		// Uses different keys from the normal path and catches only JSONException, so other
		// runtime exceptions reach the caller.
		if(jsonobject.has("data")){
			try {
				jsonobject = loopJSONObject(jsonobject, "data");

				titleNo 		= getInt(jsonobject,"titleNo");
				title 			= getString(jsonobject,"titleName", "");
				pathThumbnailDomain 	= getString(jsonobject,"td", "");
				totalAidCnt = getInt(jsonobject, "totalAidCnt");

				titleVO = new TitleVO();
				// With an empty domain, pathThumbnailL keeps whatever TitleVO's constructor set.
				if(!"".equals(pathThumbnailDomain)) {
					titleVO.pathThumbnailL = pathThumbnailDomain + getString(jsonobject, "thm_m", "");
				}
				titleVO.artistName = getString(jsonobject, "artistDispName", "");
				
				if(jsonobject.has("af")){
					pathThumbnailArtist 	= getString(jsonobject,"af");
				}
				
				jsonarray = jsonobject.getJSONArray("its");
				listArticle = new ArrayList<ArticleVO>();
				ArticleVO articleVO;
				totalCount = jsonarray.length();
				for(int i=0;i<totalCount;i++){
					articleVO = new ArticleVO();
					articleVO.title 		= getString(jsonarray.getJSONObject(i),"subTitle", "");
					articleVO.pathThumbnail = pathThumbnailDomain + getString(jsonarray.getJSONObject(i),"thm", "");
					// articleNo is read with getInt and throws if it is missing, which ends the
					// loop with the articles read so far.
					articleVO.no 			= jsonarray.getJSONObject(i).getInt("articleNo");
					articleVO.modifyDate 	= getLong(jsonarray.getJSONObject(i),"lastAidDt");
					articleVO.goodcount     = getInt(jsonarray.getJSONObject(i), "totalAidCnt");
					listArticle.add(articleVO);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param authinfo 認証サーバから送られたレンタル情報
	 */
	public void setAuthInfo(String authinfo){
		// Matches each article by its no against both maps of the parsed auth info. For example,
		// article 42 with a product freeFlag of "Y" gets freeFlg true. Any exception, including a
		// null listArticle, is swallowed and leaves the remaining articles unchanged.
		try {
			ArticlePermissionListVO permissionListVO = new ArticlePermissionListVO(authinfo);
			ArticlePermissionListVO.ArticlePermissionVO permVO;
			ArticlePermissionListVO.ArticleProductVO productVO;
	
			for(int i=0; i<listArticle.size(); i++){
				int articleno = listArticle.get(i).no;
	
				// 1.イベント価格の取得。販売ステータスの取得。
				if(permissionListVO.productMap.containsKey(articleno)){
					productVO = permissionListVO.productMap.get(articleno);
	
					listArticle.get(i).freeFlg = TextUtils.equals(productVO.freeFlag, "Y") ? true : false;
					listArticle.get(i).isPrior = productVO.isPrior;
					listArticle.get(i).price = productVO.price;
					listArticle.get(i).productNo = productVO.productNo;
	
					listArticle.get(i).eventPrice = productVO.epc;
					listArticle.get(i).eventFlg = TextUtils.equals(productVO.holdingEventFlag, "Y") ? true : false;
				}
	
				// 2.購入済み・レンタル状態の取得。
				if(permissionListVO.permissionMap.containsKey(articleno)){
					permVO = permissionListVO.permissionMap.get(articleno);
					listArticle.get(i).isPurchase = permVO.isPay;
					// An article counts as rented when either key flag is set.
					listArticle.get(i).isRental   = permVO.isKeyUsed || permVO.isMasterKeyUserd;
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public int getTotalCount(){
		return totalCount;
	}
	
	public ArticleVO getArticleVO(int index){
		if(listArticle == null){
			return null;
		}

		// Clamps out-of-range indexes: with 5 articles, index 9 returns the one at 4 and index -3
		// the one at 0. On an empty list, get throws IndexOutOfBoundsException.
		if(index > listArticle.size() - 1){
			index = listArticle.size() - 1;
		}else if(index < 0){
			index = 0;
		}

		return listArticle.get(index);
	}
	
	public ArticleVO getArticleVOForNo(int articleNo){
		// Falls back to the first article when no number matches. On an empty list, that get
		// throws.
		for (ArticleVO vo : listArticle) {
			if(vo.no == articleNo){
				return vo;
			}
		}
		return listArticle.get(0);
	}

	public void sortToggleNovel(){
		// isDesc gives the direction of the next sort and is flipped afterward. Starting from
		// false, the first call sorts by orderno ascending and the second sorts descending.
		if(isDesc){
			Collections.sort(listArticle, new Comparator<ArticleVO>(){
				@Override
				public int compare(ArticleVO vo1, ArticleVO vo2) {
					return vo2.orderno - vo1.orderno;
				}});
		}else{
			Collections.sort(listArticle, new Comparator<ArticleVO>(){
				@Override
				public int compare(ArticleVO vo1, ArticleVO vo2) {
					return vo1.orderno - vo2.orderno;
				}});
		}
		isDesc = !isDesc;
	}

	public void sortToggleCommic(){
		// Same toggle as sortToggleNovel, but it orders by article no.
		if(isDesc){
			Collections.sort(listArticle, new Comparator<ArticleVO>(){
				@Override
				public int compare(ArticleVO vo1, ArticleVO vo2) {
					return vo2.no - vo1.no;
				}});
		}else{
			Collections.sort(listArticle, new Comparator<ArticleVO>(){
				@Override
				public int compare(ArticleVO vo1, ArticleVO vo2) {
					return vo1.no - vo2.no;
				}});
		}
		isDesc = !isDesc;
	}

	public void setVersionThumbnailShowFlg(){
		// Marks the first article of each run of equal vno values in the current order. For
		// example, vno 1,1,2,2,1 gives true,false,true,false,true. Starting at -1 marks the first
		// article unless its vno is -1.
		long version = -1;

		for (ArticleVO articleVO : listArticle) {
			if(version != articleVO.vno){
				version = articleVO.vno;
				articleVO.vIsShowThumbnail = true;
			}else{
				articleVO.vIsShowThumbnail = false;
			}
		}
	}

	public TitleVO getTitleVO() {
		return titleVO;
	}

	public int getArticleSize(){
		return listArticle.size();
	}

	public int getFirstArticleId(){
		// Reads the last element of the list, so the result depends on the current sort order. An
		// empty list throws.
		return listArticle.get(listArticle.size() - 1).no;
	}

	public int getLastArticleId(){
		return listArticle.get(0).no;
	}

	public String getShareUrl() {
		return shareUrl;
	}
	public String getShareWord() {
		return shareWord;
	}
	public String getPathThumbnailArtist() {
		return pathThumbnailArtist;
	}
}
