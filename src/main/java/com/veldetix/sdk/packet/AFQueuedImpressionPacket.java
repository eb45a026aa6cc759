/*
 * Posts a query string built by the caller to the queued endpoint and turns the JSON reply into a
 * list of AdInfo objects, one for each usable queued impression. The constructor appends
 * delay_offset to the query, and onSetBody writes it unchanged. onResponse hands the reply to
 * parseJson, which fills impressions for getImpressions to return.
 */
package com.veldetix.sdk.packet;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.AFException;
import com.veldetix.sdk.etc.AFExceptionCode;
import com.veldetix.sdk.etc.AFUrl;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

public class AFQueuedImpressionPacket extends AFHttpUrlConnectionPacket {

	public static class QueuedImpressionJson {
		private class Auth {
			private String access_token;
		}

		private class Error {
			private int type;
			private String message;
			/**
			 * The server sends this only with errors; parseJson compares it with zero to decide
			 * the done flag.
			 */
			private int retry_timer_milliseconds = -1;
		}

		public class Impression {
			public class AdImpression {
				private int id;
			}

			public class RewardData {
				private int reward_type;
				private int reward_logic_type;
				private String token;
				private long expire_seconds;
				private String reward_identifier;
				private List<AFImpressionPacket.RewardItemJson> in_app_items;
			}

			private AdImpression ad_impression;
			private RewardData reward_data;
		}

		private Auth auth;
		private Error error;
		public List<Impression> impressions;
	}

	private ArrayList<AdInfo> impressions;
	private String query = null;
	private int delayOffset = 0;
	private boolean isDone = false;
	private String userId;

	public AFQueuedImpressionPacket(String query, int delayOffset, String userId) {
		super(AFHttpPacket.AFHttpMethodType.POST, AFUrl.QUEUED.toString());

		this.impressions = new ArrayList<AdInfo>();

		this.query = query;
		this.delayOffset = delayOffset;
		this.userId = userId;

		// For query "a=1" and offset 3 this gives "a=1&delay_offset=3". A null query becomes
		// "null&delay_offset=3" through string concatenation.
		this.query = this.query + "&delay_offset=" + this.delayOffset;
	}

	public ArrayList<AdInfo> getImpressions() {
		return impressions;
	}

	@Override
	public String getQueryString() {
		return null;
	}

	public boolean isDone() {
		return isDone;
	}

	@Override
	public void onResponse(InputStream inputStream) throws Exception {
		byte[] json = readBytes(inputStream);
		final String jsonString = new String(json, "UTF-8");

		AFLogger.d(this, "[Response]\n" + jsonString);

		parseJson(jsonString);

		isDone = true;
	}

	@Override
	public void onSetBody(OutputStream outputStream) throws IOException {
		final DataOutputStream out = new DataOutputStream(outputStream);

		AFLogger.d(this, "[QueryString]\n" + query);

		// The query is written unchanged and writeBytes keeps only low bytes, so the caller must
		// pass an already-encoded ASCII string.
		out.writeBytes(query);

		out.flush();
		out.close();
	}

	@Override
	public void onSetHeader(HttpURLConnection httpURLConnection)
			throws ProtocolException {
		setGeneralHeader(httpURLConnection);
	}

	public void parseJson(final String jsonString) throws AFException {
		final Gson gson = new Gson();
		QueuedImpressionJson quImpression = gson.fromJson(jsonString,
				QueuedImpressionJson.class);

		if (quImpression == null) {
			isDone = false;
			// An unparsable or empty reply goes to the base class's error() and adds no
			// impressions.
			super.error();

			return;
		}

		if (quImpression.error != null) {
			// A negative retry timer marks the queue as done. A zero or positive timer leaves it
			// not done, so the request can be retried later.
			isDone = quImpression.error.retry_timer_milliseconds < 0;
			super.error();

			return;
		}

		// Clearing here means the list holds only the latest reply's impressions, even when that
		// reply contains none.
		impressions.clear();

		if (quImpression.impressions != null) {
			for (QueuedImpressionJson.Impression impression : quImpression.impressions) {
				// Each impression is converted inside its own try, so any exception, including a
				// missing auth or ad_impression, drops only that impression.
				try {
					AdInfo adInfo = new AdInfo();
					adInfo.setUserId(userId);

					// One access token from the reply's auth block is shared by every impression.
					adInfo.impression.accessToken = quImpression.auth.access_token;
					adInfo.impression.adImpressionId = Integer.toString(impression.ad_impression.id);

					if (impression.reward_data != null) {
						// Set first so that, if the index lookup below fails and the exception is
						// swallowed, the logic type falls back to LOGIC_NONE. The reward type then
						// keeps its AdInfo default.
						adInfo.reward.logicType = AdInfo.REWARD_LOGIC_TYPE.LOGIC_NONE;

						try {
							adInfo.reward.logicType = AdInfo.REWARD_LOGIC_TYPE.values()[impression.reward_data.reward_logic_type];
							adInfo.reward.type = AdInfo.REWARD_TYPE.values()[impression.reward_data.reward_type];
						} catch (Exception e) {

						}

						adInfo.reward.token = impression.reward_data.token;
						adInfo.reward.expireSeconds = impression.reward_data.expire_seconds;
						adInfo.reward.rewardIdentifier = impression.reward_data.reward_identifier;

						// Only logic types up to LOGIC_ACTION_CHECK and reward types up to REWARD,
						// by ordinal, are accepted. Any other combination throws
						// NOT_SUPPORTED_IMPRESSION and the impression is skipped.
						if (adInfo.reward.logicType.ordinal() <= AdInfo.REWARD_LOGIC_TYPE.LOGIC_ACTION_CHECK
								.ordinal()
								&& adInfo.reward.type.ordinal() <= AdInfo.REWARD_TYPE.REWARD
										.ordinal()) {
							if (adInfo.reward.type == AdInfo.REWARD_TYPE.REWARD) {
								// A REWARD impression already recorded by AFRewardManager is
								// rejected, unless test mode is on. Its impression id is cleared
								// before the throw.
								if (AFRewardManager
										.hasdImpression(
												AFActivityManager
														.getInstance()
														.getApplicationContext(),
												adInfo)
										&& !adInfo.isTestModeEnabled()) {
									adInfo.impression.adImpressionId = null;

									throw new AFException(
											AFExceptionCode.REWARD_ALREADY_RECEIVED);
								}

								// Replaces a null install identifier with an empty string for
								// reward impressions.
								if (adInfo.impression.installIdentifier == null)
									adInfo.impression.installIdentifier = "";
							}

							adInfo.reward.items = AFRewardManager
									.convertJsonToRewardItem(impression.reward_data.in_app_items);
						} else {
							throw new AFException(
									AFExceptionCode.NOT_SUPPORTED_IMPRESSION);
						}
					}

					impressions.add(adInfo);
				} catch (final AFException afe) {
					// try next impression.
				} catch (final Exception e) {
					// try next impression.
				}
			}
		}
	}
}
