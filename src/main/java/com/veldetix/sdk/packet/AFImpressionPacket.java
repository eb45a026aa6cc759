/*
 * Builds the ad impression request, a POST of device, app, user and session parameters, and turns
 * the JSON reply into a list of AdInfo objects. onSetHeader sets the general headers and then
 * builds the query string. getQueryString and onSetBody both reuse that stored string, so the body
 * depends on onSetHeader having run first. onResponse decodes the reply as UTF-8 and passes it to
 * parseJson, which checks each impression on its own and keeps the ones that pass. When the whole
 * reply is unusable, a non-cache request is queued for retry through AFRequestManager and an
 * exception is thrown, while a cache request calls error() instead.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.ads.DeviceInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFConfig;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFGlobal;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.iap.AFPurchaseManager;
import com.veldetix.sdk.iap.AFTestPurchaseQueue;
import com.veldetix.sdk.push.AFPushManager;
import com.veldetix.sdk.request.AFRequestManager;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.util.converter.DefaultToUtf8;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance serves one request. It holds the query snapshot, the cache flags from the reply
 * and the impressions that were accepted.
 */
public class AFImpressionPacket extends AFHttpUrlConnectionPacket {
	/**
	 * Gson target for the reply. Its field names match the JSON keys, so renaming a field stops
	 * that key from being read.
	 */
	public static class ImpressionJson {

		public class Impression {
			public class ActionData {
				public String action_type;
				public String action_token;
				public PurchaseJson action_target_purchase;
			}

			public class AdImpression {
				private int id;
				private String ad_type;
				private String click_url;
				private String image_url;
				private String html_code;
				private String install_identifier;
				private boolean logic_flag;
				private boolean disable_cache_flag;
				private long expire_seconds;
			}

			private class Area {
				private int x;
				private int y;
				private int w;
				private int h;
			}

			private class ClickableArea {
				private Area action;
				private Area close;
			}

			public class FrameData {
				private int bar_height;
				private String frame_color;
				private boolean bar_title_image_flag;
			}

			public class RewardData {
				private int reward_logic_type;
				private int reward_type;
				private String token;
				private long expire_seconds;
				private String reward_identifier;
				private List<RewardItemJson> in_app_items;
			}

			public class TestData {
				public int test_group_type_id;
				public String test_token;
				public long expire_seconds;
			}

			public class ViewData {
				private int view_type;
				private int auto_close_timer;
				private boolean override_close_mode_flag;
				private int content_size_type_index;

				private class CloseMode {
					private boolean bg_flag;
					private boolean display_close_btn_flag;
				}

				private ClickableArea clickable_area;
				private CloseMode close_mode;
			}

			private ViewData view_data;
			private FrameData frame_data;
			private AdImpression ad_impression;
			public ActionData action_data;
			private RewardData reward_data;
			public TestData test_data;
		}

		private class Auth {
			private String access_token;
		}
		
		private class Cache {
			private boolean logic_flag;
			private boolean disable_cache_flag;
		}

		private class Error {
			private int type;
			private String message;
			/**
			 * parseJson queues a retry only when this value is zero or more.
			 */
			private int retry_timer_milliseconds = -1;
		}

		public Auth auth;
		public List<Impression> impressions;
		public Cache cache;
		private Error error;
	}

	public static class PurchaseJson {
		public String name;
		public String security_token;
		public String unique_value;
		public int discount_type_id;
		public double discount_value;
		public String currency_code;
	}
	public static class RewardItemJson {
		public String name;
		public int quantity;
		public String security_token;
		public String unique_value;
	}
	
	public AFImpressionPacket(int eventIndex, boolean isCache) {
		super(AFHttpPacket.AFHttpMethodType.POST, AFUrl.REQUEST.toString());
		this.eventIndex = eventIndex;
		this.isCache = isCache;
	}
	
