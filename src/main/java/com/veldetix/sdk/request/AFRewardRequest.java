/*
 * Sends one reward packet built from the ad impression id, reward token and test token of a
 * RewardImpression. It keeps the packet so that getAdInfo() can return the packet's ad info
 * afterwards; before start(), getAdInfo() returns null.
 */
package com.veldetix.sdk.request;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFRewardPacket;
import com.veldetix.sdk.reward.AFRewardManager;

/**
 * AFRewardRequest class for requesting reward
 */
public class AFRewardRequest extends AFRequest {
	
	// - - - - - - - UNDERLYING DATATYPES AND VARIABLES
	private AFRewardManager.RewardImpression json = null;
	private AFRewardPacket rewardPacket = null;

	// - - - - - - - INITIATER
	public AFRewardRequest(AFRewardManager.RewardImpression json) {		
		this.json = json;
	}
	
	// - - - - - - - INTERFACE METHODS
	public AdInfo getAdInfo() {
		return rewardPacket == null ? null : rewardPacket.getAdInfo();
	}


	// - - - - - - - OVERRIDDEN METHODS
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.REWARD;
	}
	
	public void start() {
		super.start();
		// REWARD requests get no timeout timer from super.start(), so the packet's own timeout set
		// below is the only limit.
		rewardPacket = new AFRewardPacket(json.adImpressionId, json.rewardToken, json.testToken);
		
		rewardPacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().processPacket(rewardPacket);
		
		if (rewardPacket.isError()) {
			error();
		}
		// finish() is called whether or not the packet failed, so the handler's onFinish must
		// check isError().
		finish();
	}
}
