/*
 * Sends a profile packet through the shared packet processor and ends the request when its handler
 * is called back.
 */
package com.veldetix.sdk.request;

import android.annotation.SuppressLint;

import com.veldetix.sdk.packet.AFHttpPacketHandler;
import com.veldetix.sdk.packet.AFHttpPacketProcessor;
import com.veldetix.sdk.packet.AFProfilePacket;

public class AFProfileRequest  extends AFRequest {

    
    /*
	 * Instance variables 
	 */
    private AFProfilePacket profilePacket = null;


	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#getRequestType()
	 */
	@Override
	public AFRequestType getRequestType() {
		return AFRequestType.PROFILE;
	}
	
	/*
	 * Inherited methods
	 * @see com.veldetix.sdk.request.AFRequest#start()
	 */
	@Override
	public void start() {
		super.start();
		
	    // A new packet is made on each start; addPacket queues it and the handler below gets the
	    // result.
	    profilePacket = new AFProfilePacket();
	    profilePacket.setHttpPacketHandler(new AFProfilePacketHandler());
		profilePacket.setTimeout(getTimeout());
		AFHttpPacketProcessor.getInstance().addPacket(profilePacket);
	}

    
    @SuppressLint("HandlerLeak")
	class AFProfilePacketHandler  extends AFHttpPacketHandler<AFProfilePacket> {

		@Override
		public void onFinish(AFProfilePacket packet) {
		    // An error marks the request failed, but finish() runs in both cases, so the request
		    // always ends.
		    if (packet.isError() == true) {
	    		AFProfileRequest.this.error();
		    }
			AFProfileRequest.this.finish();
		}
	}
}