	/**
	 * Overwritten by the constructor. It is sent as event_index and passed back to the retry
	 * queue.
	 */
	private int eventIndex = -1;
	/**
	 * Set when a push token goes into the query. parseJson clears the stored token only after a
	 * successful reply, so a failed request leaves the token to be sent again.
	 */
	private boolean pushTokenRequested = false;
	public int currentViewIndex;
	/**
	 * Cleared and refilled by parseJson. Each entry's position equals its content.viewIndex, and
	 * getAdInfo returns entry 0.
	 */
	private ArrayList<AdInfo> impressions = new ArrayList<AdInfo>();
	/**
	 * Stays null until generateQueryString runs from onSetHeader.
	 */
	private String queryFormatString;
	private boolean isLogicUsed = false;
	private boolean disableCache = false;
	/**
	 * Captured during query building, only when the profile has a user id. Each parsed AdInfo
	 * starts with this value.
	 */
	private String userId;
	private boolean isCache = false;
	public boolean contentTimedout;
	public boolean canceled;
	
	/**
	 * Builds the parameters once and stores the formatted string, so the body and any retry send
	 * exactly the same query.
	 */
	private void generateQueryString() {
		QueryString query = geteQuery();
		AFLogger.d(this, "[QueryString]\n" + query.toString());
		this.queryFormatString = query.formatQuery();
	}
	
	/**
	 * Returns the first accepted ad, or null when the list is empty.
	 */
	public AdInfo getAdInfo() {
		return impressions.size() > 0 ? impressions.get(0) : null;
	}
	
	public int getEventIndex() {
		return eventIndex;
	}

	public ArrayList<AdInfo> getImpressions() {
		return impressions;
	}

	/**
	 * Collects the impression ids as strings and serialises them, so ids 12 and 7 give ["12","7"].
	 * If Gson throws, the result falls back to "[]".
	 */
	public String getJSONImpressionIds() {
		ArrayList<String> impressionIds = new ArrayList<String>();
		for (AdInfo ad : impressions) {
			impressionIds.add(ad.impression.adImpressionId);
		}

		String impressionsString = "[]";

		try {
			Gson gson = new Gson();
			impressionsString = gson.toJson(impressionIds);
		} catch (Exception e) {}

		return impressionsString;
	}

	@Override
	public String getQueryString() {
		return this.queryFormatString;
	}
	
	/**
	 * Builds the parameters from DeviceInfo, AFConfig, AFPushManager, AFRewardManager and
	 * AFUserProfile at call time. Text values go through DefaultToUtf8.encode, while numbers,
	 * flags and the custom-parameter JSON strings go in as they are. It also sets userId and
	 * pushTokenRequested as side effects.
	 */
	public QueryString geteQuery() {
		DeviceInfo deviceInfo = DeviceInfo.sharedDevcie();
		String blockedCampaignIds = AFRewardManager.getBlockedCampaignIds(AFActivityManager.getInstance()
				.getApplicationContext());

		QueryString query = new QueryString();
		query.put("api_key",			DefaultToUtf8.encode(AFConfig.getApiKey()));
		query.put("locale",				DefaultToUtf8.encode(deviceInfo.locale));
		query.put("device_id",			DefaultToUtf8.encode(deviceInfo.uniqueId));
		query.put("push_id", 			DefaultToUtf8.encode(AFPushManager.getPushRegistrationId()));
		query.put("network_status",		deviceInfo.networkStatus);
		query.put("timezone_name",		DefaultToUtf8.encode(deviceInfo.timezoneName));
		query.put("timezone_offset",	deviceInfo.timezoneOffset);
		query.put("local_time",			DefaultToUtf8.encode(deviceInfo.localTime));
		query.put("sdk_version",		DefaultToUtf8.encode("2.5.0"));
		query.put("resolution",			DefaultToUtf8.encode(deviceInfo.screenSize));
		query.put("orientation",		deviceInfo.orientation);
		query.put("os_platform",		AFGlobal.OS_TYPE.ANDROID);
		query.put("os_version",			DefaultToUtf8.encode(deviceInfo.osVersion));
		query.put("device_model",		DefaultToUtf8.encode(deviceInfo.model));
		query.put("app_version",		DefaultToUtf8.encode(deviceInfo.appVersion));
		query.put("paid_flag",			deviceInfo.isInAppPurchasedUser);
		query.put("paid_count",			AFConfig.getInAppPurchaseCount());
		query.put("custom_parameters",	deviceInfo.getCustomParameterJSONString());
		query.put("stickiness_custom_parameters", deviceInfo.getStickinessCustomParameterJSONString());
		query.put("event_index",		this.eventIndex);
		// Reflects isCache at the moment of building, so setCache must be called before
		// onSetHeader to take effect.
		query.put("cached_flag", 	this.isCache());
		// True only while a promotion listener is registered.
		query.put("promotion_flag", AFGlobal.getPromotionListener() != null);
		query.put("blocked_ad_campaign_ids",	blockedCampaignIds);
		query.put("multiple_match_flag",	true);
		query.put("session_device_id",	DefaultToUtf8.encode(AFUserProfile.getInstance().getDeviceId()));
		query.put("session_device_market_app_id", DefaultToUtf8.encode(AFUserProfile.getInstance()
				.getDeviceMarketAppId()));
		
		if (AFUserProfile.getInstance().getUserId() != null) {
			this.userId = AFUserProfile.getInstance().getUserId();
			query.put("user_id", DefaultToUtf8.encode(this.userId));
			query.put("user_type", AFUserProfile.getInstance().getUserType().getType());
		}

		String pushToken = AFPushManager.getPushToken();
		// The token is sent without encoding. The flag records that the token was sent, so it can
		// be cleared once the reply succeeds.
		if (pushToken != null) {
			query.put("push_token", pushToken);
			this.pushTokenRequested = true;
		}

		return query;
	}

