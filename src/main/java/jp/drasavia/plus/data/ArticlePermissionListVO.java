/*
 * Turns a title's access response into the reader's key counts and timers, per-article permission
 * flags, per-article product and price data, an optional banner and share text. The string
 * constructor passes the JSON to setJSON, and parse works on the inherited jsonobject. It
 * recreates both maps, moves into "data", then reads key info, "adImg", "ainfo", "pinfo" and the
 * share keys in that order. Both maps are keyed by article number, so a repeated number keeps only
 * the last entry.
 */
package jp.drasavia.plus.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.DebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePermissionListVO extends BaseVO {

	public static class ArticlePermissionVO {

		public int articleNo;
		public boolean isPay, isKeyUsed, isMasterKeyUserd;
		public long authEndDt;
		public boolean isHavePermission;

		/**
		 * Flags count only for the exact string "Y", so a missing key means false. If reading
		 * "ano" or "aed" throws, the later steps, including setHavePermission, do not run and
		 * isHavePermission stays false.
		 */
		public ArticlePermissionVO(JSONObject jsonObject) {
			try {
				this.articleNo = JSONUtil.getInt(jsonObject, "ano");
				this.isPay = TextUtils.equals(jsonObject.optString("pflg"), "Y");
				this.isKeyUsed = TextUtils.equals(jsonObject.optString("kflg"), "Y");
				this.isMasterKeyUserd = TextUtils.equals(jsonObject.optString("mkflg"), "Y");
				this.authEndDt = JSONUtil.getLong(jsonObject, "aed");
				setHavePermission();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only ever turns permission on; it never resets an earlier true value, even if the flags
		 * are later all false.
		 */
		public void setHavePermission() {
			if (isPay == true || isKeyUsed == true || isMasterKeyUserd == true) {
				isHavePermission = true;
			}
		}
	}

	public int titleNo;
	public long keyNo;
	public int maxKeyCnt;
	public int eventKeyCnt;
	public int keyCnt;
	public int masterKeyCnt;
	public Map<Integer, ArticlePermissionVO> permissionMap;
	public Map<Integer, ArticleProductVO> productMap;
	public long timeLeft;
	public long recoveryTime;
	public long availableTime;
	public boolean isRentalExists;
	public BannerVO banner;
	public String eventShareUrl = "";
	public String eventShareWord = "";

	public ArticlePermissionListVO() {
	}

	public ArticlePermissionListVO(String json) {
		setJSON(json);
	}

	protected void parse() {

		DebugUtil.v("ArticlePermissionListVO parsing");

		// Recreated on each parse so old entries never carry over, and so callers get empty maps
		// rather than null after parse when "data" is absent or parsing fails.
		permissionMap = new HashMap<Integer, ArticlePermissionVO>();
		productMap = new HashMap<Integer, ArticleProductVO>();

		if (jsonobject.has("data")) {
			try {
				// jsonobject now points at the "data" object, so every later lookup, "adImg" and
				// "ainfo" included, is made inside it.
				jsonobject = loopJSONObject(jsonobject, "data");
				this.titleNo = jsonobject.getInt("tno");

				// kinfo and all its keys except "mkcnt" are required, and any exception ends
				// parsing where it occurs. For example, if "atime" is missing, the counts read
				// before it stay set, but banner stays null, both maps stay empty and the share
				// strings keep their empty defaults.
				JSONObject kinfoJSONObject = jsonobject.getJSONObject("kinfo");
				keyNo = kinfoJSONObject.getLong("kno");
				maxKeyCnt = kinfoJSONObject.getInt("maxkcnt");
				eventKeyCnt = kinfoJSONObject.getInt("ekcnt");
				keyCnt = kinfoJSONObject.getInt("kcnt");
				if (kinfoJSONObject.has("mkcnt")) {
					masterKeyCnt = kinfoJSONObject.getInt("mkcnt");
				}
				timeLeft = kinfoJSONObject.getLong("tleft");
				recoveryTime = kinfoJSONObject.getLong("rtime");
				availableTime = kinfoJSONObject.getLong("atime");

				if (jsonobject.has("adImg") && !jsonobject.isNull("adImg")) {
					JSONObject adObject = jsonobject.getJSONObject("adImg");
					String td = adObject.getString("td");
					JSONObject items = adObject.getJSONObject("items");
					banner = new BannerVO(items, td);
				}

				if (jsonobject.has("ainfo") && !jsonobject.isNull("ainfo")) {
					JSONArray ainfoArray = jsonobject.getJSONArray("ainfo");
					int length = ainfoArray.length();

					for (int i = 0; i < length; i++) {
						JSONObject ainfoJSONObject = ainfoArray.getJSONObject(i);
						ArticlePermissionVO articlePermissionVO = new ArticlePermissionVO(ainfoJSONObject);
						permissionMap.put(articlePermissionVO.articleNo, articlePermissionVO);
					}
				}

				// isNull is also true for a missing key, so an absent "pinfo" just skips products.
				if (!jsonobject.isNull("pinfo")) {
					JSONArray pinfoArray = jsonobject.getJSONArray("pinfo");
					if (pinfoArray != null && pinfoArray.length() > 0) {
						int length = pinfoArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject pinfoJSONObject = pinfoArray.getJSONObject(i);
							ArticleProductVO articleProductVO = new ArticleProductVO(pinfoJSONObject);
							productMap.put(articleProductVO.articleNo, articleProductVO);
							// A single product with free flag "W" is enough to mark rentals as
							// existing for the whole title.
							if (TextUtils.equals(articleProductVO.freeFlag, "W")) {
								isRentalExists = true;
							}
						}
					}
				}

				if (jsonobject.has("shareUrl") && !jsonobject.isNull("shareUrl")) {
					eventShareUrl = jsonobject.optString("shareUrl");
				}

				if (jsonobject.has("shareWord") && !jsonobject.isNull("shareWord")) {
					eventShareWord = jsonobject.optString("shareWord");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class ArticleProductVO {
		public int articleNo;
		public String priorReadFlag;
		public long productNo;
		public String freeFlag;
		public int price;
		public String holdingEventFlag;
		public int epc;
		public long esd;
		public long eed;
		public String eventName;
		public boolean isPrior;
		public boolean fdFlag;
		public long fdenddt;
		public boolean isEvent;

		/**
		 * Uses only opt reads, so this constructor never throws: absent numbers become 0 and
		 * absent strings empty. The exceptions are epc, esd and eed, which default to -1 so an
		 * absent event price or date differs from zero.
		 */
		public ArticleProductVO(JSONObject jsonObject) {
			this.articleNo = jsonObject.optInt("ano");
			this.priorReadFlag = jsonObject.optString("prior");
			this.productNo = jsonObject.optLong("pno");
			this.freeFlag = jsonObject.optString("fflg");
			this.price = jsonObject.optInt("pc");
			this.holdingEventFlag = jsonObject.optString("eflg");
			this.isEvent = TextUtils.equals(jsonObject.optString("eflg"), "Y");
			this.eventName = jsonObject.optString("ename");
			this.epc = jsonObject.optInt("epc", -1);
			this.esd = jsonObject.optLong("esd", -1);
			this.eed = jsonObject.optLong("eed", -1);
			this.isPrior = getPriorReadFlag();
			this.fdFlag = TextUtils.equals(jsonObject.optString("fdflg"), "Y");
			this.fdenddt = jsonObject.optLong("fdenddt");
		}

		public boolean getPriorReadFlag() {
			return TextUtils.equals(priorReadFlag, "Y");
		}
	}
}
