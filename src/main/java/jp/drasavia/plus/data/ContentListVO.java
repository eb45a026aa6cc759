/*
 * Holds one article or store-comic volume for a viewer screen, filled from several server JSON
 * responses. The constructor hands the detail JSON to parse, which follows one of two field
 * layouts chosen by isStoreComic. setDetailAuth then adds purchase, rental, price and banner state
 * and calls setImage to build the page list. setContentDownLoadVO does the same for downloaded
 * articles, and setAnimationVO does it for animated content. The page builders read
 * pathContentDomain and isOnetimeURL, which earlier calls set, and parse also writes the static
 * toon flags in Constant.
 */
package jp.drasavia.plus.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.StringUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentListVO extends BaseVO {
	/**
	 * Set by parse from effectcheck; setAnimationVO clears it when the server requires a newer
	 * app.
	 */
	public boolean isAniToon = false;
	/**
	 * Chooses the store layout in parse, getEnableContent and setImage, so it must be set before
	 * any of them runs.
	 */
	public boolean isStoreComic = false;
	public boolean isTouchComic = false;

	/**
	 * Page slots. setImage and setAnimationVO leave a slot null when its ContentVO is not enabled,
	 * so a slot can be null even when getCount counts it.
	 */
	private ContentVO[] listContent = new ContentVO[0];
	private int totalCount = 0;
	/**
	 * URL prefix handed to each ContentVO. parse, setAnimationVO and setContentDownLoadVO replace
	 * it from a thm field before they build pages.
	 */
	private String pathContentDomain = "http://content.example/wip";
	public int productNo = 0;
	public String title = "";
	public String article = "";
	public String stl = "";
	public String contentUrl = "";
	public String titleThm = "";

	public boolean adIgnore = false;
	public int adIndex = 0;

	public String imbltaga = "";

	public BannershareVO bannerSupportVO;

	public boolean isBookmark = false;
	public boolean isFavorite = false;

	public boolean enableVoteGood = false;
	public long countGoodAll = 0;
	public long countGoodUser = 0;
	/**
	 * Kept at 1 or more by parse, which turns a zero from the server into 1.
	 */
	public int goodPointPerCoin = 1;

	public String challengeFlg = "";
	public boolean isChallenge = false;

	public int articleNo = 0;
	/**
	 * -1 means there is no next article; hasNextActicle tests for it.
	 */
	public int nextNo = -1;
	public int prevNo = -1;
	public int totalCommentCount = 0;

	public String authorImageURL = "";
	public String authorComment = "";
	public String authorName = "";
	public String shareUrl = "";
	public long authorUserNo;
	public String shareWord = "";
	public String articleThm = "";
	public String nextDate = "";
	public String nextTitle = "";
	public String nextImageURL = "";
	public int titleNo = 0;
	public boolean cmtapprove = false;

	public String novelViwerUrl = "";
	public boolean isFreeContent = false;
	public boolean isWaitContent = false;
	public boolean isOnlyPurchase = false;
	public int purchaseValue = 0;
	public int purchaseRentalValue = 0;
	public int price = 0;
	public int costPrice = 0;

	public boolean isOnetimeURL = false;
	public boolean rentHistoryFlag = false;
	public long rentHistoryTime = 0;
	public int maxRentCount = 1;
	public int currentRentCount = 1;
	public int currentEventRentCount = 0;
	public int masterRentCount = 0;
	public long leftTime = 0;
	public long needTime = 0;
	public long possibleTime = 0;

	public boolean isPurchase = false;
	public boolean isRentCurrent = false;
	public boolean isRentMaster = false;
	public boolean isRentCoin = false;
	public boolean isRentAdmob = false;
	public long rentStopTime = 0;
	public String bannerUrl;
	public boolean visibleBanner = false;
	public String bannerLink;
	public String bannerSno;
	public boolean visibleDiscountBanner = false;
	public String bannerDiscountUrl;
	public String bannerDiscountLink;
	public boolean visibleRewardBanner = false;
	public boolean rewardTypeVod= true;
	public String bannerRewardVodToken;
	public String bannerRewardVodUrl;
	public String bannerRewardVodColor;
	public String bannerRewardAppLink;
	public String bannerRewardAppUrl;
	public String bannerRewardAppColor;
	public String keyDescUrl = "";
	/**
	 * Copied into keyDescUrl at the end of parse's non-store branch, and in setDetailAuth for
	 * content that is not wait-free.
	 */
	private String rentalIsDisabledDescUrl = "";

	public boolean enableRentedPurchase = true;
	/**
	 * Only setContentDownLoadVO and setDetailAuth set this. getEnableContent needs it, together
	 * with a non-empty page list, for non-store content.
	 */
	private boolean enableContent = false;
	public String inviteAndroidImg = "";
	public int eventPrice = 0;
	public boolean isEventFlg = false;
	public int eventCoinRentalPrice = 0;

	private long prevBookNo = -1;
	private long bookNo = -1;
	private String bookThumbnail = null;
	private long nextBookNo = -1;
	public long timeOpenStart = -1;
	public String nextBookThumbnail = null;
	private int articleSortOrder = -1;
	private boolean rentedPurchase = false;
	private long currentRentNo = -1;
	private String epubVersion = null;

	public String epubCDN = null;
	public String epubDecrypt = null;
	public String epubFileSize = null;
	public boolean imgEncrypted = false;
	private boolean onSaleNow = false;
	public boolean isPrior = false;
	public boolean isEventTitle = false;
	private long eventStartTime = -1;
	private long eventEndTime = -1;
	private String eventName = null;

	public int pointProductNo = 0;
	public int pointPrice = 0;
	public int pointCostPrice = 0;
	public int pointEventPrice = 0;
	public boolean isRecommendFlg = false;

	public RecListVO titleRecommendListVO;
	public RecListVO storeRecommendListVO;

	public String adfTagId = "";

	public boolean isRentPoint = false;

	public ArrayList<String> shareText;
	private BannershareVO bannershareVO;
	private BannershareVO bannerTieUPVO;

	/**
	 * Defaults for the three cheer amounts. parse replaces them only when goodUnits holds exactly
	 * three entries.
	 */
	public int cheerValue1 = 1;
	public int cheerValue2 = 10;
	public int cheerValue3 = 100;

	public int[] postitList;

	public boolean isAidValid = true;
	public String campaignIdDetailAD = "";
	public int adIdDetailAD = -1;

	public boolean isNeedUpdate = false;
	public String backColor = "#000000";
	public boolean isPageDirectionRTL = true;



	/**
	 * Default callback that ignores the bitmap and returns false. Callers can override onListener.
	 */
	public static class EventListener{
		public boolean onListener( Bitmap bm ){
			return false;
		}
	}

	public ContentListVO(){
		super();
	}

	/**
	 * isStoreComic is set before setJSON because parse reads it to pick the field layout.
	 */
	public ContentListVO(String json){
		super();
		isStoreComic = false;
		setJSON( json );
	}

	public ContentListVO(boolean isStore, String json ){
		super();
		isStoreComic = isStore;
		setJSON( json );
	}
	/**
	 * Returns without changes when there is no data key. Otherwise jsonobject is replaced by its
	 * data object, so the common block after the two branches reads postitList, banners and
	 * recommendations from that inner object.
	 */
	protected void parse(){

		DebugUtil.v("ContentListVO parsing");
		if( !jsonobject.has("data") ){
			return;
		}
		if(isStoreComic){
			try {
				// The store layout uses short keys. If articleThm is empty, it falls back to the
				// volume thumbnail.
				jsonobject = loopJSONObject(jsonobject, "data");
				bookNo = getLong(jsonobject, "vno");
				bookThumbnail = getString(jsonobject, "vthm");
				articleNo = getInt(jsonobject, "no");
				article = getString(jsonobject, "itl");
				articleThm = getString(jsonobject, "thm");
				authorUserNo = getLong(jsonobject, "artid");
				authorName = JSONUtil.get(jsonobject, "pid", "");
				shareUrl = getString(jsonobject, "su");
				shareWord = getString(jsonobject, "sw");
				articleSortOrder = getInt(jsonobject, "on");
				timeOpenStart = getLong(jsonobject, "mdt");
				titleNo = getInt(jsonobject, "tid");
				title = getString(jsonobject, "tit");
				titleThm = getString(jsonobject, "tthm");
				prevBookNo = getLong(jsonobject, "prevvno");
				prevNo = getInt(jsonobject, "prevNo");
				nextBookNo = getLong(jsonobject, "nextvno");
				nextBookThumbnail = getString(jsonobject, "nextvthm", null);
				nextNo = getInt(jsonobject, "nextNo");
				nextImageURL = getString(jsonobject, "nextArticleThm");
				nextTitle = getString(jsonobject, "nextArticleName");
				rentalIsDisabledDescUrl = getString(jsonobject, "rentalIsDisabledDescUrl");
				keyDescUrl = getString(jsonobject, "keyDescUrl");
				String rentFlag = getString(jsonobject, "rentedPurchase");
				// Any value other than the exact string Y, including null, leaves rented purchase
				// off.
				rentedPurchase = rentFlag != null && rentFlag.equals("Y");
				if(articleThm.isEmpty()) {
					articleThm = bookThumbnail;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			try {
				jsonobject = loopJSONObject(jsonobject, "data");

				// getString on the raw JSONObject throws when thm is missing. The catch below then
				// skips every later field in this branch.
				pathContentDomain = jsonobject.getString("thm");

				String strFlg = getString( jsonobject, "fflg");
				// fflg is a three-way flag: Y is free, W is wait-free and N is purchase only. Any
				// other value leaves all three false.
				isFreeContent = strFlg.equals("Y") ? true : false;
				isWaitContent = strFlg.equals("W") ? true : false;
				isOnlyPurchase = strFlg.equals("N") ? true : false;
				price = getInt( jsonobject, "pc");
				purchaseRentalValue = getInt( jsonobject, "rpc");
				isEventFlg = getString( jsonobject, "eflg").equals("Y") ? true : false;
				eventPrice = getInt( jsonobject, "epc");
				eventCoinRentalPrice = getInt( jsonobject, "erpc");
				isBookmark = getInt( jsonobject, "bookmark") != 0;
				isFavorite = getInt( jsonobject, "favorite") != 0;
				articleNo = getInt( jsonobject, "articleNo");

				titleNo = getInt( jsonobject, "titleNo");
				nextNo = getInt( jsonobject, "nextNo");
				prevNo = getInt( jsonobject, "prevNo");
				totalCommentCount = getInt( jsonobject, "commentCount");
				authorImageURL = getString( jsonobject, "authorImageUrl");
				authorComment = getString( jsonobject, "authorComment");
				authorName = getString( jsonobject, "authorName");
				authorUserNo = getLong(jsonobject,"authorUserNo");

				title = getString( jsonobject, "titleName");
				titleThm = getString( jsonobject, "thm") + getString( jsonobject, "titleThm");
				stl = getString( jsonobject, "stl");
				article = getString( jsonobject, "articleName");
				shareUrl = getString( jsonobject, "shareUrl");
				shareWord = getString( jsonobject, "shareWord");
				articleThm = getString( jsonobject, "articleThm");
				// nextDate is set only when nextDispStartDt is an object with a time field.
				// Otherwise it keeps its earlier value.
				if(jsonobject.has("nextDispStartDt") && (jsonobject.get("nextDispStartDt") instanceof JSONObject) && jsonobject.getJSONObject("nextDispStartDt").has("time")){
					nextDate = StringUtil.getDate( getLong( jsonobject.getJSONObject("nextDispStartDt"), "time"));
				}

				nextTitle = getString( jsonobject, "nextArticleName");
				nextImageURL = getString( jsonobject, "nextArticleThm");
				boolean isVote = (getInt( jsonobject, "goodVote" ) == 0);
				boolean isVoteUuid = (getInt( jsonobject, "goodVoteUuid" ) == 0);

				// Voting is allowed only when neither the account nor the device has voted yet,
				// meaning both counts are zero.
				enableVoteGood = isVote && isVoteUuid;
				countGoodAll = getLong( jsonobject, "goodCnt");
				countGoodUser = getLong( jsonobject, "goodCntUser");
				goodPointPerCoin = getInt( jsonobject, "goodPointPerCoin");
				if(goodPointPerCoin == 0){
					goodPointPerCoin = 1;
				}
				contentUrl = getString( jsonobject, "contentUrl");

				if( !jsonobject.isNull("aidValid")){
					isAidValid = jsonobject.getString("aidValid").equals("Y");
				}
				String urlDetailAD = "";
				if( !jsonobject.isNull("adTagMovUri"))  urlDetailAD = getString( jsonobject, "adTagMovUri");
				// A non-empty adTagMovUri is used as a numeric ad id. The campaign lookup is
				// asynchronous, so campaignIdDetailAD and adIdDetailAD are filled in by the
				// callback later, after parse has returned.
				if( !TextUtils.isEmpty(urlDetailAD) && DrasaviaState.isSmartphone){
					final String urlDetailADFixed = urlDetailAD;
					ApiUtil.getIns().getADCampaignId( Integer.valueOf(urlDetailAD), new Api.IResponseListener() {

						@Override
						public void onError(ConnectState conn, String error, String method, Object o) {
							DebugUtil.d(error);
						}

						@Override
						public void onComplete(String result, Object o) {

							try {
								JSONObject data = new JSONObject(result ).getJSONObject("data");
								campaignIdDetailAD = data.getString("campaignid");
								adIdDetailAD = Integer.valueOf(urlDetailADFixed);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				challengeFlg = getString( jsonobject, "cf");
				isChallenge = "Y".equals(challengeFlg) ? true : false;
				String animationCheck = getString(jsonobject, "effectcheck");
				isAniToon = animationCheck.equals("Y");
				isTouchComic = getString(jsonobject, "smartToon").equals("Y");

				isRecommendFlg = JSONUtil.getBoolean(jsonobject, "recommendFlg", "Y", false);
				if( !jsonobject.isNull("keyDescUrl") ){
					keyDescUrl = jsonobject.optString("keyDescUrl");
				}
				if( !jsonobject.isNull("rentalIsDisabledDescUrl") ){
					rentalIsDisabledDescUrl = jsonobject.optString("rentalIsDisabledDescUrl");
				}

				if( JSONUtil.has( jsonobject, "rentedPurchase" )){
					enableRentedPurchase = JSONUtil.getBoolean( jsonobject, "rentedPurchase", "Y", true);
				}
				// the server value is read but rented purchase is always allowed
				enableRentedPurchase = true;

				// keyDescUrl ends this branch equal to rentalIsDisabledDescUrl, whatever was read
				// into it above.
				keyDescUrl = this.rentalIsDisabledDescUrl;

				// Static flags in Constant are shared with the viewer. This branch resets
				// isAnimationNow, and the end of parse publishes the toon type.
				Constant.isAnimationNow = false;

				inviteAndroidImg = getString( jsonobject, "inviteAndroidImg");
				DebugUtil.v("[inviteAndroidImg]", inviteAndroidImg );

				if( JSONUtil.has(jsonobject, "goodUnits") ){
					JSONArray ja =JSONUtil.getJSONArray(jsonobject, "goodUnits");
					// Used only when there are exactly three units. For example, [5, 50, 500] sets
					// the three cheer values in order, and any other length keeps the defaults 1,
					// 10 and 100.
					if( ja != null && ja.length() == 3 ){
						cheerValue1 = ja.getInt(0);
						cheerValue2 = ja.getInt(1);
						cheerValue3 = ja.getInt(2);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs for both layouts, reading fields that sit directly under data.
		try {
			if( jsonobject.has("postitList")){
				JSONArray ja = jsonobject.getJSONArray("postitList");
				int na = ja.length();
				postitList = new int[na];
				for( int i=0; i < na; i++ ){
					postitList[i] = ja.getInt(i);
				}
			}

			if( jsonobject.has("cmtapprove")){
				// Anything other than N, including an empty string, turns comment approval on.
				cmtapprove = !"N".equals( jsonobject.getString("cmtapprove") );
			}

			if( jsonobject.has("titleRecommend")){
				if( !jsonobject.isNull("titleRecommend")){
					titleRecommendListVO = new RecListVO(jsonobject.getJSONObject("titleRecommend"));
				}
			}

			if( JSONUtil.has( jsonobject, "storeRecommend" ) ){
				storeRecommendListVO = new RecListVO( jsonobject.getJSONObject("storeRecommend"));
			}

			// All three banners are always constructed, and optJSONObject passes null when a key
			// is absent.
			bannerTieUPVO = new BannershareVO(jsonobject.optJSONObject("adimg"), "adimg");
			bannershareVO = new BannershareVO(jsonobject.optJSONObject("shareimg"), "shareimg");
			bannerSupportVO = new BannershareVO(jsonobject.optJSONObject("goodAdimg"), "goodAdimg");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			if( jsonobject.has("adTagMovUriList")) {
				// Falls back to the fixed reward id in Constant when adftaga is missing.
				adfTagId = JSONUtil.get(jsonobject.getJSONObject("adTagMovUriList"), "adftaga", Constant.adfurikinMovieRewardID);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		Constant.isAnimationToon = isAniToon;
		Constant.isSmartToon = isTouchComic;
	}

	public boolean getEnableContent(){
		return getEnableContent(true);
	}

	/**
	 * Store content counts as enabled when both epubCDN and epubDecrypt are non-empty, and
	 * setImage fills those. Other content needs a non-empty page list plus the enableContent flag
	 * from setDetailAuth or setContentDownLoadVO.
	 */
	public boolean getEnableContent( boolean isChange ){

		boolean result = false;
		if(isStoreComic){
			result = (epubCDN == null || epubCDN.isEmpty() || epubDecrypt == null || epubDecrypt.isEmpty()) ?  false : true;
		}
		else{
			result = (listContent != null && listContent.length > 0 && enableContent) ? true : false;
		}
		return result;
	}

	/**
	 * The index is not range-checked, so an out-of-range number throws. The result can be null for
	 * a page slot that was not enabled.
	 */
	public ContentVO getContentVO( int no ){
		ContentVO result;

		result = ( listContent != null ) ? listContent[no] : null;
		return result;
	}

	public ContentVO[] getContentVOAll(){
		return listContent;
	}

	public int getCount(){
		int result;

		result = ( listContent != null ) ? listContent.length : 0;
		return result;
	}

	public BannershareVO getBannershareVO() {
		return bannershareVO;
	}

	public BannershareVO getBannerTieUPVO(){
		return bannerTieUPVO;
	}

	/**
	 * Recommendation shelf parsed from one JSON object. Each entry of its is a TitleVO built with
	 * the td path prefix. If its is missing, the exception is caught and the list stays empty, and
	 * label, mode and image size are then not read.
	 */
	public class RecListVO extends BaseVO{
		public List<TitleVO> recList = new ArrayList<TitleVO>();
		public String pathPrefix;
		public String title = "";
		public int mode = 0;
		public int imgw = 0, imgh =0;
		public RecListVO(JSONObject json){
			int i;
			try{
				pathPrefix = JSONUtil.getString(json, "td");
				jsonarray = json.getJSONArray("its");
				for( i = 0; i < jsonarray.length(); i++){
					recList.add( new TitleVO( jsonarray.getJSONObject(i), pathPrefix ));
				}
				if( !json.isNull("label") ) title = json.optString("label");
				if( !json.isNull("mode") ) mode = json.optInt("mode");
				if( !json.isNull("imgw") ) imgw = json.optInt("imgw");
				if( !json.isNull("imgh") ) imgh = json.optInt("imgh");

			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public int getCount(){
			return recList.size();
		}
		public TitleVO getItem( int index ){
			return recList.get(index);
		}
	}

	/**
	 * Each page gets the previous page's totalHeight as its start offset, and the first gets 0. It
	 * uses pathContentDomain, so parse must already have set it. If an entry fails to parse, later
	 * slots stay null while totalCount keeps the full length.
	 */
	public void setContentVO( JSONArray json ){
		int i;
		try {
			totalCount = json.length();
			listContent = new ContentVO[totalCount];
			for( i = 0; i < totalCount; i++ ){
				listContent[i] = new ContentVO(
						json.getJSONObject(i),
						i,
						pathContentDomain,
						i == 0 ? 0 : listContent[i - 1].totalHeight
				);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the server's appcode is higher than the installed version, animation is turned off, and
	 * an update is flagged except on Amazon builds. That makes the notice block load instead of
	 * content. Constant.isAnimationToon is not updated here.
	 */
	public void setAnimationVO(String jsonStr){
		try {
			JSONObject js = new JSONObject(jsonStr);
			if( js.has("data") == false) return;
			JSONObject json = loopJSONObject(js, "data");
			if( json.has("info")){
				JSONObject info = json.getJSONObject("info");
				backColor = getString(info, "backcolor", backColor);

				if(info.has("sharetext")){
					jsonarray = info.getJSONArray("sharetext");
					if(jsonarray.length() > 0 ){
						shareText = new ArrayList<String>();
						for(int i=0; i<jsonarray.length(); i++){
							shareText.add(jsonarray.getString(i));
						}
					}
				}
				int appVersionCode = getInt(info, "appcode");
				if (DrasaviaState.appVersionCode < appVersionCode) {
					if(	!DrasaviaState.isAmazon){
						isNeedUpdate = true;
					}
					isAniToon = false;
				}
			}

			JSONObject content = null;
			if (isAniToon) {
				if( json.has("content") ) content = json.getJSONObject("content");
			} else {
				if( json.has("notice") ) content = json.getJSONObject("notice");
			}

			if(content == null) return;
			pathContentDomain = getString( content, "thm");
			int i, cHeight = 0;
			// A disabled page leaves a null slot and does not move cHeight forward, so the next
			// enabled page continues from the last enabled one.
			jsonarray = content.getJSONArray("ims");
			totalCount = jsonarray.length();
			listContent = new ContentVO[totalCount];
			for( i = 0; i < totalCount; i++ ){
				ContentVO vo = new ContentVO(
						jsonarray.getJSONObject(i),
						i,
						pathContentDomain,
						cHeight);

				vo.setAnimationJson(jsonarray.getJSONObject(i), pathContentDomain);
				if (vo.enable) {
					listContent[i] = vo;
					cHeight = vo.totalHeight;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Store content keeps only epub download data, read from epubinfo. Other content builds pages
	 * from imgs the same way setAnimationVO does. Any exception empties the page list and sets
	 * totalCount to 0.
	 */
	public void setImage( JSONObject json ){
		int i, height = 0;
		try {
			if(isStoreComic){
				json = loopJSONObject(json, "epubinfo");
				epubVersion = getString(json, "ver");
				epubCDN = getString(json, "cdn");
				imgEncrypted = JSONUtil.getBoolean(json, "imgEncrypted", 1, false);
				epubDecrypt = getString(json, "decrypt");
				epubFileSize = getString(json, "fsize");
			}
			else{
				if(JSONUtil.getCountJsonArray(json, "imgs") > 0){
					jsonarray = json.getJSONArray("imgs");
					if(jsonarray == null) return;
					if(jsonarray.length() > 0){
						totalCount = jsonarray.length();
						listContent = new ContentVO[totalCount];
						for (i = 0; i < totalCount; i++) {
							JSONObject imgObj = jsonarray.getJSONObject(i);

							// one-time URLs arrive encrypted
							if (isOnetimeURL) {
								// isOnetimeURL must already be set. setDetailAuth reads oneflg
								// before it calls this method.
								imgObj.put("url", DrasaviaUtil.decrypt(getString(imgObj, "url")));
							}
							ContentVO vo = new ContentVO(
									imgObj,
									i,
									pathContentDomain,
									height);

							if (vo.enable) {
								listContent[i] = vo;
								height = vo.totalHeight;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listContent = new ContentVO[0];
			totalCount = 0;
		}
	}

	/**
	 * Builds state from two responses. The thm prefix comes from json, and everything else comes
	 * from jsonDown. Errors other than JSONException, such as a missing khist object or an empty
	 * downloadImageURL list, are wrapped in a JSONException with the cause attached and rethrown.
	 */
	public void setContentDownLoadVO( JSONObject json, JSONObject jsonDown,List<DownloadArticle> downloadImageURL) throws JSONException{
		int i, cHeight;

		try {
			json = loopJSONObject(json, "data");
			jsonDown = loopJSONObject(jsonDown, "data");
			pathContentDomain = getString(json, "thm");

			String oneFlg = getString( jsonDown, "oneflg");
			isOnetimeURL = oneFlg.equals("Y") ? true : false;
			rentHistoryFlag = jsonDown.optJSONObject("khist").optString("kused").equals("Y") ? true : false;

			JSONObject tmp = loopJSONObject(jsonDown, "kinfo");
			maxRentCount = getInt(tmp, "maxkcnt");
			currentRentCount = getInt(tmp, "kcnt");
			currentEventRentCount = getInt(tmp, "ekcnt");
			leftTime = getLong(tmp, "tleft");
			needTime = getLong(tmp, "rtime");
			possibleTime = getLong(tmp, "atime");

			tmp = loopJSONObject(jsonDown, "ainfo");
			isPurchase = getString(tmp, "pflg").equals("Y") ? true : false;
			isRentCurrent = getString(tmp, "kflg").equals("Y") ? true : false;
			rentStopTime  = getLong(tmp,"aed");

			tmp = loopJSONObject(jsonDown, "pinfo");
			productNo = getInt(tmp, "pno");
			// For example, pc 100 and epc 80 with eflg Y give price 80, costPrice 100 and
			// isEventTitle true. With epc equal to 100 the price stays 100 and isEventTitle stays
			// false.
			price = costPrice = getInt(tmp, "pc");
			isEventTitle = false;
			// This local shadows the field, so the isEventFlg field is not changed by this method.
			boolean isEventFlg = getString(tmp, "eflg").equals("Y");
			if (isEventFlg) {
				eventPrice = getInt(tmp, "epc");
				if (costPrice != eventPrice) {
					isEventTitle = true;
				}
				price = eventPrice;
			}
			isRentPoint = getString(tmp, "pointRentalFlg").equals("Y");
			pointPrice = pointCostPrice = getInt(tmp, "rentalPrice");
			if( isEventFlg ){
				pointPrice = pointEventPrice = getInt(tmp, "eventRentalPrice");
			}
			if( !tmp.isNull("prior") ){
				isPrior = tmp.optString("prior").equals("Y");
			}

			String strFlg = getString(tmp, "fflg");
			isFreeContent = strFlg.equals("Y") ? true : false;
			isWaitContent = strFlg.equals("W") ? true : false;
			isOnlyPurchase = strFlg.equals("N") ? true : false;

			// Non-free content is viewable only when it has been bought or is currently rented.
			// Master rentals are not counted here, unlike in setDetailAuth.
			if (!isFreeContent) {
				if (!isPurchase && !isRentCurrent) {
					enableContent = false;
				} else {
					enableContent = true;
				}
			} else {
				enableContent = true;
			}

			jsonarray = jsonDown.optJSONArray("imgs");
			totalCount = jsonarray.length();
			listContent = new ContentVO[totalCount];
			cHeight = 0;
			for (i = 0; i < totalCount; i++) {
				JSONObject imgObj = jsonarray.getJSONObject(i);
				// Every page gets the first entry of downloadImageURL.
				listContent[i] = new ContentVO(
						imgObj,
						i,
						cHeight,
						downloadImageURL.get(0));
				cHeight = listContent[i].totalHeight;
			}
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			JSONException je = new JSONException(String.valueOf(e));
			je.initCause(e);
			throw je;
		}
	}

	/**
	 * Reads the detail auth response in a fixed order: price and event data, rental history, ad
	 * settings, setImage, rental counts, flags, banners, and finally enableContent. Each smaller
	 * try block stops a failure from affecting the later steps. The kinfo and ainfo blocks have no
	 * try of their own, so a failure there ends the method.
	 */
	public void setDetailAuth( String param )
	{
		try
		{
			JSONObject json = new JSONObject( param );
			if( json.has("data") == false) return;
			JSONObject titleInfo = loopJSONObject( json , "data" );
			if( titleInfo == null ) return;
			isOnetimeURL = JSONUtil.getBoolean( titleInfo , "oneflg" , "Y" , false  );

			onSaleNow = JSONUtil.getBoolean( titleInfo , "sellflg" , "Y" , false  );

			try{
				JSONObject pinfo = loopJSONObject( titleInfo, "pinfo");
				isPrior = JSONUtil.getBoolean( pinfo , "prior" , "Y" , false  );
				productNo = getInt( pinfo,"pno");
				String flag = getString( pinfo, "fflg");

				// An empty fflg keeps the free, wait and purchase-only flags from parse.
				if(!TextUtils.isEmpty(flag)) {
					isFreeContent = flag.equals("Y") ? true : false;
					isWaitContent = flag.equals("W") ? true : false;
					isOnlyPurchase = flag.equals("N") ? true : false;
				}

				// For example, pc 300, epc 200, rpc 50 and erpc 30 with eflg Y give price 200,
				// costPrice 300, isEventTitle true, and, through the second event block,
				// purchaseRentalValue 30.
				price = costPrice = getInt(pinfo, "pc");
				isEventTitle = false;
				isEventFlg = JSONUtil.getBoolean( pinfo, "eflg", "Y",false);
				purchaseRentalValue = getInt(pinfo, "rpc");
				if (isEventFlg) {
					eventPrice = getInt(pinfo, "epc");
					if (costPrice != eventPrice) {
						isEventTitle = true;
					}
					price = eventPrice;
				}
				isRentPoint = getString(pinfo, "pointRentalFlg").equals("Y");
				pointPrice = pointCostPrice = getInt(pinfo, "pointRentalPrice");
				if( isEventFlg ){
					pointPrice = pointEventPrice = getInt(pinfo, "eventPointRentalPrice");
				}

				// Besides the event price, this block records the event period and name and swaps
				// the rental price for its event value.
				if( isEventFlg){
					eventPrice = price = getInt( pinfo, "epc");
					eventStartTime = getLong( pinfo, "esdt");
					eventEndTime = getLong( pinfo, "eedt");
					eventName = getString( pinfo,"ename");
					eventCoinRentalPrice = purchaseRentalValue = getInt(pinfo, "erpc");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}

			try{
				rentHistoryFlag = titleInfo.optJSONObject("khist").optString("kused").equals("Y") ? true : false;
				rentHistoryTime = titleInfo.optJSONObject("khist").optLong("kuseddt");
			}
			catch(Exception e){
				e.printStackTrace();
			}

			try{
				adIgnore = titleInfo.optString("adIgnoreFlg").equals("Y") ? true : false;
				adIndex = JSONUtil.get(titleInfo, "adnwIndex", 0);
				JSONObject adTagList = JSONUtil.getJSONObject(titleInfo, "adtaglist");
				// Ad fields are optional, and a failure here is ignored without logging.
				if( adTagList != null ) imbltaga = JSONUtil.get( adTagList, "imbltaga", "");
			}
			catch(Exception e){
			}

			// Must run after oneflg is read above, because page URLs are decrypted only when
			// isOnetimeURL is true.
			setImage( titleInfo );


			if( JSONUtil.has(titleInfo, "kinfo") ){
				JSONObject tmp = loopJSONObject(titleInfo, "kinfo");
				currentRentNo = getLong( tmp, "kno");
				maxRentCount = getInt( tmp, "maxkcnt");
				currentRentCount = getInt( tmp, "kcnt");
				currentEventRentCount = getInt( tmp, "ekcnt");
				masterRentCount = getInt( tmp, "mkcnt");
				leftTime = getLong( tmp, "tleft");
				needTime = getLong( tmp, "rtime");
				possibleTime = getLong( tmp, "atime");
			}

			if( JSONUtil.has(titleInfo, "ainfo") ){
				JSONObject tmp = loopJSONObject(titleInfo, "ainfo");
				isPurchase = JSONUtil.getBoolean( tmp,"pflg","Y",false);
				isRentCurrent = JSONUtil.getBoolean( tmp, "kflg","Y",false);
				isRentMaster = JSONUtil.getBoolean( tmp, "mkflg", "Y",false);
				isRentCoin = getString( tmp, "crflg").equals("Y") ? true : false;
				isRentAdmob = getString( tmp, "adflg").equals("Y") ? true : false;
				rentStopTime = JSONUtil.get(tmp,"aed",0);
			}

			if( !isWaitContent && !rentalIsDisabledDescUrl.isEmpty() ){
				keyDescUrl = rentalIsDisabledDescUrl;
			}
			try {
				JSONObject bannerInfo = null;
				// bannerInfoV2 takes priority over bannerInfo.
				if( JSONUtil.has(titleInfo, "bannerInfoV2")){
					bannerInfo = loopJSONObject( titleInfo, "bannerInfoV2");
				}
				else if( JSONUtil.has(titleInfo, "bannerInfo")){
					bannerInfo = loopJSONObject( titleInfo, "bannerInfo");
				}

				bannerUrl = JSONUtil.get(bannerInfo, "imgUrl", "");
				// visibleBanner is only ever set to true here, so once an earlier call has shown
				// the banner, a later response with no image does not hide it.
				if(!bannerUrl.isEmpty()){
					visibleBanner = true;
					bannerLink = "";
					bannerSno = "";
				}
				if(bannerInfo != null && !bannerInfo.isNull("detail")){
					JSONObject detail = loopJSONObject( bannerInfo, "detail");
					if(!detail.isNull("url")){
						bannerLink = getString(detail, "url");
					}
					if(!detail.isNull("sno")){
						bannerSno = getString(detail, "sno");
					}
				}
			} catch (Exception e) {
				visibleBanner = false;
			}

			try {
				JSONObject bannerDiscount = null;
				if( JSONUtil.has(titleInfo, "discountBannerInfoV2") ){
					bannerDiscount = loopJSONObject( titleInfo, "discountBannerInfoV2");
				}
				else if( JSONUtil.has(titleInfo, "discountBannerInfo") ){
					bannerDiscount = loopJSONObject( titleInfo, "discountBannerInfo");
				}
				// The discount banner is shown only when both the image URL and the detail URL are
				// non-empty.
				if(bannerDiscount != null){
					bannerDiscountUrl = getString(bannerDiscount, "imgUrl");
					JSONObject detail = loopJSONObject( bannerDiscount, "detail");
					bannerDiscountLink = getString(detail, "url");

					if(!bannerDiscountUrl.isEmpty() && !bannerDiscountLink.isEmpty()){
						visibleDiscountBanner = true;
					}
				}
			} catch (Exception e) {
				visibleDiscountBanner = false;
			}

			// Both reward flags are reset on every call and then turned back on only by the data
			// that follows.
			visibleRewardBanner = false;
			rewardTypeVod = false;
			if(!titleInfo.isNull("rewardBannerInfo")){
				JSONObject rewardInfo = loopJSONObject( titleInfo, "rewardBannerInfo");
				try {
					bannerRewardVodToken =getString(rewardInfo, "vodRewardToken");
					bannerRewardVodUrl = getString( rewardInfo,"vodRewardImgUrl");
					bannerRewardVodColor = getString( rewardInfo,"vodRewardImgColor");
					// The video reward sets rewardTypeVod. The app reward only sets
					// visibleRewardBanner, so when both are present the video type wins.
					if(!bannerRewardVodToken.isEmpty() && !bannerRewardVodUrl.isEmpty()){
						visibleRewardBanner = true;
						rewardTypeVod = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					bannerRewardAppLink = getString( rewardInfo,"appRewardLinkUrl");
					bannerRewardAppUrl = getString( rewardInfo,"appRewardImgUrl");
					bannerRewardAppColor = getString( rewardInfo,"appRewardImgColor");
					if(!bannerRewardAppLink.isEmpty() && !bannerRewardAppUrl.isEmpty()){
						visibleRewardBanner = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			// Content is enabled when it is free, bought, currently rented or rented through the
			// master count.
			if(isFreeContent || isPurchase || isRentCurrent || isRentMaster){
				enableContent = true;
			}
			else{
				enableContent = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the bookmark, favorite and vote state. countGoodUser is read from totalAidCnt
	 * here, not from goodCntUser as in parse.
	 */
	public void setDetailStatuData(JSONObject json){
		try {
			isBookmark = getInt(json,"bookmark") != 0 ;
			isFavorite = getInt(json,"favorite") != 0;

			boolean isVote = (getInt(json, "goodVote") == 0);
			boolean isVoteUuid = (getInt(json, "goodVoteUuid") == 0);

			enableVoteGood = isVote && isVoteUuid;
			countGoodUser = getLong(json, "totalAidCnt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns shareWord when no share texts were loaded. An empty list makes cnt 0, so rnd becomes
	 * -1 and get throws, and the catch then returns the current shareWord.
	 */
	public String getShareText(){
		if(shareText == null ) return shareWord;
		try {
			int cnt = shareText.size();
			// rnd runs from 0 to cnt - 1. For example, cnt 3 yields index 0, 1
			// or 2, and cnt 1 yields index 0. The chosen text also replaces shareWord.
			int rnd = (int)(Math.random()*cnt);
			if(rnd>cnt-1)  rnd = cnt-1;
			shareWord = shareText.get(rnd);
		} catch (Exception e) {
			return shareWord;
		}
		return shareWord;
	}


	/**
	 * Both checks depend on -1 meaning no neighbour article, which is the field default.
	 */
	public boolean hasNextActicle(){
		return nextNo != -1;
	}
	public boolean hasPrevActicle(){
		return prevNo != -1;
	}
}