	public boolean isCache() {
		return this.isCache;
	}

	public boolean isDisableCache() {
		return disableCache;
	}

	public boolean isLogicUsed() {
		return isLogicUsed;
	}

	@Override
	public void onResponse(InputStream is) throws Exception {
		byte[] data = this.readBytes(is);
		String responseString = new String(data, "UTF-8");

		AFLogger.d(this, "[Response]\n" + responseString);
		this.parseJson(responseString);
	}
	
	@Override
	public void onSetBody(OutputStream os) throws IOException {
		DataOutputStream wr = new DataOutputStream(os);

		String query = getQueryString();

		wr.writeBytes(query);
		wr.flush();
		wr.close();
	}

	@Override
	public void onSetHeader(HttpURLConnection connection) throws ProtocolException {
		setGeneralHeader(connection);
		this.generateQueryString();
	}

	/**
	 * Handles three outcomes: an unreadable reply, a server error object, or a list of
	 * impressions. Only the last can fill impressions, and it throws if none survive.
	 */
	public void parseJson(String responseString) throws AFException {
		ImpressionJson impressionJson = new Gson().fromJson(responseString, ImpressionJson.class);

		// Gson returns null for an empty reply. A non-cache request is requeued with the same
		// query and the current user id, then fails.
		if (impressionJson == null) {
			if (isCache() == false) {
				AFRequestManager.getInstance().queueImpressionRequest(eventIndex, getQueryString(), AFUserProfile
						.getInstance().getUserId());
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
			} else {
				error();
			}
		} else if (impressionJson.error != null) {
			if (isCache() == false) {
				// A negative retry timer means the server error is not retried, but the exception
				// is still thrown.
				if (impressionJson.error.retry_timer_milliseconds >= 0) {
					AFRequestManager.getInstance().queueImpressionRequest(eventIndex, getQueryString(), AFUserProfile
							.getInstance().getUserId());
				}
				throw new AFException(impressionJson.error.type, impressionJson.error.message);
			} else {
				error();
			}
		} else {
			// Clearing the token only on success keeps an unconfirmed token for the next request.
			if (pushTokenRequested) {
				AFPushManager.setPushToken(null); // delete the push token once sent
			}

			if (impressionJson.cache != null) {
				disableCache = impressionJson.cache.disable_cache_flag;
				isLogicUsed = impressionJson.cache.logic_flag;
			}
			
			// Clearing first stops a second parse from appending to earlier results.
			impressions.clear();
			
			if (impressionJson.impressions != null) {
				for (ImpressionJson.Impression impression : impressionJson.impressions) {
					// Each impression gets its own try, so one bad entry is dropped without losing
					// the rest. A missing nested object such as frame_data raises
					// NullPointerException, which is caught below.
					try {

						AdInfo ad = new AdInfo();
						ad.setUserId(userId);

						// The access token comes from the top-level auth object and is shared by
						// every impression in the reply.
						ad.impression.accessToken = impressionJson.auth.access_token;
						ad.impression.adImpressionId = Integer.toString(impression.ad_impression.id);
						ad.impression.adType = impression.ad_impression.ad_type;
						ad.impression.clickUrl = impression.ad_impression.click_url;
						ad.impression.adImagePath = impression.ad_impression.image_url;
						ad.impression.htmlCode = impression.ad_impression.html_code;
						ad.impression.installIdentifier = impression.ad_impression.install_identifier;
						ad.impression.isLogicUsed = impression.ad_impression.logic_flag;
						ad.impression.disableCache = impression.ad_impression.disable_cache_flag;
						
						ad.frame.bar.height = impression.frame_data.bar_height;
						// The server sends the colour without a hash, so "ff0000" becomes
						// "#ff0000".
						ad.frame.frameColor = "#"+impression.frame_data.frame_color;

						ad.frame.bar.title.visible = impression.frame_data.bar_title_image_flag;
							
						// An impression id of 0 marks a test ad. Test ads skip the
						// already-rewarded check further down.
						ad.setTestModeEnabled((ad.impression.adImpressionId != null) && ad.impression.adImpressionId.equals("0"));
						
						try {
							// A view_type outside the enum's range throws here, and the ad keeps
							// its default view type.
							ad.viewData.viewType = AFGlobal.DEFAULT_VIEW_TYPE.values()[impression.view_data.view_type];
						} catch (Exception e){}
						ad.viewData.autoCloseTimeoutInterval = impression.view_data.auto_close_timer;
						ad.viewData.isOverridingCloseMode = impression.view_data.override_close_mode_flag;
						ad.viewData.contentSizeTypeIndex = impression.view_data.content_size_type_index;
						
						if (impression.view_data.clickable_area != null) {
							if (impression.view_data.clickable_area.action != null) {
								ImpressionJson.Impression.Area action = impression.view_data.clickable_area.action;
								HashMap<String, Integer> area = new HashMap<String, Integer>();
								area.put("x", action.x);
								area.put("y", action.y);
								area.put("w", action.w);
								area.put("h", action.h);
								ad.viewData.clickableArea.put("action", area);
							}
							
							if (impression.view_data.clickable_area.close != null) {
								ImpressionJson.Impression.Area close = impression.view_data.clickable_area.close;
								HashMap<String, Integer> area = new HashMap<String, Integer>();
								area.put("x", close.x);
								area.put("y", close.y);
								area.put("w", close.w);
								area.put("h", close.h);
								ad.viewData.clickableArea.put("close", area);
							}
						}
						
						if (impression.view_data.close_mode != null) {
							ad.viewData.displayCloseButton = impression.view_data.close_mode.display_close_btn_flag;
							ad.viewData.canCloseWhenClickedBg = impression.view_data.close_mode.bg_flag;
						}

						// Expire처리.
						long expireInterval = impression.ad_impression.expire_seconds;

						// Zero or a negative value means the ad never expires. 3600 seconds, for
						// example, becomes now plus 3,600,000 ms.
						if (expireInterval <= 0) {
							ad.frame.expireDate = null;
						} else {
							long expire = (new Date().getTime()) + expireInterval * 1000;
							ad.frame.expireDate = new Date(expire);
						}

						if (impression.action_data != null) {
							
							// Only the two item-promotion types are accepted, and any other action
							// type drops the impression. A purchase must also be built from the
							// impression data, or the impression is rejected as invalid.
							if (impression.action_data.action_type.equals("actual_item_promotion")
								|| impression.action_data.action_type.equals("virtual_item_promotion")) {
								ad.action.type = impression.action_data.action_type;
								ad.action.token = impression.action_data.action_token;

								ad.action.targetPurchase =
										AFPurchaseManager.getInstance().generatePromotionPurchase(
												impression);

								if (ad.action.targetPurchase == null) {
									throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
								}
							} else {
								throw new AFException(AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
							}
						}

						// 테스트 토큰.
						if (impression.test_data != null) {
							ad.test.testGroupType = impression.test_data.test_group_type_id;
							ad.test.testToken = impression.test_data.test_token;

							long testExpireInterval = impression.test_data.expire_seconds;

							// Same rule as the ad expiry: a value of zero or less means no expiry
							// date.
							if (testExpireInterval <= 0)
								ad.test.expireDate = null;
							else {
								long expire = (new Date().getTime()) + testExpireInterval * 1000;
								ad.test.expireDate = new Date(expire);
							}
							
							// control group
							if (ad.test.testGroupType == AdInfo.TEST_CONTROL_GROUP) {
								// A control-group ad is never kept. Its promotion purchase, if
								// any, is still recorded in the test purchase queue along with the
								// group, token and expiry, and then the impression is rejected.
								if (ad.action.targetPurchase != null) {
									AFTestPurchaseQueue.getInstance().add(
											ad.action.targetPurchase.getItemId(),
											ad.test.testGroupType,
											ad.test.testToken,
											ad.test.expireDate);
								}

								throw new AFException(AFExceptionCode.CONTROL_GROUP_REQUEST);
							}
						}

						if (impression.reward_data != null) {
							// Preset so an out-of-range index leaves a defined logic type. If only
							// reward_type is out of range, the logic type from the first lookup is
							// kept.
							ad.reward.logicType = AdInfo.REWARD_LOGIC_TYPE.LOGIC_NONE;

							try {
								ad.reward.logicType = AdInfo.REWARD_LOGIC_TYPE.values()[impression.reward_data.reward_logic_type];
								ad.reward.type = AdInfo.REWARD_TYPE.values()[impression.reward_data.reward_type];
							} catch (Exception e) {}

							ad.reward.token = impression.reward_data.token;
							ad.reward.expireSeconds = impression.reward_data.expire_seconds;
							ad.reward.rewardIdentifier = impression.reward_data.reward_identifier;
								
							// Values beyond LOGIC_ACTION_CHECK or REWARD are newer kinds that this
							// code cannot handle, so the impression is dropped.
							if ((ad.reward.logicType.ordinal() > AdInfo.REWARD_LOGIC_TYPE.LOGIC_ACTION_CHECK.ordinal())
								|| (ad.reward.type.ordinal() > AdInfo.REWARD_TYPE.REWARD.ordinal())) {
								throw new AFException(AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
							}

							// 동일한 리워드에 대해 이전에 지급했던 내역이 존재하면 처리하지 않고 리워드 이미 받았다고 취급.
							if (ad.reward.type == AdInfo.REWARD_TYPE.REWARD
									&& AFRewardManager.hasdImpression(AFActivityManager.getInstance()
											.getApplicationContext(), ad) && !ad.isTestModeEnabled()) {
								ad.impression.adImpressionId = null;
								throw new AFException(AFExceptionCode.REWARD_ALREADY_RECEIVED);
							}

							// REWARD ads always carry a non-null install identifier, using an
							// empty string when the server sent none.
							if (ad.reward.type == AdInfo.REWARD_TYPE.REWARD && ad.impression.installIdentifier == null) {
								ad.impression.installIdentifier = "";
							}
							
							ad.reward.items = AFRewardManager.convertJsonToRewardItem(impression.reward_data.in_app_items);
						}
					
						// 현재 웹뷰 타입으로 내려오는 경우에는, html_code에 back 액션이 포함되지 않았다면 그건 여지없이 비정상 응답이다.
						if (ad.viewData.viewType == AFGlobal.DEFAULT_VIEW_TYPE.WEB
								&& (ad.impression.htmlCode == null 
									|| ad.impression.htmlCode.contains("action/back") == false)) {
							throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
						}

						// set current userid
						ad.setUserId(AFUserProfile.getInstance().getUserId());
						
						// Set just before the add, so the third accepted ad gets index 2.
						ad.content.viewIndex = impressions.size();
						
						if (ad.getUserId() == null || ad.getUserId().length() == 0
								|| "null".equals(ad.getUserId())) {
							ad.setUserId(null);
						}
						
						impressions.add(ad);
					} catch (AFException e) {
						// Cache requests drop bad impressions silently. Other requests report each
						// one to the global exception handler.
						if (isCache() == false) {
							AFGlobal.onExceptionCaught(e);
						}
					} catch (Exception e) {
						if (isCache() == false) {
							AFGlobal.onExceptionCaught(new AFException(e));
						}
					}
				}
			}

			// Throws even when the reply listed impressions, if every one was rejected.
			if (impressions.size() == 0) {
				throw new AFException(AFExceptionCode.INVALID_ADREQEST_IMPRESSION);
			}
		}
	}

	/**
	 * Affects the cached_flag parameter only if called before the query is generated, but it
	 * always affects how parseJson handles failures.
	 */
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
}
