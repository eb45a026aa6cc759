/*
 * Reports a push run for one push token: start() queues a packet for it, and the anonymous handler
 * marks an error if the packet fails and finishes the request either way.
 */
package com.veldetix.sdk.request;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFPushRunPacket;
import com.veldetix.sdk.push.AFPushManager;

public class AFPushRunRequest extends AFRequest {

	// Instance variables
	private AFPushManager.AFPushToken pushToken = null;
	private AFPushRunPacket pushRunPacket = null;
	
	public AFPushRunRequest(AFPushManager.AFPushToken pushToken) {
		this.pushToken = pushToken; 
	}
	
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PUSH_RUN;
	}
	
	@Override
	public void start() {
		super.start();

		// The token is used only here, when each start() builds a new packet.
		pushRunPacket = new AFPushRunPacket(pushToken);
		pushRunPacket.setTimeout(getTimeout());
		pushRunPacket.setHttpPacketHandler(new AFHttpPacketHandler<AFPushRunPacket>() {
			
			@Override
			public void onFinish(AFPushRunPacket packet) {
				if (packet.isError()) {
					AFPushRunRequest.this.error();
				}
				AFPushRunRequest.this.finish();
			}
		});
		
		AFHttpPacketProcessor.getInstance().addPacket(pushRunPacket);
	}
}
