/*
 * Reports a click on an ad by sending a click packet, built from the ad's access token, impression
 * id and test token, through the shared packet processor. The handler marks the request as errored
 * when the packet failed and finishes it in every case.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.ads.AdInfo;
import com.veldetix.sdk.packet.AFClickPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;

public class AFClickRequest extends AFRequest {
	private AFClickPacket clickPacket = null;
	private AdInfo adInfo = null;

	public AFClickRequest(final AdInfo adInfo) {
		this.adInfo = adInfo;
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.CLICK;
	}

	@Override
	public void start() {
		super.start();

		// Throws NullPointerException when the AdInfo lacks its impression or test data, before
		// anything is queued.
		final String accessToken = adInfo.impression.accessToken;
		final String adImpressionId = adInfo.impression.adImpressionId;

		clickPacket = new AFClickPacket(accessToken, adImpressionId,
				adInfo.test.testToken);
		clickPacket.setHttpPacketHandler(new AFClickPacketHandler());
		clickPacket.setTimeout(getTimeout());

		AFHttpPacketProcessor.getInstance().addPacket(clickPacket);
	}

	@SuppressLint("HandlerLeak")
	class AFClickPacketHandler extends AFHttpPacketHandler<AFClickPacket> {
		@Override
		public void onFinish(final AFClickPacket object) {
			if (object.isError()) {
				error();
			}
			finish();
		}
	}
}
