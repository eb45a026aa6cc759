/*
 * Reports that an impression was displayed by sending a display packet through the shared packet
 * processor. The packet carries the access token, impression id, test token, user id and two
 * timings from the impression request. The handler flags errors and finishes the request in every
 * case.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFDisplayPacket;
import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;

public class AFDisplayRequest extends AFRequest {
	private AFDisplayPacket displayPacket = null;
	private AFImpressionRequest impressionRequest = null;

	public AFDisplayRequest(final AFImpressionRequest impressionRequest) {
		this.impressionRequest = impressionRequest;
	}

	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.DISPLAY;
	}

	@Override
	public void start() {
		super.start();

		final String accessToken = impressionRequest.getAdInfo().impression.accessToken;
		final String adImpressionId = impressionRequest.getAdInfo().impression.adImpressionId;
		// Both timings are read when start runs, so they must already be recorded on the
		// impression request.
		final long impressionRequestTime = impressionRequest
				.getImpressionRequestTime();
		final long imageDownloadTime = impressionRequest.getImageDownloadTime();
		final String testToken = impressionRequest.getAdInfo().test.testToken;
		final String userId = impressionRequest.getAdInfo().getUserId();

		displayPacket = new AFDisplayPacket(accessToken, adImpressionId,
				impressionRequestTime, imageDownloadTime, testToken, userId);
		displayPacket.setHttpPacketHandler(new AFDisplayPacketHandler());
		displayPacket.setTimeout(getTimeout());

		AFHttpPacketProcessor.getInstance().addPacket(displayPacket);
	}

	@SuppressLint("HandlerLeak")
	class AFDisplayPacketHandler extends AFHttpPacketHandler<AFDisplayPacket> {
		@Override
		public void onFinish(final AFDisplayPacket object) {
			if (object.isError()) {
				error();
			}
			finish();
		}
	}
}
