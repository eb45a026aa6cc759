/*
 * Sends an active-check packet for an impression request through the shared AFHttpPacketProcessor
 * and uses the reply to decide whether ad content is loaded. start builds the packet from the
 * impression request's access token and impression packet, then attaches the handler whose
 * onFinish drives the rest. An errored reply may queue the impression and ends the request, and a
 * reply whose isActive is true also just ends it. Otherwise reward impressions are recorded and,
 * unless the request was cancelled, content loading goes to AFImpressionRequest.requestContents on
 * the processor's executor.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veldetix.ads.AFUserProfile;
import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFActivePacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFImpressionPacket;
import com.veldetix.sdk.reward.AFRewardManager;
import com.veldetix.sdk.util.AFLogger;
import com.veldetix.sdk.view.AFActivityManager;

import java.util.concurrent.Executor;

public class AFActiveRequest extends AFRequest {
	private AFActivePacket activePacket = null;
	private AFImpressionRequest impressionRequest = null;
	private AFImpressionPacket impressionPacket = null;

	public AFActiveRequest(final AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
		this.impressionPacket = impressionRequest.getImpressionPacket();
	}

	public AFImpressionRequest getImpressionRequest() {
		return impressionRequest;
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.ACTIVE;
	}

	/**
	 * Replaces only the request; impressionPacket still holds the packet taken in the constructor.
	 */
	public void setImpressionRequest(final AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
	}

	@Override
	public void start() {
		super.start();

		// Throws NullPointerException when the impression request's AdInfo or impression is null,
		// before any packet is queued.
		final String accessToken = impressionRequest.getAdInfo().impression.accessToken;

		impressionRequest.setCache(false);
		impressionPacket.setCache(false);

		// The packet is built from the request's current impression packet, which can differ from
		// the impressionPacket field after setImpressionRequest.
		activePacket = new AFActivePacket(accessToken,
				impressionRequest.getImpressionPacket());
		activePacket.setHttpPacketHandler(new AFActivePacketHandler());
		activePacket.setTimeout(getTimeout());

		AFHttpPacketProcessor.getInstance().addPacket(activePacket);
	}

	@SuppressLint("HandlerLeak")
	class AFActivePacketHandler extends AFHttpPacketHandler<AFActivePacket> {
		@Override
		public void onFinish(final AFActivePacket object) {
			if (object.isError()) {
				// Only connection errors queue the impression again, with its event index, query
				// string and user id; other errors are just reported.
				if (object.isConnectionError()) {
					AFRequestManager.getInstance().queueImpressionRequest(
							impressionRequest.getEventIndex(),
							impressionPacket.getQueryString(),
							impressionRequest.getUserId());
				}

				error();
				finish();
			} else if (!object.isActive()) {
				// Copies the logic and cache flags from the packet back onto the request before
				// content loading starts.
				impressionRequest.setLogicUsed(impressionPacket.isLogicUsed());
				impressionRequest
						.setDisableCache(impressionPacket.isDisableCache());

				// Null entries are skipped, and each reward campaign is registered with
				// AFRewardManager.
				for (final AdInfo adInfo : impressionPacket.getImpressions())
					if (adInfo != null && adInfo.isRewardCampaign()) {
						final Context applicationContext = AFActivityManager
								.getInstance().getApplicationContext();
						final AFRewardManager.RewardImpression rewardImpression = AFRewardManager
								.addRewardImpressionAdInfo(applicationContext,
										adInfo);
						String userId = AFUserProfile.getInstance().getUserId();

						// A missing user id becomes the string "null", so an ad whose user id is
						// also "null" still matches below.
						if (userId == null) {
							userId = "null";
						}

						// Rewards are checked right away only for LOGIC_NO_CHECK campaigns served
						// to the current user; a compareTo result of 0 means the strings are
						// equal.
						if (adInfo.reward.logicType == AdInfo.REWARD_LOGIC_TYPE.LOGIC_NO_CHECK
								&& adInfo.getUserId().compareTo(userId) == 0) {
							AFRewardManager.checkRewardImpression(
									applicationContext, rewardImpression);
						}
					}

				// Read once so that the scheduling and finish decisions below see the same value;
				// on the scheduled path this handler does not call finish and passes itself to
				// requestContents.
				final boolean canceled = isCanceled();
				final Executor executor = AFHttpPacketProcessor.getInstance()
						.getExecutorService();
				if (!canceled)
				executor.execute(new Runnable() {
					public void run() {
						AFImpressionRequest.requestContents(
								AFActiveRequest.this,
								impressionPacket.getImpressions(), false);
					}
				});

				if (canceled) {
					AFLogger.d(this, "[Load AD Content Skipped]");
					finish();
				}
			} else
				finish();
		}
	}
}
